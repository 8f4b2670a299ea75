/*
 * Shows a list of facility chaturmaas records fetched from the server, lets the user filter it,
 * and opens a detail screen for a tapped row. onCreate binds the views, then starts one background
 * POST. Its JSON rows are collected off the UI thread and are added to the adapter's backing list
 * only in onPostExecute, along with a spinner of the distinct years seen. The progress bar doubles
 * as the in-flight flag: it is shown in onPreExecute and hidden in onPostExecute, and both back
 * paths cancel the task only while it is visible. Without a connection no request is sent and the
 * list stays empty.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldetor.jsv.AdapterClass.FacilityChaturmaasSadhuAdapter;
import com.raldetor.jsv.ModelClass.FacilityChaturmaasSadhuModel;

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

public class ChaturmaasFacilitySadhuActivity extends AppCompatActivity {

    ImageButton BTback,BTsearch,BTadd;
    TextView title;
    /**
     * search is sent as the request's only form field and is also the text handed to the adapter's
     * filter.
     */
    String search = "",id = "",name = "";
    Spinner SPchturmaas;
    String[] stringArray;
    ArrayList<String> splist;
    ArrayAdapter<String> yearArrayAdapter;
    public static AppCompatActivity fa;
    static boolean active = false;
    RelativeLayout r3;
    ProgressBar progressBar;
    ListView listView;
    ArrayList<FacilityChaturmaasSadhuModel> facilityChaturmaasSadhuModelArrayList;
    FacilityChaturmaasSadhuAdapter mAdapter;
    EditText ETsearch;
    /**
     * Assigned in getChaturmaas before any back press can reach it. The back paths touch it only
     * while the progress bar is visible, which means execute has already run onPreExecute.
     */
    AsyncTask<Void, Void, Void> waitForCompletion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chaturmaas_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // initWidgets must run before getChaturmaas and the listeners below, since they use the
        // progress bar, adapter and views it looks up.
        initWidgets();
        fa = this;
        getChaturmaas();

        BTsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filtering is local: the text goes only to the adapter's filter, and no new
                // request is made.
                search = ETsearch.getText().toString();
                mAdapter.getFilter().filter(search);
            }
        });
        //back button
        BTback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While a load is running, it is cancelled before the screen finishes, so the
                // pending task never touches a destroyed view.
                if(progressBar.getVisibility() == View.VISIBLE)
                    waitForCompletion.cancel(true);

                finish();
                // These slide animations are the reverse of the ones used when the detail screen
                // is opened.
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });

        // The year spinner's selection is not acted on, so picking a year leaves the list as it
        // is.
        SPchturmaas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Rows themselves, not views inside them, take focus, so taps go to the item click
        // listener below.
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // The row is taken from the adapter's shown list, so after a search it is the one tapped.
                FacilityChaturmaasSadhuModel facilityChaturmaasSadhuModel = (FacilityChaturmaasSadhuModel) mAdapter.getItem(pos);

                Intent intent = new Intent(ChaturmaasFacilitySadhuActivity.this.getApplicationContext(), DispFacilityChaturmaasActivity.class);
                // Prefixing with an empty string turns the id and name into strings; a null value
                // becomes the text null.
                intent.putExtra("id", ""+facilityChaturmaasSadhuModel.getChaturmaas_id());
                intent.putExtra("name", ""+facilityChaturmaasSadhuModel.getName());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);

            }
        });

        // An empty click listener still makes r3 clickable, so while it is shown, taps on it stop
        // there instead of reaching views beneath.
        r3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    private void initWidgets() {
        splist = new ArrayList<String>();
        SPchturmaas = (Spinner) findViewById(R.id.SPchturmaas);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        r3 = (RelativeLayout) findViewById(R.id.r3);
        // Both start hidden; the progress bar becomes visible only while the request runs.
        progressBar.setVisibility(View.GONE);
        r3.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        title.setText("Chaturmaas");
        BTsearch = (ImageButton) findViewById(R.id.BTsearch);
        ETsearch = (EditText) findViewById(R.id.ETsearch);
        ETsearch.setHint("Search By Sadhu Name or Year");
        BTback = (ImageButton) findViewById(R.id.BTback);
        BTadd = (ImageButton) findViewById(R.id.BTadd);
        facilityChaturmaasSadhuModelArrayList = new ArrayList<FacilityChaturmaasSadhuModel>();
        // The list is handed to the adapter here and is filled later in onPostExecute, followed by
        // notifyDataSetChanged.
        mAdapter = new FacilityChaturmaasSadhuAdapter(getApplicationContext(),facilityChaturmaasSadhuModelArrayList);
        listView = (ListView) findViewById(R.id.listViewNews);
        listView.setAdapter(mAdapter);

    }

    /**
     * Builds the load task and starts it only when a connection is reported. The task object is
     * kept in waitForCompletion even if it never runs; the progress bar then stays hidden, so
     * nothing tries to cancel it.
     */
    private void getChaturmaas() {
        waitForCompletion = new AsyncTask<Void, Void, Void>() {
            // Rows parsed on the background thread; they reach the adapter's list in onPostExecute.
            List<FacilityChaturmaasSadhuModel> rows = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids){
                try {
                    HttpClient httpClient = new DefaultHttpClient();

                    // The endpoint is the SERVER_URL string resource followed directly by the
                    // script name, with no separator added.
                    String url = getResources().getString(R.string.SERVER_URL)+"ws_facility_chaturmaas_item_list.php";

                    HttpPost httpPost = new HttpPost(url);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("search", search));

                    Log.i("nameValuePairs", "= :" + nameValuePairs.toString());
                    // Without a charset argument, the form body uses the library's default
                    // encoding, unlike the UTF-8 used to read the reply.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);

                    httpPost.setEntity(entity);

                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

                    String line;
                    String json = "";

                    // Blank lines are dropped and the rest are joined without newlines; for
                    // example, the lines {"List": and [] } become {"List":[]}.
                    while ((line = bufferedReader.readLine()) != null) {
                        if (!line.trim().equals(""))
                            json += line;
                    }
                    bufferedReader.close();
                    httpClient.getConnectionManager().shutdown();

                    Log.i("json", "= : " + json);

                    JsonParser jsonParser = new JsonParser();

                    // A reply that is not a JSON object throws here; the catch below logs it, and
                    // the screen ends with an empty list and spinner.
                    JsonObject finalResult = jsonParser.parse(json).getAsJsonObject();

                    // A reply without a List array, or with an empty one, adds no rows, and no
                    // error is shown.
                    if(finalResult.has("List")) {

                        JsonArray arr = finalResult.getAsJsonArray("List");

                        if (arr.size() > 0) {
                            for (int i = 0; i < arr.size(); i++) {
                                JsonObject obj = arr.get(i).getAsJsonObject();


                                // Every one of these six keys must be present and non-null; one
                                // missing field throws, and the rows read before it are still
                                // shown.
                                FacilityChaturmaasSadhuModel facilityChaturmaasSadhuModel= new FacilityChaturmaasSadhuModel(
                                        obj.get("chaturmaas_id").getAsString(),
                                        obj.get("id").getAsString(),
                                        obj.get("sadhu_name").getAsString(),
                                        obj.get("name").getAsString(),
                                        obj.get("year").getAsString(),
                                        obj.get("img_facility").getAsString()

                                );

                                rows.add(facilityChaturmaasSadhuModel);

                                // Years are collected once each, in first-seen order: rows with
                                // years A, B, A give the spinner entries A and B. splist is filled
                                // here on the worker thread and is bound to the spinner only in
                                // onPostExecute.
                                if(!splist.contains( obj.get("year").getAsString()))
                                    splist.add( obj.get("year").getAsString());

                            }
                        }
                    }

                }
                catch (Exception e) {
                    // Any failure, whether network or parsing, ends here. Rows already added are
                    // kept, and onPostExecute still runs.
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void param) {
                // Runs on the UI thread only if the task was not cancelled; a cancelled task skips
                // it, so a back press during loading never fills the list.
                progressBar.setVisibility(View.GONE);
                // The spinner adapter is rebuilt from splist after the worker has finished adding
                // to it.
                getSpinner();
                facilityChaturmaasSadhuModelArrayList.addAll(rows);
                mAdapter.notifyDataSetChanged();
            }
        };
        if(isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }
    }

    public void getSpinner() {
        yearArrayAdapter = new ArrayAdapter<String>(ChaturmaasFacilitySadhuActivity.this,android.R.layout.simple_spinner_item,splist);
        yearArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        SPchturmaas.setAdapter(yearArrayAdapter);
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // first to keep the later calls from throwing.
        return  (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable());
    }


    /**
     * Back goes through onBackPressed; every other key keeps its usual handling.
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
        // Same rule as the back button: a visible progress bar means a request is in flight, so
        // it is cancelled.
        if(progressBar.getVisibility() == View.VISIBLE)
            waitForCompletion.cancel(true);

        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

}
