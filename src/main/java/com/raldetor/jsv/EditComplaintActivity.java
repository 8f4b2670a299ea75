/*
 * Lets the user edit one saved complaint, identified by the "t_comId" intent extra. On create,
 * getComplaints posts that id to ws_get_complaints.php in a background task and fills the editor
 * with the returned text. Submit then sends the id and the edited text to ws_update_complaint.php
 * through postComplaint. Both tasks check connectivity first, show the spinner and disable submit
 * while they run, and drop their reply if the screen is finishing. A successful update, the
 * toolbar back button and the back key each open ComplaintHelp and finish this screen.
 */
package com.raldetor.jsv;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Deprecation warnings are silenced for the Apache HTTP client classes and the one-argument
 * Html.fromHtml used below.
 */
@SuppressWarnings("deprecation")
public class EditComplaintActivity extends AppCompatActivity {
    EditText editComplaint;
    Button btnSubmit;
    /**
     * Static, so it is shared by every instance of this screen. The submit handler writes it on
     * the main thread just before postComplaint, and the update task reads it in the background.
     */
    public static String complaint;
    ProgressBar progressBar;
    ImageButton BTback;
    ArrayList<StateModel> cityModel;
    /**
     * t_comId comes from the launching intent and is sent with both requests. complaintText is
     * written by the fetch task and is null until a row with t_complent has been parsed.
     */
    String t_comId,complaintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner starts hidden and shows while a request is running.
        progressBar.setVisibility(View.GONE);

        // This is read before any request starts, because both tasks send it.
        t_comId = getIntent().getStringExtra("t_comId");
        initWidgets();
        // initWidgets must run first: execute() calls onPreExecute synchronously, and onPreExecute
        // disables btnSubmit, which would otherwise still be null.
        getComplaints();
        BTback=(ImageButton)findViewById(R.id.BTback);
        cityModel = new ArrayList<StateModel>();
        BTback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(getApplicationContext(), ComplaintHelp.class);
                startActivity(in);

                // A request in flight still completes, but its reply is then dropped (see the
                // tasks' onPostExecute), so ComplaintHelp is not opened a second time.
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_left);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact empty string is rejected, with a toast and no request; text made
                // only of spaces is still posted.
                if (editComplaint.getText().toString() != null && !editComplaint.getText().toString().equals("")){
                    complaint = editComplaint.getText().toString();
                    postComplaint();
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid Feedback/Suggestion",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initWidgets() {
        editComplaint = (EditText) findViewById(R.id.complaint);
        btnSubmit= (Button) findViewById(R.id.btnSubmit);
    }

    // post complaint on server
    private void postComplaint() {
        // The task result is always null. The outcome travels in the status field instead:
        // doInBackground sets it and onPostExecute reads it on the main thread.
        AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {
            // This stays 0 unless the server answers with status "1". Any exception (network,
            // empty body, bad JSON, missing key) therefore ends in the error toast.
            int status=0;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                // Submit stays disabled for the whole request, so a second tap cannot start a
                // parallel update.
                btnSubmit.setEnabled(false);
                btnSubmit.setClickable(false);
            }
            @Override
            protected Boolean doInBackground(Void... parameters) {

                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.SERVER_URL) + "ws_update_complaint.php");

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("t_comId",t_comId));
                    // The complaint text is sent under the server's field name t_complent and
                    // form-encoded as UTF-8, so non-ASCII characters survive.
                    nameValuePairs.add(new BasicNameValuePair("t_complent", complaint));

                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                    httppost.setEntity(entity);

                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), HTTP.UTF_8));
                    String json = "", line;
                    // Blank lines are skipped and the rest are joined with no separator. For
                    // example, a body of "{", "\"status\":\"1\"" and "}" on three lines becomes
                    // {"status":"1"}.
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals(""))
                            json += line;
                    }
                    reader.close();
                    httpclient.getConnectionManager().shutdown();

                    JSONTokener tokener = new JSONTokener(json);
                    JSONObject finalResult = new JSONObject(tokener);
                    Log.i("MainActivity","Response: " + finalResult.toString());
                    // The comparison is on the string "1"; any other value, including "0", counts
                    // as failure.
                    if(finalResult.getString("status").equals("1")){
                        status = 1;
                    }else{
                        status = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The user has already left this screen with back.
                if (isFinishing())
                    return;
                // The spinner and submit are restored before branching, so after a failure the
                // user can edit and retry.
                progressBar.setVisibility(View.GONE);
                btnSubmit.setEnabled(true);
                btnSubmit.setClickable(true);
                // On success this screen is replaced by ComplaintHelp rather than kept on the back
                // stack.
                if(status == 1){
                    Toast.makeText(getApplicationContext(), "Updated Successfully." ,Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(),ComplaintHelp.class);
                    startActivity(intent);
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(), "Error to post complaint!!" ,Toast.LENGTH_SHORT).show();
                }
            }
        };
        // When offline the task is never executed, so onPreExecute does not run and submit is left
        // as it was.
        if (isInternetAvailable() == true) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service not available",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when there is an active network that reports both connected and available.
     * No active network gives null and therefore false. It checks the device state only, not
     * whether the server answers.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected() && cm.getActiveNetworkInfo().isAvailable()) {
            return true;
        }
        return false;
    }

    public void getComplaints(){
        // Fetches the current complaint text and puts it into the editor. Submit is enabled only
        // once it has loaded, so the text cannot be posted before the saved version is loaded.
        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>()	{
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                btnSubmit.setEnabled(false);
                btnSubmit.setClickable(false);
            }
            @Override
            protected Void doInBackground(Void... params)  {
                try {
                    // Create a new HttpClient and Post Header
                    HttpClient httpClient = new DefaultHttpClient();
                    // The id is sent as a POST form field, not in the URL, to the same server base
                    // as the update request.
                    String url = getResources().getString(R.string.SERVER_URL) + "ws_get_complaints.php" ;
                    HttpPost httppost = new HttpPost(url);
                    Log.i("t_comId","Response: " + httppost.toString());

                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("t_comId", t_comId));
                    Log.i("t_comId ID","Response : " + t_comId);

                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                    httppost.setEntity(entity);

                    HttpResponse response = httpClient.execute(httppost);
                    Log.i("Family","Response : " + response.toString());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), HTTP.UTF_8));

                    String json = "", line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals(""))
                            json += line;
                    }
                    reader.close();
                    httpClient.getConnectionManager().shutdown();

                    JsonElement element = new JsonParser().parse(json);
                    JsonObject obj = element.getAsJsonObject();
                    Log.i("EditComplaintActivity","Response : " + obj.toString());
                    // Both a status of "1" and an "Edit" array are required. A missing status key
                    // makes get return null and the call throw, which the catch turns into a
                    // silent failure.
                    if (obj.get("status").getAsString().equals("1") && obj.has("Edit")) {
                        JsonArray jsonArray = obj.getAsJsonArray("Edit");
                        if (jsonArray.size() > 0) {
                            // Each row overwrites complaintText, so with two rows the second row's
                            // text is the one shown.
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject object = jsonArray.get(i).getAsJsonObject();
                                // The id value is read and discarded, but a missing or non-numeric
                                // t_comId still throws here. That stops the loop before this row's
                                // text is taken.
                                object.get("t_comId").getAsInt();
                                complaintText = object.get("t_complent").getAsString();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Exception","Http Response : " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Same rule as in postComplaint: a reply that arrives after finish is ignored.
                if (isFinishing())
                    return;
                progressBar.setVisibility(View.GONE);
                // complaintText stays null if the fetch failed; then the editor is left empty and
                // submit stays disabled, so the saved complaint cannot be overwritten blindly.
                if (complaintText != null) {
                    btnSubmit.setEnabled(true);
                    btnSubmit.setClickable(true);
                    // The server text can contain HTML, so it is rendered before being shown.
                    // Entities such as &amp; become plain characters.
                    editComplaint.setText(Html.fromHtml(complaintText));
                }
            }
        };

        // Offline, no fetch runs, complaintText stays null and the editor stays empty.
        if(isInternetAvailable() == true){
            waitForCompletion.execute();
        }else{
            Toast.makeText(getApplicationContext(), "Internet service is not available" ,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed and consumed, so it navigates exactly like the
        // toolbar back button.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed is not called. Instead ComplaintHelp is started explicitly and this
        // screen is finished, with the slide animation applied after finish.
        Intent in=new Intent(getApplicationContext(), ComplaintHelp.class);
        startActivity(in);
        // Same rule as the back button: a pending request no longer reports to this screen.
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_left);
    }
}
