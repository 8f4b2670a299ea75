package com.raldetor.jsv.BackgroundProcess;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldetor.jsv.R;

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
 * Posts a form to one ws_*.php script under R.string.SERVER_URL off the main thread, with the
 * progress bar shown meanwhile, and hands the JSON reply to onReply on the main thread. fields
 * are name, value, name, value...; a failed request or parse hands on an empty object.
 */
public abstract class ServiceTask extends AsyncTask<Void, Void, JsonObject> {

    private Context context;
    private ProgressBar progressBar;
    private String api;
    private String[] fields;

    public ServiceTask(Context context, ProgressBar progressBar, String api, String... fields) {
        this.context = context;
        this.progressBar = progressBar;
        this.api = api;
        this.fields = fields;
    }

    /**
     * Runs the request when a network is available, else only shows the same toast as the
     * other screens.
     */
    public void start() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable()) {
            execute();
        } else {
            Toast.makeText(context, "Internet service is not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected JsonObject doInBackground(Void... params) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(context.getResources().getString(R.string.SERVER_URL) + api);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            for (int i = 0; i + 1 < fields.length; i += 2) {
                nameValuePairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpClient.execute(httpPost);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String json = "", line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().equals("")) {
                    json += line;
                }
            }
            Log.i(api, "= " + json);
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            return new JsonObject();
        }
    }

    @Override
    protected void onPostExecute(JsonObject reply) {
        progressBar.setVisibility(View.GONE);
        onReply(reply);
    }

    protected abstract void onReply(JsonObject reply);

    /**
     * The objects of the reply's array named key, none when the reply has a status other than "1".
     */
    public static List<JsonObject> rows(JsonObject reply, String key) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (reply.has(key) && (!reply.has("status") || reply.get("status").getAsString().equals("1"))) {
            for (JsonElement element : reply.getAsJsonArray(key)) {
                rows.add(element.getAsJsonObject());
            }
        }
        return rows;
    }
}
