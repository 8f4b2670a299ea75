/*
 * Lets the user send a complaint text to the server together with an identifier for the device,
 * then returns to ComplaintHelp. The device id is read once in onCreate. The submit button stores
 * the entered text in the static complaint field and starts postComplaint, whose background task
 * posts both values and records the server's answer in a status field that onPostExecute reads.
 * The back key, the back button and a successful post each start ComplaintHelp and finish this
 * activity.
 */
package com.raldetor.jsv;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import org.json.JSONObject;
import org.json.JSONTokener;

public class ComplaintActivity extends AppCompatActivity {

    ImageButton BTback;
    String device_id;
    ArrayList<StateModel> cityModel;
    ProgressBar progressBar;
    Button btnSubmit;
    EditText editComplaint;
    /**
     * Written on the UI thread before execute and read by the background task; being static, it is
     * shared by all instances of this screen.
     */
    public static String complaint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        device_id = telephonyManager.getDeviceId();

        // A null telephony id falls back to ANDROID_ID, so the request carries whichever of the
        // two is available.
        if (device_id == null) {
            device_id = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }

        // initWidgets must run before btnSubmit's listener is set below, since it looks the button
        // up.
        initWidgets();

        BTback = (ImageButton) findViewById(R.id.BTback);

        cityModel = new ArrayList<StateModel>();

        BTback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A complaint still being posted reaches the server; its reply is then dropped
                // (see onPostExecute), so ComplaintHelp is not opened a second time.
                Intent in = new Intent(getApplicationContext(), ComplaintHelp.class);
                ComplaintActivity.this.startActivity(in);

                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);

            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // toString never yields null here, so only the empty check matters; text made only
                // of spaces passes and is sent.
                if(editComplaint.getText().toString() != null && !editComplaint.getText().toString().equals("")){
                    complaint = editComplaint.getText().toString();
                    postComplaint();
                }
                else
                    Toast.makeText(getApplicationContext(),"Invalid Feedback/Suggestion",Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Back is routed to onBackPressed; the other keys keep their usual handling.
     */
    @Override //hardware key
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    } //hardware key

    public void onBackPressed()
    {
        // Instead of simply closing, back opens ComplaintHelp before finishing, the same as the
        // back button in onCreate.
        Intent in = new Intent(getApplicationContext(), ComplaintHelp.class);
        ComplaintActivity.this.startActivity(in);

        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    private void initWidgets() {
        editComplaint = (EditText) findViewById(R.id.complaint);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
}

    private void postComplaint() {

        AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {

            // Carries the outcome from doInBackground to onPostExecute; it stays 0 on any
            // exception, so every failure shows the error toast.
            int status = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                // Submit stays disabled until onPostExecute, so a second tap cannot start another
                // post for the same text.
                btnSubmit.setEnabled(false);
                btnSubmit.setClickable(false);
            }

            protected Boolean doInBackground(Void... parameters) {
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.SERVER_URL)+"ws_complent.php");

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
                    nameValuePairs.add(new BasicNameValuePair("t_complent", complaint));

                    Log.i("nameValuePairs", "= : " + nameValuePairs.toString());

                    // The form fields are percent-encoded from their UTF-8 bytes.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

                    httppost.setEntity(entity);

                    HttpResponse httpResponse = httpclient.execute(httppost);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(),"UTF-8"));
                    String line, json= "";


                    while ((line = bufferedReader.readLine()) != null)
                    {
                        if(!line.trim().equals(""))
                            json += line;
                    }
                    bufferedReader.close();
                    httpclient.getConnectionManager().shutdown();

                    JSONTokener tokener = new JSONTokener(json);
                    JSONObject finalResult = new JSONObject(tokener);
                    // Only a status whose string form is exactly 1 counts as success; a missing
                    // status key throws and leaves status at 0.
                    if(finalResult.getString("status").equals("1")){
                        status =1;
                    } else {
                        status = 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The returned Boolean is always null, and onPostExecute ignores it, relying on
                // status instead.
                return null;
            }

            protected void onPostExecute(Boolean result) {
                // The user has already left this screen with back.
                if (isFinishing())
                    return;
                // The progress bar and button are restored before the result is shown, so a failed
                // post can be retried.
                progressBar.setVisibility(View.GONE);
                btnSubmit.setEnabled(true);
                btnSubmit.setClickable(true);

                if(status == 1){
                    Toast.makeText(getApplicationContext(),"Thanks! your complaints register successfully.",Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(getApplicationContext(),ComplaintHelp.class);
                    // The field is cleared before ComplaintHelp opens and this screen finishes.
                    editComplaint.setText("");
                    startActivity(intent);
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(),"Error to post complaint!!",Toast.LENGTH_SHORT).show();
                }

            }
        };

        // Without a connection nothing is posted: the button stays enabled and only a toast is
        // shown.
        if(isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service not available", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check must come
        // before the other calls.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable());
    }

}
