/*
 * Collects a username and password and starts LoginFunction with them once both fields are filled
 * in and a network is active. onCreate pre-fills the fields from the stored Session values and
 * ticks the remember box when either value is non-empty. btn_login first calls
 * validationLoginInput, which marks empty fields with an inline error, and only then checks
 * connectivity.
 */
package com.example.bradl.trinoxtechnology;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

public class LoginActivity extends AppCompatActivity {
    EditText us, ps;
    Button login;
    String username, password,getUsername,getPassword;
    ProgressDialog pd;
    CheckBox rmb;
    /**
     * Set by validationLoginInput on every call; the value left by the username check carries into
     * the password check.
     */
    Boolean emptyField = false;
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        getSupportActionBar().hide();
        us = findViewById(R.id.username_editText);
        ps = findViewById(R.id.password_editText);
        rmb = findViewById(R.id.remember_checkbox);
        Session session = new Session(this);
        getUsername = session.getUsername();
        getPassword = session.getPassword();
        // Either stored value being non-empty is enough to restore both fields and tick the
        // remember box, so a saved username with an empty password still pre-fills.
        if(!getUsername.equals("") || !getPassword.equals("")) {
            rmb.setChecked(true);
            us.setText(getUsername);
            ps.setText(getPassword);
        }

    }

    public void btn_login(View view) {
        username = us.getText().toString();
        password = ps.getText().toString();

        Log.e("lOGIN", username);

        Boolean emptyInput = validationLoginInput();

        // Connectivity is checked second, so empty fields show their inline errors even when
        // offline.
        if (emptyInput==false){
            if(isOnline()){
                // The login request runs in the background; what happens once it completes is
                // handled inside LoginFunction.
                LoginFunction login= new LoginFunction(LoginActivity.this);
                login.execute(username,password);
            }
            else{
                dialog = new AlertDialog.Builder(LoginActivity.this).create();
                dialog.setTitle("Status");
                dialog.setMessage("You are not connected to Internet!");
                dialog.setButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
            }
        }

    }

    /**
     * Returns true when either field is empty. The username check sets emptyField to true or
     * false, but the password check can only set it to true. So username "a" with password ""
     * gives true, and both fields filled gives false.
     */
    public Boolean validationLoginInput() {
        if(us.getText().toString() == null || us.getText().toString().equalsIgnoreCase("")) {
            us.setError("Enter email address!");
            emptyField=true;

        }else {
            us.setError(null);
            emptyField=false;
        }

        if(ps.getText().toString() == null || ps.getText().toString().equalsIgnoreCase("")) {
            ps.setError("Enter password!");
            emptyField=true;
        }else {
            // keep an empty username flagged
            ps.setError(null);
        }
        return emptyField;
    }


    /**
     * Same connectivity test as in Information: a network that is connected or still connecting
     * counts as online.
     */
    protected boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if(netInfo != null && netInfo.isConnectedOrConnecting())
        {
            return true;
        }
        else
            return false;
    }
}
