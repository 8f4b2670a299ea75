/*
 * Shows a list of named links fetched from the server. onCreate reads the screen title and other
 * extras from the launching intent, builds the widgets, then starts a background POST whose JSON
 * reply fills listLinks. AdapterLinks reads listLinks straight from the activity, so rows appear
 * only after onPostExecute calls notifyDataSetChanged on the main thread. The progress bar doubles
 * as a loading flag: while it is visible, both the back button and system back cancel the download
 * as they close this screen. Tapping a row's link text opens it through a VIEW intent.
 */
package com.raldetor.jsv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class UseFullLinks extends AppCompatActivity {

    /**
     * Scratch holder that both the parsing loop and getView overwrite, so after either runs it
     * points at whichever row was handled last, not at any fixed row.
     */
    LinksModel linksModel;
    ImageButton BTback;
    TextView title;

    ProgressBar progressBar;

    /**
     * Backing list for AdapterLinks; it is created empty in initWidgets and only appended to by
     * the download task, one entry per object in the reply's List array.
     */
    ArrayList<LinksModel> listLinks;
    AdapterLinks mAdapter;
    ListView listViewLinks;

    /**
     * Set to true in onStart; nothing in this class sets it back to false.
     */
    static boolean active = false;

    String title1;

    String isTarunSagarm;
    String cat_id, type;
    AsyncTask<Void, Void, Void> waitForCompletion;

    /**
     * Holds the most recently created instance of this activity, assigned in onCreate.
     */
    public static AppCompatActivity fa;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.links_activity);

        // Read before initWidgets because that method copies it into the title view; a missing
        // extra leaves title1 null and the title blank.
        title1 = getIntent().getStringExtra("title");
        fa = this;
        isTarunSagarm = getIntent().getStringExtra("isTarunSagarm");
        cat_id = getIntent().getStringExtra("cat_id");
        type = getIntent().getStringExtra("type");
        // Order matters: initWidgets creates listLinks, mAdapter and progressBar, which the
        // download task and the back listener both use.
        initWidgets();
        getLinks();

        BTback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible bar means the download is still running; in that case it is cancelled,
                // so it never finishes into the closed screen.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    waitForCompletion.cancel(true);
                }
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });
        listViewLinks.setItemsCanFocus(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    public void initWidgets() {

        title = (TextView) findViewById(R.id.title);
        title.setText(title1);

        // Progressbar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Starts hidden and becomes visible only in the task's onPreExecute, so its visibility
        // tells whether a download is in flight.
        progressBar.setVisibility(View.GONE);

        BTback = (ImageButton) findViewById(R.id.BTback);

        // List view adapter
        listLinks = new ArrayList<>();
        // The adapter takes no list of its own; it reads the outer activity's listLinks on every
        // call.
        mAdapter = new AdapterLinks(getApplicationContext());

        listViewLinks = (ListView) findViewById(R.id.listView);
        listViewLinks.setAdapter(mAdapter);
    }

    public void getLinks() {
        // onPreExecute shows the bar on the main thread, doInBackground downloads and parses into
        // the task's rows, and onPostExecute hides the bar and adds them to listLinks.
        waitForCompletion = new AsyncTask<Void, Void, Void>() {
            ArrayList<LinksModel> rows = new ArrayList<>();
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String result = "";
                    HttpClient httpclient = new DefaultHttpClient();
                    // The script name is appended directly to the SERVER_URL string resource, so
                    // that resource must end with its trailing slash; the POST carries no body.
                    String url = getResources().getString(R.string.SERVER_URL) + "ws_links_list.php"; // Useful Links
                    HttpPost httppost = new HttpPost(url);
                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

                    String line = null;
                    result = "";
                    // Non-blank lines are joined with no separator, dropping line breaks, which
                    // JSON tolerates between tokens.
                    while ((line = reader.readLine()) != null) {
                        // Ignore any blank lines
                        if (!line.trim().equals("")) {
                            result += line;
                        }
                    }
                    reader.close();

                    JsonElement je = new JsonParser().parse(result);
                    final JsonObject finalResult = je.getAsJsonObject();
                    Log.i("Activity", "Response : " + finalResult.toString());
                    Log.i("Activity", "Response: " + finalResult.get("status"));

                    // Rows are added only when status is the string "1" and a List array is
                    // present; any other reply leaves the list empty with no message shown.
                    if (finalResult.get("status").getAsString().equals("1")) {
                        if (finalResult.has("List")) {
                            JsonArray arrr = finalResult.getAsJsonArray("List");
                            Log.i("Links", "List: " + arrr.size());

                            if (arrr.size() > 0) {

                                // Each element must be an object with an integer id and string
                                // name and links; a missing field throws, and the catch keeps the
                                // rows added before it. Example: a List of three whose third lacks
                                // links yields two rows.
                                for (int i = 0; i < arrr.size(); i++) {
                                    JsonObject obj = arrr.get(i).getAsJsonObject();
                                    Log.e("Links", "Responce :" + obj.toString());
                                    linksModel = new LinksModel(obj.get("id").getAsInt(), obj.get("name").getAsString(), obj.get("links").getAsString());
                                    rows.add(linksModel);

                                    Log.i("Links", "List: " + rows);
                                }
                                Log.i("Links", "List: " + rows);
                            }
                        }
                    }
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    // Network and parse failures are only logged; onPostExecute still runs and
                    // shows whatever was parsed.
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void a) {
                // Runs even after a failure, so the bar is always hidden again and the adapter
                // re-reads listLinks's current size.
                progressBar.setVisibility(View.GONE);

                listLinks.addAll(rows);
                mAdapter.notifyDataSetChanged();
            }
        };
        // Without a connection the task never starts, so the bar stays hidden and the list stays
        // empty after the toast.
        if (isInternetAvailable())
            waitForCompletion.execute();
        else
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
    }

    //******************* check internet is available or not *********************************
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports both connected and available; with
        // none, the first check short-circuits to false before the later calls run.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the on-screen back button; super.onBackPressed is not called, so finish
        // does the closing.
        if (progressBar.getVisibility() == View.VISIBLE) {
            waitForCompletion.cancel(true);
        }
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    /**
     * One row: server id, display name and link text; getView renders name and links through
     * Html.fromHtml, so both may carry HTML markup.
     */
    public class LinksModel {
        int id;
        String name, links;

        public LinksModel(int i, String name1, String links1) {
            id = i;
            name = name1;
            links = links1;
        }
    }


    // **************** List view adapter class ****************

    public class AdapterLinks extends BaseAdapter {
        /**
         * Point at the views of the row bound last; every getView call overwrites them.
         */
        public TextView name, links;
        Context mContext;

        public AdapterLinks(Context c) {
            mContext = c;

        }

        @Override
        public int getCount() {
            return listLinks.size();
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position itself, not the LinksModel at that position.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            View v = convertView;

            // Recycled rows are reused, but with no holder attached the two views are looked up
            // again on every call.
            if (convertView == null) {
                v = View.inflate(mContext, R.layout.links_list_item, null);
            }
            name = (TextView) v.findViewById(R.id.name);
            links = (TextView) v.findViewById(R.id.links);

            linksModel = listLinks.get(pos);

            // The flags overload of fromHtml exists from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                name.setText(Html.fromHtml(linksModel.name, Html.FROM_HTML_MODE_LEGACY));
                links.setText(Html.fromHtml(linksModel.links, Html.FROM_HTML_MODE_LEGACY));
            } else {
                name.setText(Html.fromHtml(linksModel.name));
                links.setText(Html.fromHtml(linksModel.links));
            }
            links.setTextColor(Color.RED);
            // A new listener is set on every bind, replacing the one left from the row's previous
            // position, and it captures pos so it opens that row's link.
            links.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open the link of the row that was clicked, not the last bound one
                    LinksModel clicked = listLinks.get(pos);

                    if (!clicked.links.startsWith("http://") && !clicked.links.startsWith("https://"))
                        clicked.links = "http://" + clicked.links;

                    Uri uri = Uri.parse(clicked.links);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Uses the activity's own startActivity; if no installed app handles the URI,
                    // this throws ActivityNotFoundException.
                    startActivity(intent);
                }
            });
            return v;
        }
    }
}
