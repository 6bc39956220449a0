/*
 * Reads a code from a text field and, when a job button is tapped, opens Information with that
 * code, the tapped button's status tag, and the remember flag handed on from whatever started this
 * screen.
 */
package com.example.bradl.trinoxtechnology;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

public class HomeActivity extends AppCompatActivity {
    EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        code = findViewById(R.id.code_editText);
    }

    // each job's button carries its status as its tag
    public void btn_job(View view) {
        Intent intent = new Intent(HomeActivity.this, Information.class);
        intent.putExtra("code", code.getText().toString());
        intent.putExtra("status", (String) view.getTag());
        // The flag passes through unchanged, and it is false when this screen was started without
        // it.
        intent.putExtra("rememberCheckbox", getIntent().getBooleanExtra("rememberCheckbox", false));
        startActivity(intent);
    }
}
