/*
 * Shows a searchable list of facilities fetched from a web service for the id passed in the
 * launching intent, and opens a detail screen for a tapped row. onCreate reads the intent extras,
 * builds the widgets and starts the first request. Each request runs in an AsyncTask that posts
 * form fields, parses the JSON reply off the UI thread and appends the rows to the list the
 * adapter displays. The search button cancels the running request and clears the list before
 * starting a new one. Both back paths cancel a request whose progress bar is still showing before
 * closing.
 */
package com.raldetor.jsv;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldetor.jsv.AdapterClass.FacilityDataAdapter;
import com.raldetor.jsv.ModelClass.FacilityModel;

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

/**
 * The fields hold the widgets, the row list handed to the adapter and the request state; onCreate
 * sets them all up before any listener can fire.
 */
public class FacilityDataActivity extends AppCompatActivity {

    /**
     * Static, so one flag is shared by every instance of the class; onStart sets it to true.
     */
    static boolean active = false;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static AppCompatActivity fa;

    ListView listView;
    ImageButton BTback,BTadd,BTsearch;
    TextView title;
    EditText ETsearch;
    ProgressBar progressBar;
    RelativeLayout r3;

    FacilityDataAdapter mAdapter ;

    /**
     * Only the search handler and onPostExecute change this list, both on the UI thread; the
     * background task fills its own rows list instead.
     */
    ArrayList<FacilityModel> facilityModelArrayList;
    /**
     * The latest list request; a new search and leaving the screen cancel it.
     */
    AsyncTask<Void, Void, Void> waitForCompletion;
    /**
     * search is read by the background task when it builds the request, id comes from the intent
     * and is posted as the "name" field, and cnt decides whether r3 is shown.
     */
    String search = "", id="", name="", cnt="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.education_list_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Read before initWidgets, which copies name into the title view; reading it afterwards
        // would set a null title.
        name = getIntent().getStringExtra("name");
        initWidgets();
        id = getIntent().getStringExtra("id");
        cnt = getIntent().getStringExtra("cnt");

        // The intent must carry "cnt", because equals is called on it; any value other than "0"
        // reveals r3, which initWidgets hid.
        if(!cnt.equals("0")){
            r3.setVisibility(View.VISIBLE);
        }

        fa = this;

        // The first load runs with search still empty, so the request carries only the id.
        getFacitily();

        BTsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search=ETsearch.getText().toString();
                // The running request is cancelled, so its rows never mix with the new ones.
                if (waitForCompletion != null) waitForCompletion.cancel(true);
                // Clearing and notifying before the new request empties the screen at once; the
                // new rows arrive later in onPostExecute.
                facilityModelArrayList.clear();
                mAdapter.notifyDataSetChanged();
                getFacitily();
            }
        });

        BTback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a request is in flight it is cancelled before finishing, so its result never
                // reaches the finished screen.
                if (progressBar.getVisibility() == View.VISIBLE)
                    waitForCompletion.cancel(true);
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });

        // Keeps row children from taking focus, so a tap on a row reaches the item click listener.
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int pos, long rowId) {
                Log.i("FacilityDataActivity", "=>: " + pos);
                // pos is used as an index into facilityModelArrayList, the same list that was
                // handed to the adapter.
                FacilityModel model = facilityModelArrayList.get(pos);
                Intent intent = new Intent(getApplicationContext(), DispFacility.class);
                // Concatenating with "" turns the values into strings, so a null value is sent as
                // the text "null".
                intent.putExtra("id", ""+model.getId());
                intent.putExtra("name", ""+model.getName_of_facility());
                intent.putExtra("isNtfc", "0");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            }
        });

        // r3 can only be tapped when onCreate made it visible, which happens when cnt is not "0".
        r3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ChaturmaasFacilitySadhuActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    private void initWidgets() {
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        r3 = (RelativeLayout)findViewById(R.id.r3);
        // Both start hidden: the progress bar until a request starts, and r3 until onCreate checks
        // cnt.
        progressBar.setVisibility(View.GONE);
        r3.setVisibility(View.GONE);
        title = (TextView)findViewById(R.id.title);
        title.setText(name);
        BTsearch = (ImageButton)findViewById(R.id.BTsearch);
        ETsearch = (EditText) findViewById(R.id.ETsearch);
        BTback = (ImageButton)findViewById(R.id.BTback);
        BTadd = (ImageButton)findViewById(R.id.BTadd);

        // Created before the adapter so the adapter receives this list object; later clears and
        // appends go through this field and are followed by notifyDataSetChanged.
        facilityModelArrayList = new ArrayList<FacilityModel>();

        mAdapter = new FacilityDataAdapter(getApplicationContext(),facilityModelArrayList);
        listView = (ListView)findViewById(R.id.listViewNews);
        listView.setAdapter(mAdapter);
    }

    /**
     * Posts the current search and id to the facility list service and appends each returned row
     * to the shared list on the UI thread.
     */
    private void getFacitily() {

        // The task is stored in the field before it runs so the search and back handlers can
        // cancel it; each call replaces the previous reference.
        waitForCompletion = new AsyncTask<Void, Void, Void>() {
            // Rows parsed in the background; onPostExecute moves them into the adapter's list.
            List<FacilityModel> rows = new ArrayList<FacilityModel>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The visible progress bar is the "request in flight" marker that both back
                // handlers check.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    // The endpoint is the SERVER_URL string resource plus the script name, so the
                    // resource needs a trailing slash for the name to form its own path segment.
                    String url = getResources().getString(R.string.SERVER_URL) + "ws_facility_data_list.php";
                    HttpPost httpPost = new HttpPost(url);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // An empty search sends no search field at all, rather than an empty one.
                    if (!search.equals("")) {
                        nameValuePairs.add(new BasicNameValuePair("search", search));
                    }
                    // The id from the intent is posted under the key "name".
                    nameValuePairs.add(new BasicNameValuePair("name",id));

                    Log.i("nameValuePairs", "= : " + nameValuePairs.toString());

                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                    httpPost.setEntity(entity);

                    HttpResponse response = httpClient.execute(httpPost);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    // Blank lines are skipped and the rest are joined without separators; the
                    // lines "{", "", "\"status\":\"1\"" and "}" become {"status":"1"} before
                    // parsing.
                    String json = "", line = "";
                    while ((line = reader.readLine()) != null) {
                        if(!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    reader.close();
                    Log.i("json", "= : " + json);

                    // A body that is not a JSON object makes getAsJsonObject throw, and the catch
                    // then leaves the result empty.
                    JsonElement je = new JsonParser().parse(json);
                    JsonObject finalResult = je.getAsJsonObject();
                    // Only status "1" adds rows; any other status leaves the list empty. A missing
                    // "status" or row field throws and is caught below, keeping rows parsed before
                    // the failure.
                    if (finalResult.get("status").getAsString().equals("1")) {
                        if(finalResult.has("List")) {
                            JsonArray arr = finalResult.getAsJsonArray("List");
                            if (arr.size() > 0) {
                                for (int i = 0; i < arr.size(); i++) {
                                    JsonObject obj = arr.get(i).getAsJsonObject();
                                    // Every row needs all eight keys, and each value is read with
                                    // getAsString, so a numeric id also arrives as a string.
                                    FacilityModel facilityModel = new FacilityModel(obj.get("id").getAsString(), obj.get("name_of_facility").getAsString(), obj.get("name_of_institution").getAsString(), obj.get("city").getAsString(), obj.get("vihar_Tleader_fname").getAsString(),obj.get("vihar_Tleader_lname").getAsString(), obj.get("vihar_Tleader_mob").getAsString(), obj.get("img_facility").getAsString());
                                    rows.add(facilityModel);
                                }
                            }
                        }
                    }
                    // Releases the client's connections after the body has been read and parsed.
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // Runs after success or failure alike because doInBackground catches all
                // exceptions; a cancelled request skips it.
                progressBar.setVisibility(View.GONE);
                facilityModelArrayList.addAll(rows);
                mAdapter.notifyDataSetChanged();
            }
        };
        // When offline, the task is built but never executed, so no progress bar and no rows
        // appear; waitForCompletion still points at the unstarted task, and cancelling it has no
        // effect.
        if (isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(),"Internet service is not available",Toast.LENGTH_LONG).show();
        }
    }

    public boolean isInternetAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each call asks the manager again; no active network gives false, and otherwise the
        // network must be both connected and available.
        return conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnected()
                && conMgr.getActiveNetworkInfo().isAvailable();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed here and routed to onBackPressed, so it takes the same
        // cancel-and-slide path as the on-screen button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The same check as the on-screen back button: a visible progress bar means a request is
        // still running.
        if (progressBar.getVisibility() == View.VISIBLE)
            waitForCompletion.cancel(true);
        finish();
        // Slides in the reverse direction of the transitions used when this screen opens others.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

}
