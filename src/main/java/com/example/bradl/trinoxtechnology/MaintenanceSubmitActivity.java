/*
 * Submits a job in the background: doInBackground posts user_id, code and status to submit.php
 * through LoginFunction.post, and onPostExecute turns the JSON-array reply into a dialog. A status
 * of 1 reports the job as submitted, and the dialog's Ok button then opens HomeActivity. Any other
 * status, a reply without '[', or a network failure shows the failure message instead. It is
 * started with execute(userId, code, status).
 */
package com.example.bradl.trinoxtechnology;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;

public class MaintenanceSubmitActivity extends AsyncTask<String,Void,String> {
    Context context;
    ProgressDialog pd;
    AlertDialog dialog;
    /**
     * The Ok listener reads this field when the button is tapped rather than when it is created,
     * so with several array elements every dialog acts on the last element's status.
     */
    String status;

    public MaintenanceSubmitActivity(Context context){
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd = new ProgressDialog(context);
        pd.setTitle("Submitting");
        pd.setMessage("Please wait.");
        pd.setCancelable(true);
        pd.setIndeterminate(true);
        pd.show();
    }

    @Override
    protected void onPostExecute(String s) {
        Log.e("SUBMIT",s);

        try {
            // An empty reply has no '[', so indexOf gives -1 and substring throws into the catch,
            // which shows the failure dialog.
            String s1 = s.substring(s.indexOf("["));
            JSONArray jArray = new JSONArray(s1);
            for (int i = 0; i < jArray.length(); i++) {
                status = jArray.getJSONObject(i).getString("status");
                dialog = new AlertDialog.Builder(context).create();
                dialog.setTitle("Status");
                dialog.setMessage(status.equals("1") ? "Job submitted!" : "Submit failed! Please try again!");
                dialog.setButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (status.equals("1")) {
                            Intent intent_name = new Intent();
                            intent_name.setClass(context.getApplicationContext(),HomeActivity.class);
                            context.startActivity(intent_name);
                        }
                    }
                });
                dialog.show();
            }
        }
        catch (Exception e1) {
            Log.e("ERROR","Error pasting data "+ e1.toString());
            new AlertDialog.Builder(context).setTitle("Status").setMessage("Submit failed! Please try again!").show();
        }

        if(pd != null){
            pd.dismiss();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // The arguments are read in the order user_id, code, status, and the server's reply is
            // returned unchanged.
            return LoginFunction.post("submit.php", URLEncoder.encode("user_id","UTF-8")+"="+URLEncoder.encode(strings[0],"UTF-8")+"&"+
                    URLEncoder.encode("code","UTF-8")+"="+URLEncoder.encode(strings[1],"UTF-8")+"&"+
                    URLEncoder.encode("status","UTF-8")+"="+URLEncoder.encode(strings[2],"UTF-8"));
        }catch (IOException e){
            Log.e("ERROR",e.toString());
        }
        // This empty result sends onPostExecute into its catch and the failure dialog.
        return "";
    }
}
