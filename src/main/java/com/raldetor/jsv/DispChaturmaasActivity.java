/*
 * Shows one chaturmaas record that the server returns for the id in the launching intent, and lets
 * the user like it, share it with its picture, or open the picture full screen. onCreate reads a
 * device identifier and the intent extras, binds the views, then starts the fetch task. That task
 * posts the id, parses the JSON into chaturmaasModel, fills the views and then starts
 * DownloadFile, which saves the picture to public storage and records its path in imageLoc. The
 * share button and the image click read that shared state, so they do nothing until the fetch has
 * run, and share attaches the picture only once the download has; the progress bar's visibility
 * marks a fetch still in flight.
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

public class DispChaturmaasActivity extends AppCompatActivity
{
    ProgressBar progressBar;
    ImageButton BTback, btnshare,btnlike;
    TextView txtNewsTitle,txtTitle,txtDescription,txtlike,txtlocation,txtdob,txtdodiksha,txtdodevlok;
    /**
     * Assigned only on the fetch task's background thread and read later on the UI thread; it
     * stays null until a record has been parsed.
     */
    ModelChaturmasView chaturmaasModel;
    ImageView imgDetailImage;
    /**
     * Sent as chaturmaas_id to the view service and as id to the like service.
     */
    String id,name="";
    String device_id,isNtfc = "";
    /**
     * imageExtension holds the extension taken from the image URL, and imageLoc holds the path of
     * the saved copy; imageLoc is written from DownloadFile's background thread.
     */
    String imageExtension,imageLoc ="";
    AsyncTask<Void, Void, Void> waitForCompletion;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_news);
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // When no device id is returned, the Secure ANDROID_ID value is used so the like request
        // always carries some identifier.
        device_id = tm.getDeviceId();
        if (device_id == null)
        {
            device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        // initWidgets has to run before getDetail, because the fetch task's onPreExecute uses
        // progressBar straight away.
        initWidgets();
        getDetail();
        BTback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A visible progress bar means the fetch is still running; in that case back
                // cancels it, so its results never reach the closed screen.
                if (progressBar.getVisibility() == View.VISIBLE)
                {
                    waitForCompletion.cancel(true);
                }
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });

        btnshare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (chaturmaasModel == null)
                    return;
                Log.e("ImagePath",""+imageLoc);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,txtTitle.getText());
                // The shared text is the name, description, location and date, separated by blank
                // lines.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,chaturmaasModel.getName()+"\n\n"+txtDescription.getText()+ "\n\n"
                        +txtlocation.getText()+"\n\n"+txtdob.getText());
                // imageLoc starts empty and is filled in by DownloadFile once the picture is
                // saved; until then the text is shared without it.
                if (!imageLoc.equals(""))
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + imageLoc));
                sharingIntent.setType("image/*");
                startActivity(Intent.createChooser(sharingIntent, "Share Chaturmaas"));
            }
        });
        btnlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLikeForChaturmaas();
            }
        });
        imgDetailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chaturmaasModel == null)
                    return;
                Intent intent = new Intent(getApplicationContext(), ImageDisplayActivity.class);
                // The full-screen viewer receives the image URL under the key "description".
                intent.putExtra("description", chaturmaasModel.getImage());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left,R.anim.anim_slide_out_right);
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key goes through the same path as the back button; other keys keep their
        // usual handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed()
    {
        if (progressBar.getVisibility() == View.VISIBLE)
        {
            waitForCompletion.cancel(true);
        }
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }
    private void initWidgets()
    {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        BTback = (ImageButton) findViewById(R.id.BTback);
        btnlike = (ImageButton) findViewById(R.id.btnlike1);
        // The like button and like count start hidden; no code in this class makes them visible
        // again.
        btnlike.setVisibility(View.GONE);
        txtTitle = (TextView) findViewById(R.id.title);
        txtlike = (TextView) findViewById(R.id.txtlike);
        txtlike.setVisibility(View.GONE);
        btnshare = (ImageButton) findViewById(R.id.btnshare);
        txtNewsTitle = (TextView) findViewById(R.id.name);
        txtDescription = (TextView) findViewById(R.id.description);
        imgDetailImage = (ImageView) findViewById(R.id.imgDetailImage);
        txtlocation = (TextView) findViewById(R.id.location);
        txtdob = (TextView) findViewById(R.id.dob);
        txtdodiksha = (TextView) findViewById(R.id.dodiksha);
        txtdodevlok = (TextView) findViewById(R.id.dodevlok);
    }

    private void getDetail()
    {
        waitForCompletion = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    HttpClient httpClient = new DefaultHttpClient();
                    // The endpoint is the SERVER_URL string resource with the script name
                    // appended.
                    String url = getResources().getString(R.string.SERVER_URL) + "ws_chaturmaas_view.php";
                    HttpPost httppost = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("chaturmaas_id", id));
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    httppost.setEntity(entity);
                    HttpResponse response = httpClient.execute(httppost);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "";
                    String line = null;
                    // Blank lines are dropped and the remaining lines are joined with no separator
                    // before parsing.
                    while ((line = reader.readLine()) != null)
                    {
                        if (!line.trim().equals(""))
                        {
                            json += line;
                        }
                    }
                    reader.close();
                    httpClient.getConnectionManager().shutdown();
                    Log.i("JSON", "= " + json);
                    // Any failure here, whether network, malformed JSON or a missing field, goes
                    // to the catch below, which leaves chaturmaasModel as it was.
                    JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
                    if (obj.has("ChaturmaasDetail"))
                    {
                        JsonArray jsonArray = obj.getAsJsonArray("ChaturmaasDetail");
                        if (jsonArray.size() > 0)
                        {
                            // The loop runs from the last element down to index 0 and overwrites
                            // the model each time, so the first element wins; with three entries
                            // it visits 2, 1, then 0.
                            for (int index = jsonArray.size() - 1; index >= 0; index--)
                            {
                                JsonObject object = jsonArray.get(index).getAsJsonObject();
                                // The description field is read under the key "discription", as
                                // the response names it.
                                chaturmaasModel = new ModelChaturmasView(
                                        object.get("chaturmaas_id").getAsInt(),
                                        object.get("name").getAsString(),
                                        object.get("image").getAsString(),
                                        object.get("discription").getAsString(),
                                        object.get("location").getAsString(),
                                        object.get("date").getAsString(),
                                        object.get("year").getAsString());
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // Hiding the bar here also returns back handling to a plain finish.
                progressBar.setVisibility(View.GONE);
                // nothing was loaded (request failed or no details returned)
                if (chaturmaasModel == null)
                    return;
                if(chaturmaasModel.getName().equals("") || chaturmaasModel.getName() == null)
                    chaturmaasModel.setName("");
                // Names longer than 15 characters are cut and the year is appended; a 20-character
                // name shows its first 15 characters, "...", then the year. Shorter names show
                // unchanged, without the year.
                if(chaturmaasModel.getName().length() > 15)
                    txtTitle.setText(chaturmaasModel.getName().substring(0,15)+"..."+chaturmaasModel.getYear());
                else
                    txtTitle.setText(chaturmaasModel.getName());
                txtNewsTitle.setText(chaturmaasModel.getName());
                if(chaturmaasModel.getDiscription().equals("") || chaturmaasModel.getDiscription() == null)
                    chaturmaasModel.setDiscription("");
                // From API 24 the two-argument fromHtml with legacy mode is used; older releases
                // only offer the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    txtDescription.setText(Html.fromHtml(chaturmaasModel.getDiscription(), Html.FROM_HTML_MODE_LEGACY));
                }
                else
                {
                    txtDescription.setText(Html.fromHtml(chaturmaasModel.getDiscription()));
                }
                // An empty location hides the row, but its text is still set just after.
                if(chaturmaasModel.getLocation().equals("") || chaturmaasModel.getLocation() == null)
                    txtlocation.setVisibility(View.GONE);
                txtlocation.setText("Location(City) : "+chaturmaasModel.getLocation());
                if(chaturmaasModel.getImage().equals("") || chaturmaasModel.getImage() == null)
                    chaturmaasModel.setImage("");
                // The extension is everything after the last dot; for ".../photo.jpg" that is
                // "jpg". With no dot, lastIndexOf gives -1, so the whole URL is kept.
                imageExtension = chaturmaasModel.getImage().substring(chaturmaasModel.getImage().lastIndexOf('.' ) + 1);
                Log.e("imageExtension","imageExtension"+imageExtension);
                // Glide shows the picture straight from the URL, independently of the local copy
                // saved below.
                Glide.with(getApplicationContext()).load(chaturmaasModel.getImage()).into(imgDetailImage);
                // Keep a local copy of the image so it can be attached when sharing
                new DownloadFile().execute(chaturmaasModel.getImage(),chaturmaasModel.getName()+ "." +imageExtension,"picture");
            }
        };
        // When offline, only a toast is shown and the task never runs, so chaturmaasModel stays
        // null.
        if (isInternetAvailable())
        {
            waitForCompletion.execute();
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }
    }

    private void sendLikeForChaturmaas()
    {
        AsyncTask<Void, Void, Void> waitForCompletion = new AsyncTask<Void, Void, Void>()
        {
            // Stays 0 unless the response's status field is exactly "1".
            int status = 0;

            @Override
            protected Void doInBackground(Void... params) {
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.SERVER_URL) + "ws_chaturmaas_like.php");
                    System.out.println("device_id" + device_id);
                    System.out.println("id: " + id);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
                    nameValuePairs.add(new BasicNameValuePair("id", id));

                    // No charset is given here, unlike the fetch request, which encodes its form
                    // as UTF-8.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                    System.out.println("nameValuePairs" + nameValuePairs);
                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "";
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    reader.close();
                    httpclient.getConnectionManager().shutdown();
                    System.out.println("RES: " + json);
                    JSONTokener tokener = new JSONTokener(json);
                    JSONObject jobj_HttpResponse = new JSONObject(tokener);
                    String jobj_status = jobj_HttpResponse.getString("status");
                    if (jobj_status.equals("1")) {
                        status = 1;
                    } else {
                        status = 0;
                    }
                } catch (IOException io) {
                    io.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (status == 1) {
                    // The displayed count is parsed and incremented, so "12" becomes "13".
                    txtlike.setText("" + (Integer.parseInt(txtlike.getText().toString()) + 1));
                }
            }
        };
        // Unlike getDetail, this request runs without a connectivity check.
        waitForCompletion.execute();
    }
    public boolean isInternetAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts as online only when the active network exists and reports itself both connected
        // and available.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable())
            return true;
        else
            return false;
    }
    /**
     * Takes the image URL and the target file name as its parameters; the third argument passed by
     * the caller is not read.
     */
    private class DownloadFile extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings)
        {
            String fileUrl = strings[0];
            String fileName = strings[1];
            // Files go under the public Music directory, in the subfolder JSV/pictures.
            String extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString();
            File folder = new File(extStorageDirectory, "JSV" + File.separatorChar + "pictures");

            if (!folder.exists())
            {
                folder.mkdirs();
            }
            File file = new File(folder, fileName);
            try
            {
                // The file name comes from the record name, so a name that resolves outside the
                // folder (for example, one containing "../") is rejected, and imageLoc is left
                // unchanged.
                if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
                {
                    return null;
                }
                // An existing file with the same name is reused without downloading again.
                if (!file.exists())
                {
                    file.createNewFile();
                    FileDownloader.downloadFile(fileUrl, file);
                    // imageLoc is set only once the download has written the file.
                    imageLoc = file.getPath();
                    Log.d("JSV","0=>"+imageLoc);
                }
                else
                {
                    imageLoc = file.getPath();
                    Log.d("ImagePath","00=>"+imageLoc);
                }

            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A failed download leaves no file behind, so the picture is fetched again next time.
                file.delete();
            }

            return null;
        }
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
        }
    }

}
