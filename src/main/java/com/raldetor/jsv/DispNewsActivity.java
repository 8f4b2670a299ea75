/*
 * Shows the detail of one news item. onCreate reads the item's id from the launching intent and
 * binds the views, then getNews posts that id to the server on a background task and fills the
 * title, like count, HTML description and image from the JSON it gets back. The parsed item is
 * held in newsModel, which the image click reads to pass its thumbnail on to the next screen.
 * The like button posts the device id and news id to a second endpoint. When that reply has a
 * status of "1", the like count on screen goes up by one. An inner adapter renders resolved app
 * entries as a label and an icon.
 */
package com.raldetor.jsv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldetor.jsv.ModelClass.NewsModel;

import java.io.BufferedReader;
import java.io.IOException;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DispNewsActivity extends AppCompatActivity {
    /**
     * device_id is set once in onCreate and sent with every like. imageExtension holds the text
     * after the last dot of the thumbnail URL and is only logged.
     */
    String title, device_id, imageExtension;
    TextView txtTitle, txtNewsTitle, txtDescription, txtlike;
    ProgressBar progressBar;
    ImageButton BTback;
    ImageView imgDetailImage;
    ImageButton btnlike, btnshare, btnshareText;
    /**
     * The id sent to both web endpoints. It is set from the intent before either request runs.
     */
    String newsId = "";
    /**
     * Stays null until getNews's background task parses a detail record. onPostExecute returns
     * early while it is still null.
     */
    NewsModel newsModel;
    String NewsTitle = "";
    AppAdapter adapter = null;
    /**
     * Holds "1" when the screen is opened from a notification. In that case the id arrives under
     * the lower-case "newsId" key.
     */
    String isNtfc="";
    AsyncTask<Void, Void, Void> waitForCompletion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_news_activity);

        // The telephony device id is tried first. When it is null, the secure Android id is used
        // instead for the like request.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        device_id = tm.getDeviceId();
        if (device_id == null) {
            device_id = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        newsId = getIntent().getStringExtra("NewsId");
        isNtfc=getIntent().getStringExtra("isNtfc");
        NewsTitle = getIntent().getStringExtra("NewsTitle");
        // For notification launches, the id is read again from "newsId" (lower-case n) and
        // replaces the "NewsId" value read above. It is also stored in Global.NEWS_ID.
        if (getIntent().getStringExtra("isNtfc").equals("1")) {
            newsId = getIntent().getStringExtra("newsId");
            Global.NEWS_ID=newsId;
            isNtfc=getIntent().getStringExtra("isNtfc");
        }
        // initWidgets must run before getNews, because the task's onPreExecute shows progressBar
        // and its post step writes into the text views.
        initWidgets();
        getNews();
        BTback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible progress bar means the detail request is still running. In that case,
                // back cancels it before navigating.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    waitForCompletion.cancel(true);
                }
                // Returns to News, passing the item's id as a string under "id". It then finishes
                // this screen so it is not left on the back stack.
                Intent intent = new Intent(getApplicationContext(), News.class);
                intent.putExtra("id", newsId);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });
        btnshareText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shares the title and description as they are shown on screen, so the description
                // goes out as rendered text rather than raw HTML, through the system chooser.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, txtNewsTitle.getText());
                i.putExtra(android.content.Intent.EXTRA_TEXT, txtDescription.getText());
                i.setType("text/*");
                startActivity(Intent.createChooser(i, "Share News"));
            }
        });
        btnshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Offers the apps that take a text share, and sends title and description to the
                // one picked.
                final Intent i = new Intent(Intent.ACTION_SEND);
                i.putExtra(Intent.EXTRA_SUBJECT, txtNewsTitle.getText());
                i.putExtra(Intent.EXTRA_TEXT, txtDescription.getText());
                i.setType("text/plain");
                adapter = new AppAdapter(getPackageManager(), getPackageManager().queryIntentActivities(i, 0));
                new AlertDialog.Builder(DispNewsActivity.this).setTitle("Share News").setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityInfo activity = adapter.getItem(which).activityInfo;
                        i.setClassName(activity.packageName, activity.name);
                        startActivity(i);
                    }
                }).show();
            }
        });
        btnlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLikeForNews();
            }
        });
        imgDetailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the image screen, passing the thumbnail URL under the key "description";
                // nothing to open until the detail has loaded.
                if (newsModel == null) return;
                Intent intent = new Intent(getApplicationContext(), ImageDisplayActivity.class);
                intent.putExtra("description", newsModel.getNewsThumb());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here; every other key goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Same steps as the BTback click handler: cancel the load while it runs, then go back to
        // News with the item's id.
        if (progressBar.getVisibility() == View.VISIBLE) {
            waitForCompletion.cancel(true);
        }
        Intent intent = new Intent(getApplicationContext(), News.class);
        intent.putExtra("id", newsId);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    private void initWidgets() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Starts hidden. getNews shows it only while its request runs, and the back handlers read
        // its visibility to tell whether loading is still in progress.
        progressBar.setVisibility(View.GONE);

        BTback = (ImageButton) findViewById(R.id.BTback);
        btnlike = (ImageButton) findViewById(R.id.btnlike1);
        txtTitle = (TextView) findViewById(R.id.title);
        txtlike = (TextView) findViewById(R.id.txtlike);
        btnshare = (ImageButton) findViewById(R.id.btnshare);
        btnshareText = (ImageButton) findViewById(R.id.btnshare_text);
        txtNewsTitle = (TextView) findViewById(R.id.txtNewsTitle);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        imgDetailImage = (ImageView) findViewById(R.id.imgDetailImage);
    }

    private void getNews() {
        // The request runs off the UI thread in doInBackground, which writes newsModel and
        // likeCnt. onPostExecute then reads them on the UI thread.
        waitForCompletion = new AsyncTask<Void, Void, Void>() {
            // Starts empty and is replaced by "0" when the server sends an empty count.
            String likeCnt = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    String url = getResources().getString(R.string.SERVER_URL) + "ws_news_detail.php";
                    HttpPost httppost = new HttpPost(url);
                    System.out.println("NewsId: " + newsId);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("NewsId", newsId));
                    // The id goes out as a single UTF-8 url-encoded form field named "NewsId".
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpClient.execute(httppost);

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String line, json = "";

                    // Non-blank lines are joined with no separator, so the response's line breaks
                    // are dropped before parsing.
                    while ((line = bufferedReader.readLine()) != null)
                        if (!line.trim().equals("")) json += line;
                    bufferedReader.close();
                    Log.e("json=>", json);
                    JsonParser jp = new JsonParser();
                    JsonElement root = jp.parse(json);
                    JsonObject rootobj = root.getAsJsonObject();

                    // Only a "status" of "1" with a non-empty NewsDetail array yields a newsModel,
                    // and any other reply leaves it null. A missing field or malformed JSON throws
                    // into the catch below.
                    if (rootobj.get("status").getAsString().equals("1")) {
                        JsonArray contectJson = null;
                        if (rootobj.has("NewsDetail")) {
                            contectJson = rootobj.getAsJsonArray("NewsDetail");
                            if (contectJson.size() > 0) {

                                // Walks the array from last to first, and each pass overwrites
                                // newsModel and likeCnt, so element 0 is the one kept. For
                                // example, with three entries, indices 2, 1, 0 are parsed and
                                // index 0 wins.
                                for (int i = contectJson.size() - 1; i >= 0; i--) {
                                    JsonObject obj = contectJson.get(i).getAsJsonObject();
                                    newsModel = new NewsModel(obj.get("NewsId").getAsInt(),
                                            obj.get("NewsTitle").getAsString(),
                                            obj.get("NewsThumb").getAsString(),
                                            obj.get("newsDesc").getAsString(),
                                            obj.get("like_cnt").getAsString());
                                    likeCnt = obj.get("like_cnt").getAsString();
                                    // An empty count becomes "0", so the like handler has a number
                                    // to pass to Integer.parseInt on the displayed text.
                                    likeCnt = likeCnt.equals("") ? "0" : likeCnt;
                                }
                            }
                        }
                    }
                    httpClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    // writing exception to log
                    e.printStackTrace();
                    // Any failure (network, parse, missing field) is only logged. doInBackground
                    // still returns normally, and onPostExecute then finds newsModel null.
                    Log.i("Exception", "Http Response : " + e.getMessage());

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The bar is hidden before the early return below, so the back handlers navigate
                // without cancelling anything after a failed load.
                progressBar.setVisibility(View.GONE);

                // Nothing was loaded (request or parsing failed)
                if (newsModel == null) {
                    return;
                }

                //Setting News Title
                if (newsModel.getNewsTitle() == null || newsModel.getNewsTitle().equals("")) {
                    newsModel.setNewsTitle("");
                }
                // The header shows at most 20 characters plus "...". A 25-character title shows
                // its first 20, while txtNewsTitle always gets the full title.
                if (newsModel.getNewsTitle().length() > 20) {
                    txtTitle.setText(newsModel.getNewsTitle().substring(0, 20) + "...");
                } else {
                    txtTitle.setText(newsModel.getNewsTitle());
                }
                txtNewsTitle.setText(newsModel.getNewsTitle());
                txtlike.setText(likeCnt);

                //Setting News Description
                if (newsModel.getNewsDesc() == null || newsModel.getNewsDesc().equals("")) {
                    newsModel.setNewsDesc("");
                }
                // From API 24 (N), fromHtml takes a mode flag, and legacy mode is passed. Older
                // versions use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    txtDescription.setText(Html.fromHtml(newsModel.getNewsDesc(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    txtDescription.setText(Html.fromHtml(newsModel.getNewsDesc()));
                }
                if (newsModel.getNewsThumb() == null || newsModel.getNewsThumb().equals("")) {
                    newsModel.setNewsThumb("");
                }
                // Takes the text after the last '.', so ".../pic.jpg" gives "jpg". With no dot,
                // lastIndexOf returns -1 and the whole string is kept.
                imageExtension = newsModel.getNewsThumb().substring(newsModel.getNewsThumb().lastIndexOf('.') + 1);
                Log.e("imageExtension", "=" + imageExtension);
                // Glide loads the thumbnail URL into the detail image asynchronously, bound to the
                // application context.
                Glide.with(getApplicationContext())
                        .load(newsModel.getNewsThumb())
                        .into(imgDetailImage);
            }
        };

        // With no network reported, the task never runs, the bar stays hidden and newsModel stays
        // null. Only a toast is shown.
        if (isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }
    }

    private void sendLikeForNews() {
        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>() {
            // Starts at 0 and stays 0 when an IO or JSON error is caught.
            int status = 0;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.SERVER_URL) + "ws_send_like.php");
                    System.out.println("device_id" + device_id);
                    System.out.println("newsId: " + newsId);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
                    nameValuePairs.add(new BasicNameValuePair("news_id", newsId));
                    // No charset is passed here, unlike the detail request, which names UTF-8.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    System.out.println("nameValuePairs" + nameValuePairs);
                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String line, json = "";
                    while ((line = bufferedReader.readLine()) != null)
                        if (!line.trim().equals(""))
                            json += line;
                    bufferedReader.close();

                    System.out.println("RES: " + json);
                    JSONTokener jsonTokner = new JSONTokener(json);
                    JSONObject rootJson = new JSONObject(jsonTokner);
                    // getString throws JSONException when "status" is missing. The catch below
                    // then leaves status at 0.
                    if (rootJson.getString("status").equals("1")) {
                        status = 1;
                    } else {
                        status = 0;
                    }
                    httpclient.getConnectionManager().shutdown();
                } catch (IOException io) {
                    io.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // On success, the shown count is parsed and raised by one locally, not fetched
                // again, so "4" becomes "5".
                if (status == 1) {
                    System.out.println("Like Cnt: " + txtlike.getText());
                    txtlike.setText("" + (Integer.parseInt(txtlike.getText().toString()) + 1));
                }
            }
        };
        // Unlike getNews, this runs with no connectivity check and no progress bar.
        waitForCompletion.execute();
    }

    /**
     * True only when an active network exists and it reports both connected and available.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isConnected() &&
                connectivityManager.getActiveNetworkInfo().isAvailable();
    }

    /**
     * Lists ResolveInfo entries in R.layout.row rows. Each row's label and icon are loaded through
     * the PackageManager passed in.
     */
    class AppAdapter extends ArrayAdapter<ResolveInfo> {
        private PackageManager pm = null;

        AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
            super(DispNewsActivity.this, R.layout.row, apps);
            this.pm = pm;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // A recycled row is reused when offered, and a new one is inflated only when none is.
            // Binding always runs, so a reused row shows the current position's data.
            if (convertView == null) {
                convertView = newView(parent);
            }

            bindView(position, convertView);

            return (convertView);
        }

        private View newView(ViewGroup parent) {
            // Passing false uses the parent's layout params without attaching the row, because the
            // list attaches it itself.
            return (getLayoutInflater().inflate(R.layout.row, parent, false));
        }

        private void bindView(int position, View row) {
            TextView label = (TextView) row.findViewById(R.id.label);

            // The label and icon are loaded through pm on every bind, with nothing cached in the
            // adapter.
            label.setText(getItem(position).loadLabel(pm));

            ImageView icon = (ImageView) row.findViewById(R.id.icon);

            icon.setImageDrawable(getItem(position).loadIcon(pm));
        }
    }
}
