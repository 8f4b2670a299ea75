/*
 * Shows a searchable list of events fetched from ws_events_list.php and opens one when it is
 * tapped. getEvent runs a background task that posts the optional search term and parses the
 * "List" array into EventModel rows collected on the task. It then appends them to listEvent on
 * the main thread, and the inner AdapterEvent redraws from listEvent. waitForCompletion holds the
 * task from the latest getEvent call, so search and back can cancel a load that is still running;
 * a visible progressBar is the sign that one is. Tapping a row passes its id, heading and
 * thumbnail to DispEventActivity and closes this list.
 */
package com.raldetor.jsv;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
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

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldetor.jsv.ModelClass.EventModel;

import de.hdodenhof.circleimageview.CircleImageView;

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

/**
 * Deprecation warnings are silenced for the Apache HTTP client classes and the one-argument
 * Html.fromHtml used in the adapter.
 */
@SuppressWarnings("deprecation")
public class Event extends AppCompatActivity {

    /**
     * Shared scratch field: the parser, the adapter and the click handler each assign it before
     * reading it, so it carries nothing from one use to the next.
     */
    EventModel eventModel;
    /**
     * Backing list for AdapterEvent. It is changed only on the main thread, and each change must
     * be followed by notifyDataSetChanged.
     */
    ArrayList<EventModel> listEvent;
    ListView listViewEvent;
    ProgressBar progressBar;
    AdapterEvent mAdapter;
    /**
     * Set to this instance in onCreate, so the current list screen can be reached statically; this
     * class does not clear it.
     */
    public static AppCompatActivity fa;
    EditText ETsearch;
    ImageButton BTsearch, BTback;
    /**
     * An empty value means no filter. The background task reads this field, so it must be set
     * before getEvent starts a new load.
     */
    String search = "";
    /**
     * Holds the task from the latest getEvent call so search and back can cancel it. It is stored
     * even when, for lack of a network, it was never executed.
     */
    AsyncTask<Void, Void, Void> waitForCompletion;

    /**
     * Set true in onStart; this class never sets it back to false.
     */
    static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_activity);
        // The keyboard stays hidden on entry even though the search field is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        fa = this;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        initWidgets();

        // initWidgets must come first: execute() runs onPreExecute at once, and onPostExecute
        // fills listEvent and notifies mAdapter, both created there.
        getEvent();

        BTsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sends no search field, so clearing the box and searching reloads the
                // full list.
                search = ETsearch.getText().toString();
                // A load still running is cancelled and the results are cleared before the new
                // search, because getEvent only appends to listEvent.
                if (waitForCompletion != null) waitForCompletion.cancel(true);
                listEvent.clear();
                mAdapter.notifyDataSetChanged();
                getEvent();
            }
        });

        BTback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a load is still running it is cancelled, so the task cannot touch this
                // screen after it is gone.
                if(progressBar.getVisibility() == View.VISIBLE){
                    // The spinner is visible only between a task's onPreExecute and onPostExecute,
                    // so when it shows, waitForCompletion is a started task. cancel(true)
                    // interrupts the request, and under AsyncTask rules onPostExecute is then
                    // skipped.
                    waitForCompletion.cancel(true);
                }
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_left);
            }
        });

        listViewEvent.setItemsCanFocus(false);
        listViewEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // pos indexes listEvent directly because getItem returns only the position. Extras
                // are built by string concatenation, so an event_id of 42 arrives as "42" and a
                // null heading as "null". isNtfc is always "0" from this screen.
                eventModel = listEvent.get(pos);
                Intent intent = new Intent(getApplicationContext(),DispEventActivity.class);
                intent.putExtra("event_id",""+eventModel.getEvent_id());
                intent.putExtra("isNtfc","0");
                intent.putExtra("heading","" + eventModel.getHeading());
                intent.putExtra("ethumb","" + eventModel.getEthumb());
                startActivity(intent);
                // The list is finished, so leaving the detail screen does not return to it.
                finish();
                overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to onBackPressed and consumed, so it follows the same
        // cancel-and-finish path.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed already finishes the activity. A load still running is then
        // cancelled.
        super.onBackPressed();
        if(progressBar.getVisibility() == View.VISIBLE){
            waitForCompletion.cancel(true);
        }
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_left);
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    private void initWidgets() {
        BTsearch = (ImageButton)findViewById(R.id.BTsearch);
        ETsearch = (EditText)findViewById(R.id.ETsearch);
        BTback = (ImageButton)findViewById(R.id.BTback);
        // The list exists before the adapter is attached, because the adapter reads it for every
        // count and row.
        listEvent = new ArrayList<>();
        mAdapter = new AdapterEvent(getApplicationContext());
        listViewEvent = (ListView) findViewById(R.id.listViewEvent);
        listViewEvent.setAdapter(mAdapter);
    }

    private void getEvent() {
        // Each call builds a new task and replaces waitForCompletion. Fetched rows are appended,
        // so a caller that wants a fresh list clears listEvent first, as the search handler does.
        waitForCompletion = new AsyncTask<Void, Void, Void>() {
            // Per-task buffer filled off the main thread. Because it belongs to this task, an
            // older task cannot add to a newer task's rows.
            List<EventModel> rows = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Create a new HttpClient and Post Header
                    HttpClient httpClient = new DefaultHttpClient();
                    String url = getResources().getString(R.string.SERVER_URL) + "ws_events_list.php";
                    HttpPost httpPost = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    // With no search term the form body is empty and the server gets no search
                    // field.
                    if(!search.equals("")){
                        nameValuePairs.add(new BasicNameValuePair("search",search));
                    }

                    // Encoded as UTF-8 like the other requests, so non-ASCII search text reaches
                    // the server intact.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    Log.e("nameValuePairs","=>" + nameValuePairs.toString());
                    httpPost.setEntity(entity);

                    HttpResponse response = httpClient.execute(httpPost);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), HTTP.UTF_8));

                    // Non-blank lines are joined without separators before parsing, as in the
                    // other screens' requests.
                    String json = "", line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals(""))
                            json += line;
                    }
                    reader.close();
                    JsonObject finalResult = new JsonParser().parse(json).getAsJsonObject();
                    // Rows are taken only when status is "1" and a "List" array is present.
                    // Otherwise nothing is added and the list stays as it was, which is empty
                    // after a search.
                    if (finalResult.get("status").getAsString().equals("1") && finalResult.has("List")) {
                        JsonArray arr = finalResult.getAsJsonArray("List");
                        Log.i("Event","=: " + arr.size());
                        if(arr.size() > 0 ) {
                            for (int i = 0; i < arr.size(); i++) {
                                JsonObject obj = arr.get(i).getAsJsonObject();

                                // Every field must be present and a JSON primitive, or the entry
                                // throws and ends the loop. Earlier rows stay in rows and are
                                // still shown: if the third entry lacks city, the first two
                                // appear.
                                eventModel = new EventModel(obj.get("event_id").getAsInt(), obj.get("heading").getAsString()
                                ,obj.get("description").getAsString(), obj.get("edate").getAsString(),
                                        obj.get("ethumb").getAsString(),obj.get("city").getAsString());
                                // Collected in the task's own list; listEvent only changes on
                                // the main thread in onPostExecute.
                                rows.add(eventModel);

                            }
                        }
                    }
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Exception","Http Response : " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // This runs only for tasks that were not cancelled, so a superseded search never
                // appends its rows to the new results.
                progressBar.setVisibility(View.GONE);
                listEvent.addAll(rows);
                mAdapter.notifyDataSetChanged();
            }
        };
        // When offline the task is built and stored but not executed, so the spinner stays hidden
        // and back does not try to cancel it.
        if(isInternetAvailable() == true){
            waitForCompletion.execute();
        }else{
            Toast.makeText(getApplicationContext(), "Internet service is not available" ,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when an active network exists and reports both connected and available; a
     * null network gives false.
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

    /**
     * Inner adapter that reads listEvent of the enclosing activity directly. Its count and rows
     * follow that list, so it needs notifyDataSetChanged after each change.
     */
    public class AdapterEvent extends BaseAdapter {

        Context mContext;
        public AdapterEvent(Context c) {
            mContext = c;
        }

        class ViewHolder {
            public TextView heading,description,date,createdby;
            public CircleImageView ethumb;
        }

        @Override
        public int getCount() {
            return listEvent.size();
        }
        @Override
        public Object getItem(int pos) {
            // Returns the position, not the model, so callers look rows up in listEvent
            // themselves.
            return pos;
        }
        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Recycled views are reused. A fresh ViewHolder is filled on each call and not
            // attached to the view, so the findViewById lookups run for every row bind.
            if (convertView == null) {
                convertView = View.inflate(mContext,R.layout.item_event, null);
            }
            ViewHolder holder = new ViewHolder();
            holder.heading = (TextView) convertView.findViewById(R.id.heading);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.createdby = (TextView) convertView.findViewById(R.id.createdby);
            holder.ethumb = (CircleImageView)convertView.findViewById(R.id.ethumb);

            // Writes the activity's shared eventModel field. The click handler sets it again from
            // listEvent before using it.
            eventModel = listEvent.get(pos);

            // Headings longer than 20 characters are cut and marked. "Annual Science Exhibition"
            // (25 characters) shows as "Annual Science Exhib...", while a heading of exactly 20
            // characters is shown whole.
            if(eventModel.getHeading().length() > 20){
                holder.heading.setText(eventModel.getHeading().substring(0,20)+"...");
            }else{
                holder.heading.setText(eventModel.getHeading());
            }
            if(eventModel.getDescription() != null && !eventModel.getDescription().equals("")){

                // The cut counts raw markup, not visible text. "<b>Fair</b> on Sunday" is 21
                // characters, so it becomes "<b>Fair</b> on Sunda..." and renders as a bold "Fair"
                // followed by " on Sunda...".
                if(eventModel.getDescription().length() > 20){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                        // we are using this flag to give a consistent behaviour
                        holder.description.setText(Html.fromHtml(eventModel.getDescription().substring(0,20)+"...", Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.description.setText(Html.fromHtml(eventModel.getDescription().substring(0,20)+"..."));
                    }
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
                        // we are using this flag to give a consistent behaviour
                        holder.description.setText(Html.fromHtml(eventModel.getDescription(), Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        holder.description.setText(Html.fromHtml(eventModel.getDescription()));
                    }
                }
            }else{
                // The text is cleared explicitly because a recycled row view would otherwise keep
                // the previous row's description.
                holder.description.setText("");
            }
            holder.date.setText( eventModel.getDate() );
            holder.createdby.setText(eventModel.getCreatedby());

            // Glide loads the thumbnail into the circle image. Binding a new load to the same view
            // replaces the earlier one, so recycled rows show their own picture.
            Glide.with(getApplicationContext()).load(listEvent.get(pos).getEthumb()).
                    into(holder.ethumb);
            return convertView;
        }
    }
}
