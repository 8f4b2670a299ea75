/*
 * Shows the detail of one event. The event id and title come from the launching intent, and a
 * notification launch takes its title from the "message" extra instead. onCreate reads the extras,
 * binds the views and starts getDetail, which posts the event id to the server in the background
 * and fills the views from the returned JSON. The share, image and like handlers are registered
 * right away, so they can be tapped before the data arrives. eventModel, imageExtension and
 * imageLoc are shared between the steps: the detail task sets the first two, and storeImage reads
 * them to name the saved picture. Back always opens the event list and finishes this screen.
 */
package com.raldetor.jsv;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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
import com.raldetor.jsv.ModelClass.EventModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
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

public class DispEventActivity extends AppCompatActivity {
    /**
     * btnshare shares the picture, btnshareText shares heading and description as text, and
     * btnlike sends a like for this event.
     */
    ImageButton btnBack, btnshare, btnshareText, btnlike;
    ProgressBar progressBar;
    /**
     * Sent as the "event_id" form field to both the detail and the like endpoints.
     */
    String event_id;
    /**
     * Absolute path of the picture that storeImage saved or found; the picture share attaches it
     * as a file URI.
     */
    String imageLoc = "";
    TextView TVheading, TVdescription, TVdate;
    ImageView imgDetailImage;
    /**
     * device_id goes to the like endpoint. imageExtension is filled in onPostExecute of the detail
     * task and becomes the suffix of the saved file name.
     */
    String device_id, isNtfc = "", ethumb,event_title,imageExtension = "";
    /**
     * Stays null until the detail task succeeds; the share and image handlers and onPostExecute
     * check it before use.
     */
    EventModel eventModel;
    TextView title1,txtlike;
    /**
     * Holds the detail task so that the back handlers can cancel it; sendLikeForEvent keeps its
     * own task in a local variable of the same name.
     */
    AsyncTask<Void, Void, Void> WaitForCompletion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disp_event);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        final TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

        // If the telephony id is null, the secure ANDROID_ID setting is used, so the like request
        // always carries some device identifier.
        device_id = tm.getDeviceId();
        if (device_id == null)
            device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The extras "event_id", "heading", "ethumb" and "isNtfc" are read from the launching
        // intent; ethumb is stored here but the views use the server's value instead.
        event_id  = getIntent().getStringExtra("event_id");
        event_title  = getIntent().getStringExtra("heading");
        ethumb      = getIntent().getStringExtra("ethumb");
        isNtfc      = getIntent().getStringExtra("isNtfc");
        //Notification Change
        if(getIntent().getStringExtra("isNtfc").equals("1"))
        {
            // For a notification launch ("isNtfc" is "1"), the title comes from the "message"
            // extra; event_id and isNtfc are re-read with the same values.
            event_id  = getIntent().getStringExtra("event_id");
            isNtfc = getIntent().getStringExtra("isNtfc");
            event_title = getIntent().getStringExtra("message");
        }
        System.out.println("event_id Id Cr: "+ event_id);

        // Must run before title1 is set below and before the detail task touches any view.
        initWidgets();

        // Titles longer than 25 characters are cut to their first 25 plus "...", so a 30-character
        // title shows as 28 characters; titles of 25 or fewer are shown whole.
        if (event_title.length() > 25) {

            title1.setText(event_title.substring(0,25) + "...");

        }else{
            title1.setText(event_title);
        }

        // Only starts the request and returns at once, so the click handlers below are registered
        // before any data is present.
        getDetail();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing back while the detail request is still running cancels it, so its
                // onPostExecute never runs for the closed screen; the progress bar is visible only
                // between onPreExecute and onPostExecute of getDetail.
                if(progressBar.getVisibility() == View.VISIBLE)
                {
                    WaitForCompletion.cancel(true);
                }
                // Back opens the event list explicitly instead of returning through the back
                // stack, then finishes this screen and slides it out.
                Intent intent = new Intent(getApplicationContext(),Event.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });

        btnshareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shares the text as it is shown: the heading as subject and the rendered
                // description as body.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                // Add data to the intent, the receiving app will decide
                // what to do with it.
                intent.putExtra(Intent.EXTRA_SUBJECT, TVheading.getText());//TextViewSubect

                intent.putExtra(Intent.EXTRA_TEXT,TVdescription.getText());//TextMessage

                intent.setType("text/*");

                startActivity(Intent.createChooser(intent, "Share Events"));
            }
        });

        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the picture as shown, then shares that file with the heading; nothing to
                // share until the detail has loaded.
                if (eventModel == null) return;
                // The bitmap has the view's current size, so the saved picture is what is on
                // screen, scaled as displayed, not the original download.
                Bitmap bm = Bitmap.createBitmap(imgDetailImage.getWidth(), imgDetailImage.getHeight(), Bitmap.Config.ARGB_8888);
                imgDetailImage.draw(new Canvas(bm));
                storeImage(bm);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, TVheading.getText());
                sharingIntent.putExtra(Intent.EXTRA_TEXT, TVheading.getText());
                // The attachment is the path storeImage just set in imageLoc.
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + imageLoc));
                sharingIntent.setType("image/*");
                startActivity(Intent.createChooser(sharingIntent, "Share Events"));
            }
        });

        btnlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap sends one request; the shown count rises only when the server answers
                // status "1".
                sendLikeForEvent();
            }
        });
        imgDetailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventModel == null) return;
                // The full image URL travels under the "description" key.
                Intent i = new Intent(getApplicationContext(),ImageDisplayActivity.class);
                i.putExtra("description",eventModel.getEthumb());
                startActivity(i);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here; every other key goes on to the default handling.
        if (keyCode == event.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button: while the detail load is in progress, back cancels it.
        if(progressBar.getVisibility() == View.VISIBLE)
        {
            WaitForCompletion.cancel(true);
        }
        // Mirrors the back button's handler, so the hardware key and the on-screen button behave
        // the same.
        Intent intent = new Intent(getApplicationContext(),Event.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }

    private void initWidgets() {

        // Binds every view field used by the handlers and the detail task.
        btnBack = (ImageButton) findViewById(R.id.BTback);
        btnlike = (ImageButton) findViewById(R.id.btnlike1);
        title1 = (TextView) findViewById(R.id.title);
        txtlike = (TextView) findViewById(R.id.txtlike);
        btnshare = (ImageButton) findViewById(R.id.btnshare);
        btnshareText = (ImageButton) findViewById(R.id.btnshare_text);

        imgDetailImage = (ImageView) findViewById(R.id.imgDetailImage);

        TVheading = (TextView) findViewById(R.id.heading);
        TVdescription = (TextView) findViewById(R.id.description);
        TVdate = (TextView) findViewById(R.id.date);
    }

    private void getDetail() {

        WaitForCompletion = new AsyncTask<Void, Void, Void>() {
            // Like count for the screen, with an empty value from the server turned into "0" so
            // the like handler can parse it as a number.
            String likeCnt = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The visible bar is the marker the back handlers use to tell that this task is
                // still running.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A new client is made for each request and shut down only after the response
                    // has been handled without an exception.
                    HttpClient client = new DefaultHttpClient();

                    String SERVER_URL = getResources().getString(R.string.SERVER_URL);
                    String URL = SERVER_URL + "ws_events_detail.php";

                    HttpPost post = new HttpPost(URL);

                    // Name-value pair of parameter to be send in request
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("event_id", event_id));

                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                    post.setEntity(entity);
                    HttpResponse res = client.execute(post);
                    Log.i("Event", "Response: " + res.toString());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent(), "UTF-8"));
                    String sResponse = "", s = "";

                    // Response lines are joined with no separator and lines that are blank after
                    // trimming are dropped, so the JSON text reaches the parser in one piece.
                    while ((s = reader.readLine()) != null) {
                        if (!s.trim().equals(""))
                            sResponse += s;
                    }
                    reader.close();
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(sResponse).getAsJsonObject();
                    Log.i("Event", "Response: " + jsonObject.toString());
                    // "status" is compared as text. Any value other than "1", or a missing
                    // "Detail" array, leaves eventModel null.
                    if (jsonObject.get("status").getAsString().equals("1")) {

                        if (jsonObject.has("Detail")) {

                            JsonArray jsonArray = jsonObject.getAsJsonArray("Detail");
                            if (jsonArray.size() > 0) {

                                // The loop walks from the last element to the first and overwrites
                                // eventModel each time, so element 0 decides what is shown; for
                                // three elements it builds indices 2, 1, 0 in turn.
                                for (int i = jsonArray.size() - 1; i >= 0; i--) {

                                    JsonObject object = jsonArray.get(i).getAsJsonObject();

                                        eventModel = new EventModel(
                                                object.get("event_id").getAsInt(),
                                                object.get("heading").getAsString(),
                                                object.get("description").getAsString(),
                                                object.get("city").getAsString(),
                                                object.get("edate").getAsString(),
                                                object.get("ethumb").getAsString(),
                                                object.get("like_cnt").getAsString()
                                        );
                                        // Read again from the same field as the model's like
                                        // count, because the empty-to-"0" rule applies only to
                                        // this copy.
                                        likeCnt = object.get("like_cnt").getAsString();
                                        likeCnt = (likeCnt.equals(""))? "0" : likeCnt;

                                }
                            }
                        }
                    }
                    client.getConnectionManager().shutdown();
                }
                catch (Exception e) {
                    // Any failure in the request or in parsing, including a missing JSON key, ends
                    // up here and leaves eventModel as it was.
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : "+e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progressBar.setVisibility(View.GONE);
                // eventModel is assigned only when status is "1" and Detail has at least one
                // element; otherwise it stays null and the screen is left as it is.
                if (eventModel == null) return;
                TVheading.setText(eventModel.getHeading());
                // The description and date are rendered as HTML, and LinkMovementMethod makes the
                // links in the description open when tapped.
                TVdescription.setText(Html.fromHtml(eventModel.getDescription()));
                TVdescription.setMovementMethod(LinkMovementMethod.getInstance());
                TVdate.setText(Html.fromHtml(eventModel.getDate()));
                txtlike.setText(likeCnt);
                // Glide loads the image into the view asynchronously; the picture share draws
                // whatever the view shows at the moment of the tap.
                Glide.with(getApplicationContext()).load(eventModel.getEthumb()).into(imgDetailImage);
                // imageExtension takes the text after the last dot of ethumb, e.g. "a/b/pic.jpg"
                // gives "jpg". With no dot, lastIndexOf returns -1 and the whole string is kept.
                if(!eventModel.getEthumb().equals("") && eventModel.getEthumb()!=null)
                {
                    imageExtension= eventModel.getEthumb().substring(eventModel.getEthumb().lastIndexOf('.') +1);
                }
                Log.e("imageExtension",  "imageExtension"+imageExtension);
            }
        };

        // Without a network the request never starts and eventModel stays null, so tapping the
        // image or share does nothing.
        if (isInternetAvailable()) {
            WaitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }

    }

    public void storeImage(Bitmap bm)
    {
        // Pictures go to a "Jai Jinendra/pictures" folder on external storage, and the folders are
        // created when they are missing.
        String storePath = Environment.getExternalStorageDirectory().toString();

        File pictureDirectory = new File(storePath, "Jai Jinendra" + File.separatorChar + "pictures");
        if (!pictureDirectory.exists()) {
            pictureDirectory.mkdirs();
        }
        // The file name is the event heading plus imageExtension, so it depends on
        // getDetail having finished; the share button calls this only once eventModel is set.
        File imageFile = new File(pictureDirectory,eventModel.getHeading()+"."+imageExtension);
        try {
            // An existing file with the same heading and extension is not rewritten; its path is
            // simply reused, so a later share of the same event sends the first saved picture.
            if (!imageFile.exists())
            {
                imageFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(imageFile);
                // The bitmap is always written as PNG whatever imageExtension says; PNG is
                // lossless, so the 90 quality value has no effect.
                bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();
                imageLoc = imageFile.getPath();
            }else
            {
                imageLoc = imageFile.getPath();
            }

        } catch (IOException e) {
            // If creating or writing the file fails, imageLoc keeps its previous value.
            e.printStackTrace();
        }


    }

    private void sendLikeForEvent() {
        // The local task shadows the field, so the back handlers never cancel a like request.
        AsyncTask<Void, Void, Void> WaitForCompletion = new AsyncTask<Void, Void, Void>() {
            int status = 0;

            @Override
            protected Void doInBackground(Void... params) {

                // Making HTTP Request
                try {

                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.SERVER_URL) + "ws_like_event.php");

                    System.out.println("Server URL: " + Global.SERVER_URL + "/ws_store_loc");

                    // Name-value pair of parameter to be send in request
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
                    nameValuePairs.add(new BasicNameValuePair("event_id", event_id));

                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                    httppost.setEntity(entity);
                    HttpResponse response = httpclient.execute(httppost);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String sResponse = "", s = "";

                    while ((s = reader.readLine()) != null) {
                        if (!s.trim().equals("")) {
                            sResponse += s;
                        }
                    }
                    reader.close();
                    System.out.println("RES: " + sResponse);
                    //JSON
                    JSONTokener tokener = new JSONTokener(sResponse);
                    // Unlike the detail request, this one is parsed with org.json. A missing
                    // "status" throws JSONException, and status then stays 0.
                    JSONObject finalResult = new JSONObject(tokener);
                    String theStatus = finalResult.getString("status");

                    if (theStatus.equals("1")) {
                        status = 1;
                    } else {
                        status = 0;
                    }
                    // The client is shut down only on the success path, after the status has been
                    // read.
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

                if (status == 1) {

                      System.out.println("Like Cnt: "+ txtlike.getText());
                    // Adds one to the count on screen, so "4" becomes "5"; the text is parsed as
                    // an integer, which the detail task's "0" default for an empty count relies
                    // on.
                    txtlike.setText("" +(Integer.parseInt(txtlike.getText().toString()) + 1));

                } //end if
            } //end onPostExecute
        };

        // Starts without the connectivity check that getDetail uses; a failed request only leaves
        // the count unchanged.
        WaitForCompletion.execute();

    }

    public boolean isInternetAvailable(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // Reports true only when there is an active network and it is both connected and
        // available; with no active network the first test stops the chain before the other two
        // run.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable();
    }
}
