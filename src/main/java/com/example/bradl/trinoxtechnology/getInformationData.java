/*
 * Fetches the record for a code and maintenance status from the server in the background and
 * displays it in the Information screen. onPreExecute shows a progress dialog. doInBackground
 * POSTs the two parameters to getData.php on LoginFunction's server and returns the raw response
 * text. onPostExecute parses the JSON array in it on the UI thread, where each element's "status"
 * decides the outcome. "1" fills the Information text views with the record, "2" shows an invalid
 * dialog leading to HomeActivity, and the progress dialog is dismissed afterwards whatever the
 * parsing result.
 */
package com.example.bradl.trinoxtechnology;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class getInformationData extends AsyncTask<String,Void,String> {
    /**
     * Must be an Information activity: onPostExecute casts it to find the target views, and it
     * also builds the dialogs and starts HomeActivity.
     */
    Context context;
    ProgressDialog pd;
    AlertDialog dialog;
    /**
     * Hold the values of the element being processed and are overwritten by each later element.
     */
    String status,maintenance_status,id,pma,building,state,city,address,lift;


    public getInformationData(Context context){
        this.context=context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd = new ProgressDialog(context);
        pd.setTitle("Retrieving data");
        pd.setMessage("Please wait.");
        // Cancelable lets the user close the spinner with back; the background task keeps running
        // and onPostExecute still updates the views.
        pd.setCancelable(true);
        pd.setIndeterminate(true);
        pd.show();
    }


    @Override
    protected void onPostExecute(String s) {
        Log.e("DETAIL",s);

        try {
            // Skips any text before the first "[", so only the array part is parsed. If no "[" is
            // present, indexOf gives -1 and substring throws, so the catch block shows the failure
            // dialog. This includes the empty string returned after a network failure.
            String s1 = s.substring(s.indexOf("["));
            JSONArray jArray = new JSONArray(s1);
            // With several elements, the last one whose status is "1" is what remains shown in the
            // views.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                status = json_data.getString("status");
                Log.e("STATUS111",status);
                if (status.equals("1")) {
                    id = json_data.getString("id");
                    building = json_data.getString("building");
                    lift = json_data.getString("lift");
                    state = json_data.getString("state");
                    city = json_data.getString("city");
                    address = json_data.getString("address");
                    pma = json_data.getString("pma");
                    maintenance_status = json_data.getString("maintenance_status");

                    // Known server values become display labels, e.g. "scan_out" becomes "Scan
                    // Out"; any other value is shown as received.
                    if (maintenance_status.equals("maintenance")){
                        maintenance_status="Maintenance";
                    }
                    if (maintenance_status.equals("breakdown")) {
                        maintenance_status="Breakdown";
                    }
                    if (maintenance_status.equals("repair")) {
                        maintenance_status="Repair";
                    }
                    if (maintenance_status.equals("scan_out")) {
                        maintenance_status="Scan Out";
                    }
                    // Only state code "1" is given a name; other codes are shown as sent.
                    if (state.equals("1")) {
                        state = "Pulau Pinang";
                    }

                    // The views are looked up through the context rather than through
                    // Information's fields; if the context is not an Information, the cast throws
                    // and control lands in the catch block.
                    TextView result_id = ((Information) context).findViewById(R.id.text_id);
                    TextView result_building = ((Information) context).findViewById(R.id.text_building);
                    TextView result_lift = ((Information) context).findViewById(R.id.text_lift);
                    TextView result_state = ((Information) context).findViewById(R.id.text_state);
                    TextView result_city = ((Information) context).findViewById(R.id.text_city);
                    TextView result_address = ((Information) context).findViewById(R.id.text_address);
                    TextView result_pma = ((Information) context).findViewById(R.id.text_pma);
                    TextView result_maintenance = ((Information) context).findViewById(R.id.text_maintenance_status);

                    result_id.setText(id);
                    result_building.setText(building);
                    result_lift.setText(lift);
                    result_state.setText(state);
                    result_city.setText(city);
                    result_address.setText(address);
                    // The prefix is joined without a space, so pma "12" shows as "PMA12".
                    result_pma.setText("PMA" + pma);
                    result_maintenance.setText(maintenance_status);

                }else if (status.equals("2")) {
                    // Status "2" shows an invalid message, and tapping Ok opens HomeActivity with
                    // Information left on the stack. A status other than "1" or "2" leaves the
                    // screen unchanged.
                    dialog = new AlertDialog.Builder(context).create();
                    dialog.setTitle("Status");
                    dialog.setMessage("Invalid! Please try again!");
                    dialog.setButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent_name = new Intent();
                            intent_name.setClass(context.getApplicationContext(),HomeActivity.class);
                            context.startActivity(intent_name);
                        }
                    });
                    dialog.show();
                }
            }
        }
        catch (Exception e1) {
            // Any parse failure, missing key or failed cast ends here and shows a failure dialog,
            // while views already set by earlier elements keep their values.
            Log.e("ERROR","Error pasting data "+ e1.toString());
            new AlertDialog.Builder(context).setTitle("Status").setMessage("Retrieving data failed! Please try again!").show();
        }

        // Reached on both the success and the failure path, so the spinner is always dismissed
        // once the result is handled.
        if(pd != null){
            pd.dismiss();
        }

    }

    @Override
    protected String doInBackground(String... strings) {
        // Starts empty and is returned unchanged when the connection fails, which onPostExecute
        // then reports as a retrieval failure.
        String result = "";
        // The arguments come in the order Information passes them to execute: code first, then
        // maintenance status.
        String code_no     =strings[0];
        String status_maintenance    =strings[1];
        String connstr = LoginFunction.server() + "getData.php";
        Log.e("code_no",code_no);
        Log.e("code_no",status_maintenance);

        HttpURLConnection http = null;
        try {
            URL url = new URL(connstr);

            http = (HttpURLConnection)url.openConnection();
            http.setRequestMethod("POST");
            http.setDoInput(true);
            http.setDoOutput(true);

            OutputStream ops = http.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(ops,"UTF-8"));
            // Builds a form body with both keys and values URL-encoded as UTF-8.
            String data = URLEncoder.encode("code","UTF-8")+"="+URLEncoder.encode(code_no,"UTF-8")+"&&"+
                    URLEncoder.encode("status_maintenance","UTF-8")+"="+URLEncoder.encode(status_maintenance,"UTF-8");
            writer.write(data);
            writer.flush();
            writer.close();
            ops.close();

            InputStream ips = http.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ips,"utf-8"),8);
            String line;
            // readLine drops line breaks, so a multi-line response is joined into one string
            // without separators.
            while((line = reader.readLine())!=null) {
                result+=line;
            }
            reader.close();
            ips.close();

            return result;

        }catch(MalformedURLException e) {
            // Exceptions are only logged here, and execution falls through to return whatever was
            // read so far, possibly nothing.
            Log.e("ERROR",e.toString());
        }catch (IOException e){
            Log.e("ERROR",e.toString());

        }finally {
            // Releases the connection on success and failure alike; the return inside the try
            // still passes through here first.
            if (http != null) http.disconnect();
        }
        return result;
    }
}
