/*
 * Shows one chaturmaas record fetched from a web service, and lets the user share it, open its
 * picture full screen, or send a like. onCreate reads the record id from the launching intent and
 * binds the views. It then starts a background POST whose result fills a shared model field, and
 * the screen's labels and image are filled from that model on the UI thread. After the details
 * load, a second background task saves the picture under the public music directory and records
 * its path in imageLoc, which the share button then attaches. The progress bar's visibility tells
 * the back handlers whether the details request is still running and must be cancelled.
 */
package com.raldetor.jsv;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldetor.jsv.ModelClass.ModelChaturmasView;

import java.io.BufferedReader;
import java.io.File;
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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DispFacilityChaturmaasActivity extends AppCompatActivity {
    TextView txtTitle, txtNewsTitle, txtDescription, txtlike, txtlocation, txtdob, txtdodevlok, txtdodiksha;
    /**
     * Null until the details request parses at least one entry; the share and image click handlers
     * return early while it is null.
     */
    ModelChaturmasView chaturmaasModel;
    ProgressBar progressBar;
    ImageButton  BTback, btnlike, btnshare;
    String id;
    String name = "";
    /**
     * Empty until DownloadFile finds or writes the picture file; it is written from that task's
     * background thread.
     */
    String imageLoc = "";
    String isNtfc = "";
    ImageView imgDetailImage;

    String device_id, imageExtension;
    /**
     * Kept as a field so both back handlers can cancel the details request.
     */
    AsyncTask<Void, Void, Void> waitForCompletion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.disp_news);

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Falls back to Settings.Secure.ANDROID_ID when the telephony id is null; the chosen value
        // is sent with likes.
        device_id = tm.getDeviceId();
        if (device_id == null) {
            device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Both extras are read before getDetail runs, because the background request posts id as
        // chaturmaas_id.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        initWidgets();
        getDetail();

        BTback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the details request is still running, back cancels it before closing this
                // screen. onBackPressed does the same.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    waitForCompletion.cancel(true);
                }

                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });

        btnshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (chaturmaasModel == null)
                    return;
                Log.e("ImagePath", "" + imageLoc);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, txtTitle.getText());
                // Builds the shared text from the model name and the description, location and
                // date labels as currently shown, with a blank line between each part.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, chaturmaasModel.getName() + "\n\n" + txtDescription.getText() + "\n\n" + txtlocation.getText() + "\n\n" + txtdob.getText());
                // The picture is attached only after the download task has set a path; until then
                // the chooser gets the text alone.
                if (!imageLoc.equals(""))
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + imageLoc));
                sharingIntent.setType("image/*");
                startActivity(Intent.createChooser(sharingIntent, "Share Chaturmaas"));

            }
        });

        btnlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLikeForChaturmaas();
            }
        });

        imgDetailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chaturmaasModel == null)
                    return;
                Intent image = new Intent(getApplicationContext(), ImageDisplayActivity.class);
                // Passes the image URL, not a description, under the "description" key that
                // ImageDisplayActivity reads.
                image.putExtra("description", chaturmaasModel.getImage());
                startActivity(image);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through onBackPressed, so it cancels and animates the same
        // way the on-screen back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            waitForCompletion.cancel(true);
        }

        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    private void initWidgets() {
        progressBar = findViewById(R.id.progressBar);
        // Hidden at start, so a back press before the request begins will not touch the task.
        progressBar.setVisibility(View.GONE);

        BTback = findViewById(R.id.BTback);

        btnlike = findViewById(R.id.btnlike1);
        // The like button and like count start hidden, and nothing in this class shows them again.
        btnlike.setVisibility(View.GONE);

        txtTitle = findViewById(R.id.title);
        txtlike = findViewById(R.id.txtlike);
        txtlike.setVisibility(View.GONE);

        btnshare = findViewById(R.id.btnshare);
        txtNewsTitle = findViewById(R.id.name);
        txtDescription = findViewById(R.id.description);
        imgDetailImage = findViewById(R.id.imgDetailImage);
        txtlocation = findViewById(R.id.location);
        txtdob = findViewById(R.id.dob);
        txtdodiksha = findViewById(R.id.dodiksha);
        txtdodevlok = findViewById(R.id.dodevlok);
    }

    //get chaturmaas details from service
    private void getDetail() {
        // onPreExecute, doInBackground and onPostExecute run in that order; only onPostExecute
        // touches the detail views.
        waitForCompletion = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Showing the bar here is what marks the request as running for the back handlers.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    String url = getResources().getString(R.string.SERVER_URL) + "ws_facility_chaturmaas_view.php";
                    HttpPost httppost = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("chaturmaas_id", id));
                    // The id is sent as a UTF-8 url-encoded form field named chaturmaas_id.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    httppost.setEntity(entity);
                    HttpResponse response = httpClient.execute(httppost);
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "", line;
                    // Non-blank lines are joined with no separator, so the JSON must not rely on
                    // line breaks inside its string values.
                    while ((line = rd.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    rd.close();
                    httpClient.getConnectionManager().shutdown();
                    Log.i("JSON", "= " + json);
                    // A body that is not a JSON object throws here; the catch below logs it and
                    // the model stays null.
                    JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                    if (jsonObject.has("ChaturmaasDetail")) {
                        JsonArray jsonArray = jsonObject.getAsJsonArray("ChaturmaasDetail");
                        if (jsonArray.size() > 0) {
                            // The loop walks from the last entry down to index 0 and overwrites
                            // the model each time, so the model ends up built from the first
                            // entry; with three entries it visits 2, 1, 0 and keeps entry 0.
                            for (int i = jsonArray.size() - 1; i >= 0; i--) {
                                JsonObject obj = jsonArray.get(i).getAsJsonObject();
                                // A missing key makes get return null and the call throws, which
                                // the catch below logs.
                                chaturmaasModel = new ModelChaturmasView(
                                        obj.get("chaturmaas_id").getAsInt(),
                                        obj.get("name").getAsString(),
                                        obj.get("image").getAsString(),
                                        obj.get("discription").getAsString(),
                                        obj.get("location").getAsString(),
                                        obj.get("date").getAsString(),
                                        obj.get("year").getAsString());
                            }
                            return null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                progressBar.setVisibility(View.GONE);
                // nothing was loaded (request failed or no details returned)
                if (chaturmaasModel == null)
                    return;
                // Null or empty names are both normalised to "", so the length and substring calls
                // below cannot fail on null.
                if (chaturmaasModel.getName() == null || chaturmaasModel.getName().equals(""))
                    chaturmaasModel.setName("");
                // Names longer than 15 characters are cut to their first 15 characters plus "..."
                // and the year; "ABCDEFGHIJKLMNOPQ" becomes "ABCDEFGHIJKLMNO..." followed by the
                // year, while shorter names are shown whole.
                if (chaturmaasModel.getName().length() > 15) {
                    txtTitle.setText(chaturmaasModel.getName().substring(0, 15) + "..." + chaturmaasModel.getYear());
                } else {
                    txtTitle.setText(chaturmaasModel.getName());
                }
                txtNewsTitle.setText(chaturmaasModel.getName());
                if (chaturmaasModel.getDiscription() == null || chaturmaasModel.getDiscription().equals(""))
                    chaturmaasModel.setDiscription("");
                // From Android N on, fromHtml takes a mode flag; older versions use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    txtDescription.setText(Html.fromHtml(chaturmaasModel.getDiscription(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    txtDescription.setText(Html.fromHtml(chaturmaasModel.getDiscription()));
                }

                if (chaturmaasModel.getLocation() == null
                        || chaturmaasModel.getLocation().equals(""))
                    txtlocation.setVisibility(View.GONE);
                // The label text is set even when the view has just been hidden.
                txtlocation.setText("Location(City) : " + chaturmaasModel.getLocation());

                if (chaturmaasModel.getImage() == null || chaturmaasModel.getImage().equals(""))
                    chaturmaasModel.setImage("");
                // Takes everything after the last dot; "img/a.b.png" gives "png", and a name with
                // no dot gives the whole string, since lastIndexOf returns -1 and the substring
                // starts at 0.
                imageExtension = chaturmaasModel.getImage().substring(chaturmaasModel.getImage().lastIndexOf('.') + 1);
                Log.e("imageExtension", "imageExtension" + imageExtension);

                Glide.with(getApplicationContext())
                        .load(chaturmaasModel.getImage())
                        .into(imgDetailImage);

                // The saved file is named after the record name plus the extension; only the first
                // two arguments are read by DownloadFile.
                new DownloadFile().execute(chaturmaasModel.getImage(), (chaturmaasModel.getName() + "." + imageExtension), "picture");
            }
        };

        // With no connection the task never runs, so the progress bar stays hidden and the back
        // handlers do not cancel it.
        if (isInternetAvailable())
            waitForCompletion.execute();
        else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }
    }

    private class DownloadFile extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // strings[0] is the picture URL and strings[1] the file name built in onPostExecute.
            String fileUrl = strings[0];
            String fileName = strings[1];

            String extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString();
            // Pictures go into a JSV/pictures folder under the public music directory, and the
            // folder is created on first use.
            File folder = new File(extStorageDirectory, "JSV" + File.separatorChar + "pictures");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, fileName);

            try {
                // The canonical path must stay inside the folder; a file name whose separators or
                // ".." resolve elsewhere ends the task without writing anything or setting
                // imageLoc.
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    return null;
                }
                // An existing file with the same name is reused and never downloaded again.
                // imageLoc is set on both branches, because the share button attaches that path;
                // for a new file only once the download has written it.
                if (!file.exists()) {
                    file.createNewFile();
                    FileDownloader.downloadFile(fileUrl, file);
                    imageLoc = file.getPath();
                    Log.d("JSV", "0=>" + imageLoc);
                } else {
                    imageLoc = file.getPath();
                    Log.d("ImagePath", "00=>" + imageLoc);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A failed download leaves no file behind, so the picture is fetched again next time.
                file.delete();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    private void sendLikeForChaturmaas()
    {
        // This local task shadows the field, so the back handlers cannot cancel a like request.
        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>()
        {
            int status = 0;
            protected Void doInBackground(Void... voids)
            {
                try
                {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.SERVER_URL)+"ws_chaturmaas_like.php");
                    System.out.println("device_id" +device_id);
                    System.out.println("id: " +id);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The like is keyed by the device id chosen in onCreate and the record id from
                    // the intent.
                    nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
                    nameValuePairs.add(new BasicNameValuePair("id", id));
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                    System.out.println("nameValuePairs" +nameValuePairs);
                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "", line;
                    while ((line = rd.readLine()) != null)
                    {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    rd.close();
                    httpclient.getConnectionManager().shutdown();
                    System.out.println("RES: " +json);
                    JSONTokener tokener = new JSONTokener(json);
                    JSONObject object = new JSONObject(tokener);
                    // Only the string "1" in the status field counts as success; any other value,
                    // or an IO or JSON failure, leaves status at 0.
                    if(object.getString("status").equals("1"))
                        status = 1;
                    else
                        status = 0;
                }
                catch (IOException ie) {
                    ie.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                if(status == 1) {

                    // On success the shown count is parsed as an integer and raised by one
                    // locally; the server's new count is not read.
                    txtlike.setText("" + (Integer.parseInt(txtlike.getText().toString()) + 1));
                }
            }
        };

        waitForCompletion.execute();
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
        // Reports a connection only when there is an active network that is both connected and
        // available; with no active network it returns false.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable();
    }
}
