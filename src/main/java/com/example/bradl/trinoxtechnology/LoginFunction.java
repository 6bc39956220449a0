/*
 * Logs in on a background thread: doInBackground posts the username and password as URL-encoded
 * form data to login.php and returns the raw reply, and onPostExecute parses that reply on the
 * main thread. The reply is read as a JSON array of objects that each carry a status. Status 1
 * stores the id in Session, keeps the credentials only when LoginActivity's remember box is
 * ticked, and opens HomeActivity. Status 2 shows a wrong-credentials dialog. The static server and
 * post helpers are shared with the other server tasks. The context must be a LoginActivity,
 * because onPostExecute casts it to read the checkbox.
 */
package com.example.bradl.trinoxtechnology;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFunction extends AsyncTask<String,Void,String> {
    Context context;
    ProgressDialog pd;
    AlertDialog dialog;
    /**
     * username and password are set in doInBackground and read back in onPostExecute, which
     * AsyncTask runs afterwards on the main thread.
     */
    String status,id,username,password;

    public LoginFunction(Context context){
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd = new ProgressDialog(context);
        pd.setTitle("Logging in");
        pd.setMessage("Please wait.");
        pd.setCancelable(true);
        pd.setIndeterminate(true);
        pd.show();
    }

    @Override
    protected void onPostExecute(String s) {
        Log.e("LOGIN",s);

        try {
            // Anything before the first '[' is dropped. With no '[' at all, as in the empty string
            // returned after a network failure, indexOf gives -1, substring throws, and control
            // lands in the catch below.
            String s1 = s.substring(s.indexOf("["));
            JSONArray jArray = new JSONArray(s1);
            // Every object in the array is acted on, and a status other than 1 or 2 does nothing.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                status = json_data.getString("status");
                if (status.equals("1")) {
                    id = json_data.getString("id");
                    Boolean checkRMB = ((LoginActivity) context).rmb.isChecked();

                    Session session = new Session(context);
                    session.setID(id);
                    // An unticked box stores empty strings, which overwrites any credentials
                    // remembered earlier.
                    session.setUsername(checkRMB ? username : "");
                    session.setPassword(checkRMB ? password : "");

                    Intent intent_name = new Intent(context, HomeActivity.class);
                    intent_name.putExtra("rememberCheckbox", checkRMB);
                    context.startActivity(intent_name);
                }else if (status.equals("2")) {
                    dialog = new AlertDialog.Builder(context).create();
                    dialog.setTitle("Status");
                    dialog.setMessage("Wrong username or password!");
                    dialog.setButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                }
            }
        }
        catch (Exception e1) {
            Log.e("ERROR","Error pasting data "+ e1.toString());
            new AlertDialog.Builder(context).setTitle("Status").setMessage("Login failed! Please try again!").show();
        }

        // The progress dialog is dismissed in every outcome, after any result dialog has been
        // created.
        if(pd != null){
            pd.dismiss();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        // Expects execute(username, password); passing fewer arguments throws here, before the
        // try.
        username = strings[0];
        password = strings[1];
        try {
            return post("login.php", URLEncoder.encode("username","UTF-8")+"="+URLEncoder.encode(username,"UTF-8")+"&"+
                    URLEncoder.encode("password","UTF-8")+"="+URLEncoder.encode(password,"UTF-8"));
        }catch (IOException e){
            Log.e("ERROR",e.toString());
        }
        // Only reached after an IOException, and onPostExecute turns this empty string into the
        // failure dialog.
        return "";
    }

    // the server's address: the server.url setting, by default the company's own
    static String server() {
        // The system property lets tests send requests to a local server. The value must end with
        // a slash, because page names are appended directly.
        return System.getProperty("server.url", "https://api.example/android/");
    }

    // posts form data to a page of the server
    static String post(String page, String data) throws IOException {
        String result = "";
        URL url = new URL(server() + page);

        HttpURLConnection http = (HttpURLConnection)url.openConnection();
        try {
            http.setRequestMethod("POST");
            http.setDoOutput(true);

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(http.getOutputStream(),"UTF-8"));
            writer.write(data);
            // Closing the writer flushes the whole body before the response is requested.
            writer.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(),"utf-8"));
            String line;
            while((line = reader.readLine())!=null) {
                // Lines are joined without their line breaks, so a multi-line reply becomes one
                // string.
                result+=line;
            }
            reader.close();
            return result;
        }finally {
            // disconnect runs whether reading succeeds or throws; an IOException from the write or
            // read still propagates to the caller.
            http.disconnect();
        }
    }
}
