/*
 * Shows the details for one code passed in by the launching intent and lets the user submit its
 * maintenance status. onCreate hands the intent's "code" and "status" extras to
 * getInformationData. That task fetches the record in the background and writes it into this
 * activity's text views by their ids. btn_submit_maintenance later reads the id and status back
 * out of those same views, so it sends whatever they hold at that moment. It posts them with the
 * session's user ID through MaintenanceSubmitActivity after a confirmation dialog.
 */
package com.example.bradl.trinoxtechnology;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class Information extends AppCompatActivity {
    /**
     * Filled asynchronously by getInformationData; id and status are also where the submitted
     * values are read from.
     */
    TextView id,building,lift,state,city,address,pma,status;
    ProgressDialog pd;
    AlertDialog dialog1;
    String get_code,get_status,get_username,get_userID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CheckBox infoCheck = findViewById(R.id.informationCheckbox);

        pma = findViewById(R.id.text_pma);
        building = findViewById(R.id.text_building);
        lift= findViewById(R.id.text_lift);
        state = findViewById(R.id.text_state);
        city= findViewById(R.id.text_city);
        address  = findViewById(R.id.text_address);
        id    = findViewById(R.id.text_id);
        status   = findViewById(R.id.text_maintenance_status);

        Intent intent = getIntent();
        String data = intent.getStringExtra("code");
        // This local String shadows the status TextView field for the rest of onCreate; the field
        // was already bound above, so the view lookups are unaffected.
        String status = intent.getStringExtra("status");

        // Only mirrors the flag from the launching screen into the checkbox; nothing in this class
        // reads the checkbox back.
        Boolean checkRMB= intent.getExtras().getBoolean("rememberCheckbox");
        infoCheck.setChecked(checkRMB);

        getInformationData getInfo= new getInformationData(Information.this);
        // Runs off the UI thread, so the fetched values arrive in the views later, not by the end
        // of this method.
        getInfo.execute(data,status);
    }

    public void btn_submit_maintenance(View view) {
        get_code = id.getText().toString();
        get_status = status.getText().toString();

        // The session supplies the logged-in user's ID, which is sent with the code and status;
        // the username is read but not passed on.
        Session session = new Session(this);
        get_userID = session.getID();
        get_username = session.getUsername();

        // The confirmation dialog appears only when a network is active, and the submit task
        // starts only after the user taps yes.
        if (isOnline()){
            new AlertDialog.Builder(Information.this)
                    .setTitle("Status")
                    .setMessage("Do you really want to submit?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            MaintenanceSubmitActivity mainSubmit= new MaintenanceSubmitActivity(Information.this);
                            mainSubmit.execute(get_userID,get_code,get_status);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();

        }
        else{
            // The Ok handler is empty because tapping the button already dismisses the dialog.
            dialog1 = new AlertDialog.Builder(Information.this).create();
            dialog1.setTitle("Status");
            dialog1.setMessage("You are not connected to Internet!");
            dialog1.setButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog1.show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen and returns to the one beneath
            // it in the back stack.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the active network is connected or still connecting; with no active
     * network getActiveNetworkInfo returns null and the result is false.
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
