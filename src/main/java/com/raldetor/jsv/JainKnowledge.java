/*
 * Lists knowledge titles fetched from a web service, filtered by an optional search term, and
 * opens a detail screen for a tapped entry. Each request runs in an AsyncTask that posts the
 * search, parses the JSON reply in the background and appends the parsed entries to listJain on
 * the UI thread. The inner adapter reads listJain directly. The search button stays disabled while
 * a request runs, so only one request fills the list at a time. Back cancels a request whose
 * progress bar is still showing.
 */
package com.raldetor.jsv;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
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

/**
 * listJain is the only data the inner adapter reads; jainModel is assigned both in the parse loop
 * and in the click handler.
 */
public class JainKnowledge extends AppCompatActivity {

    /**
     * Static flag shared by all instances of the class; onStart sets it to true.
     */
    static boolean active = false;

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static AppCompatActivity fa;

    ProgressBar progressBar;

    ListView listViewJain;
    ImageButton BTsearch,BTback;
    EditText ETsearch;

    AdapterJain mAdapter ;

    ArrayList<JainModel> listJain;
    JainModel jainModel;
    String search = "";
    AsyncTask<Void, Void, Void> waitForCompletion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jain_knowledge_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        fa = this;
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Hidden before the first request; its visibility is later read as the sign that a request
        // is running.
        progressBar.setVisibility(View.GONE);
        initWidgets();

        // The first load runs with an empty search, so no search field is posted.
        getJain();

        BTsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No cancel is needed here, because onPreExecute disables this button until
                // onPostExecute runs; a click only gets through when no request is running or when
                // the last one was never started because the device was offline.
                search=ETsearch.getText().toString();
                // Clearing first empties the screen until the new rows arrive.
                listJain.clear();
                mAdapter.notifyDataSetChanged();
                getJain();
            }
        });

        BTback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar.getVisibility() == View.VISIBLE)
                    waitForCompletion.cancel(true);
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });

        listViewJain.setItemsCanFocus(false);
        listViewJain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int pos, long rowId) {
                Log.i("News", "Clk: " + pos);
                // pos indexes listJain directly, the same list getView reads.
                jainModel = listJain.get(pos);
                Intent intent = new Intent(getApplicationContext(), DispJainActivity.class);
                // Concatenating with "" turns the int id into a string extra.
                intent.putExtra("jainid", ""+jainModel.jainid);
                intent.putExtra("isNtfc", "0");
                startActivity(intent);
                // This screen finishes as the detail screen opens, so it is not left on the back
                // stack beneath it.
                finish();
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

        BTsearch = (ImageButton)findViewById(R.id.BTsearch);
        ETsearch = (EditText) findViewById(R.id.ETsearch);
        BTback = (ImageButton)findViewById(R.id.BTback);

        listJain= new ArrayList<JainModel>();

        // The adapter gets no list; as an inner class, it reads listJain from this activity.
        mAdapter = new AdapterJain(getApplicationContext());
        listViewJain = (ListView)findViewById(R.id.listViewJain);
        listViewJain.setAdapter(mAdapter);
    }

    private void getJain() {

        waitForCompletion = new AsyncTask<Void, Void, Void>() {
            List<JainModel> rows = new ArrayList<JainModel>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                // Disabling the button blocks a second search while this one runs, since two tasks
                // would both append to listJain.
                BTsearch.setEnabled(false);
                BTsearch.setClickable(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    String url = getResources().getString(R.string.SERVER_URL) + "ws_jain_title_list.php";
                    HttpPost httpPost = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    if (!search.equals("")) {
                        nameValuePairs.add(new BasicNameValuePair("search", search));
                    }
                    // Form fields are encoded as UTF-8, the same charset used to read the
                    // response.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
                    httpPost.setEntity(entity);
                    HttpResponse response = httpClient.execute(httpPost);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
                    String json = "", line = "";
                    // Blank lines are dropped and the rest are joined without line breaks before
                    // parsing.
                    while ((line = reader.readLine()) != null) {
                        if(!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    reader.close();
                    JsonElement je = new JsonParser().parse(json);
                    JsonObject finalResult = je.getAsJsonObject();
                    Log.i("JainActivity","Response : "+ finalResult.toString());
                    Log.i("JainActivity","Response: " + finalResult.get("status") );

                    // Only status "1" with a JainTitleList array adds rows; any other status
                    // leaves the list empty.
                    if (finalResult.get("status").getAsString().equals("1")) {
                            if(finalResult.has("JainTitleList")) {
                                JsonArray arr = finalResult.getAsJsonArray("JainTitleList");
                                Log.i("JainActivity","List: "+ arr.size() );
                                if (arr.size() > 0) {
                                    for (int i = 0; i < arr.size(); i++) {
                                        JsonObject obj = arr.get(i).getAsJsonObject();
                                        Log.e("Jain","Responce :"+obj.toString());
                                        // jainid is read with getAsInt, so a non-numeric id
                                        // throws; the catch then keeps only the rows parsed before
                                        // it.
                                        jainModel = new JainModel(obj.get("jainid").getAsInt(),obj.get("jaintitle").getAsString(),obj.get("jaininfo").getAsString(),obj.get("date").getAsString());
                                        rows.add(jainModel);
                                        Log.i("Activity......","List: "+rows );
                                    }
                                }
                            }
                    }
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                // Runs after success or failure alike, since doInBackground catches every
                // exception; re-enabling the button here is what allows the next search.
                progressBar.setVisibility(View.GONE);
                BTsearch.setEnabled(true);
                BTsearch.setClickable(true);
                listJain.addAll(rows);
                mAdapter.notifyDataSetChanged();
            }
        };
        // When offline, onPreExecute never runs, so the search button stays enabled and the
        // progress bar stays hidden.
        if (isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(),"Internet service is not available",Toast.LENGTH_LONG).show();
        }
    }

    public boolean isInternetAvailable() {
        // Returns false when there is no active network; otherwise the network must be both
        // connected and available.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnected()
                && conMgr.getActiveNetworkInfo().isAvailable();
    }


    @Override
    public void onBackPressed() {
        // Cancels a fetch still running instead of letting it finish into a closed screen.
        if (progressBar.getVisibility() == View.VISIBLE)
            waitForCompletion.cancel(true);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    /**
     * Inner adapter with no list of its own: the count and the rows come straight from listJain,
     * so changes show once notifyDataSetChanged is called.
     */
    public class AdapterJain extends BaseAdapter {

        TextView jaintitle,jaininfo,date;
        Context mContext;

        public AdapterJain(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return listJain.size();
        }

        @Override
        public Object getItem(int pos) {
            // getItem returns the position itself, not the model; the code here reads listJain
            // instead.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and a new one is inflated only when convertView is
            // null.
            if (convertView == null)
            {
                convertView = View.inflate(mContext, R.layout.item_list_jain, null);
            }

            // The views are looked up on every call and stored in adapter fields that the next
            // call overwrites.
            jaintitle=(TextView)convertView.findViewById(R.id.jaintitle);
            jaininfo=(TextView)convertView.findViewById(R.id.jaininfo);
            date=(TextView)convertView.findViewById(R.id.date);

            JainModel jainModel = listJain.get(pos);


            // Each field goes through Html.fromHtml, so tags in the server text render as
            // formatting and entities are decoded.
            jaintitle.setText(Html.fromHtml(jainModel.jaintitle));
            jaininfo.setText(Html.fromHtml(jainModel.jaininfo));
            date.setText(Html.fromHtml(jainModel.date));
            return convertView;
        }
    }
}
