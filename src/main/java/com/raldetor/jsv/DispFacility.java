/*
 * Shows the stored details of one facility, looked up by the id passed in the launching intent,
 * and lets the user send the device's current coordinates to the server when the facility has no
 * location recorded. onCreate reads the intent extras, resolves a device identifier, checks
 * location permission and GPS settings, binds the views, then getAllData fetches the record on a
 * background thread and fills the labels on the UI thread. When the record's is_location value is
 * "0", a blinking tooltip and a button are shown; pressing the button reads coordinates and
 * DataSave posts them, showing the server's message on success. A visible progress bar marks a
 * request in flight, and back navigation reads it to decide how to leave.
 */
package com.raldetor.jsv;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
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
import org.json.JSONObject;
import org.json.JSONTokener;

public class DispFacility extends AppCompatActivity {
    /**
     * Request code given to startResolutionForResult in settingsrequest, so the result of the
     * system's enable-location dialog comes back to this activity tagged with 1.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Request code given to both requestPermissions calls in checkLocationPermission and matched
     * again in onRequestPermissionsResult; any other code reaching that callback only shows a
     * short toast.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    ProgressBar progressBar;
    EditText ET_lat, ET_long;
    LocationManager locationManager;
    /**
     * Built in intWedget from the same label views that are bound individually, so the list and
     * the named fields refer to the same objects.
     */
    List<TextView> textViewList;
    ImageView image1;
    /**
     * Raw values of the fetched record; doInBackground writes them and onPostExecute reads them,
     * and AsyncTask runs those two steps in order, so the UI thread sees the written values. Until
     * a fetch succeeds they stay null.
     */
    String img_facility, name_of_institution, add1, add2, taluka, district, city, state, other_city, other_state,
            zip_code, country, office_landline, website, email, president_fname, president_lname, president_mob,
            president_landline, secretary_fname, secretary_lname, secretary_mob, secretary_landline, vihar_Tleader_fname,
            vihar_Tleader_lname, vihar_Tleader_mob, mahila_president_name, mahila_president_mob, mahila_secretary_name,
            mahila_secretary_mob, yuvak_president_name, yuvak_president_mob, yuvak_secretary_name, yuvak_secretary_mob,
            fcp_fname, fcp_lname, fcp_mob, fcp_landline, is_location;
    /**
     * device_id is resolved once in onCreate and sent with every DataSave post; msg holds the
     * server's reply text from the last save and is shown only when that save succeeded.
     */
    String device_id, msg;
    Spinner SPFacilityName;

    Toolbar toolbar;
    ImageButton fab;
    TextView ET_faculty_add1, ET_faculty_add2, ET_faculty_taluka, ET_faculty_district, ET_faculty_city,
            ET_faculty_state, ET_faculty_zip, ET_faculty_country, ET_faculty_website, ET_faculty_email,
            ET_office_landline, ET_name_of_institute, ET_president_first_name, ET_president_last_name,
            ET_president_mobile, ET_president_land, ET_secretary_first_name, ET_secretary_last_name,
            ET_secretary_mobile, ET_secretary_landline, ET_vihar_team_leader_first_name, ET_vihar_team_leader_last_name,
            ET_vihar_team_leader_mobile, ET_mahila_president_full_name, ET_mahila_president_mobile, ET_mahila_secretary_full_name,
            ET_mahila_secretary_mobile, ET_yuvak_president_full_name, ET_yuvak_president_mobile, ET_yuvak_secretary_full_name,
            ET_yuvak_secretary_mobile, ET_faculty_contact_person_first_name, ET_faculty_contact_person_last_name,
            ET_faculty_contact_person_mobile, ET_faculty_contact_person_landline;
    /**
     * All three come from the launching intent's extras in onCreate; id is the key sent to both
     * server endpoints, and name becomes the toolbar title.
     */
    String name, id, isNtfc;
    /**
     * The detail fetch once started; back and the up arrow cancel it, so no result reaches a
     * closed screen.
     */
    AsyncTask<Void, Void, Void> waitForCompletion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_facility_register);
        // Extras that were not supplied come back as null, so id would then be posted as a null
        // value.
        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        isNtfc = getIntent().getStringExtra("isNtfc");

        // The layout must be set first; findViewById before setContentView would find nothing.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        fab = (ImageButton) findViewById(R.id.fab);
        tooltip = (LinearLayout) findViewById(R.id.tooltip);

        // Tooltip and button start hidden and are only revealed by getAllData's onPostExecute when
        // the record has no location.
        tooltip.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        toolbar.setTitle(name);

        // The toolbar becomes the action bar so the up arrow enabled below reaches
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Prefers the telephony device id and falls back to the Settings.Secure ANDROID_ID when
        // that returns null, so device_id holds one of the two before any save is posted.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        device_id = tm.getDeviceId();
        if (device_id == null) {
            device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        // Kept in a field because checkLocationPermission and onRequestPermissionsResult also
        // query whether the GPS provider is enabled.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // From API 23 on, fine location is a runtime permission, so the permission flow runs
        // first; on older versions only the GPS provider state is checked and, if off, the
        // settings dialog is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        } else {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                settingsrequest();
            } else {
                // Coordinates read here are only logged; nothing is saved until the button is
                // pressed.
                GPSTracker gpsTracker = new GPSTracker(this);
                Double longitude = gpsTracker.getLongitude();
                Double latitude = gpsTracker.getLatitude();
                Log.e("2Enabled=>", longitude + "," + latitude);
            }
        }

        // Views must be bound before getAllData, because its onPostExecute writes to them and
        // would meet null references otherwise.
        intWedget();

        // getAllData repeats this same connectivity check, so when offline the toast appears from
        // this branch and the fetch never starts.
        if (isInternetAvailable()) {
            getAllData();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }

        // Runs before the fetch finishes, since getAllData is asynchronous; its onPostExecute
        // checks CHECK_ID again before it shows the tooltip and button.
        if (Global.CHECK_ID.equals("1")) {
            tooltip.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        }

        // The button is the only path to startLocationUpdates and so to DataSave.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLocationUpdates();
            }
        });
    }

    /**
     * Reads a fresh reading each time it is pressed and posts it only when both values are
     * non-zero; for example (18.52, 0.0) is skipped because longitude equals 0, while (18.52,
     * 73.85) is sent as the strings "18.52" and "73.85".
     */
    public void startLocationUpdates() {
        GPSTracker gpsTracker = new GPSTracker(this);
        Double longitude = gpsTracker.getLongitude();
        Double latitude = gpsTracker.getLatitude();
        Log.e("2Enabled=>", longitude + "," + latitude);

        // Comparing a Double with the int 0 unboxes it, so this is a numeric test against 0.0; a
        // null Double here would throw while unboxing.
        if (longitude != 0 && latitude != 0) {
            DataSave(String.valueOf(latitude), String.valueOf(longitude));
        }
    }

    /**
     * Asks Play services whether the current location settings satisfy a high-accuracy request
     * and, when they can be satisfied by the user, shows the system dialog to switch location on.
     */
    public void settingsrequest() {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API).build();
        // connect() is asynchronous; the settings check below is queued against the client, and
        // its answer arrives in the callback rather than being returned here.
        googleApiClient.connect();

        // Interval 30 seconds and fastest 5 seconds in milliseconds; the request only describes
        // what to check in settings and is not used to receive updates in this class.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Asks for the dialog to be offered every time instead of allowing the user to dismiss it
        // permanently.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final com.google.android.gms.common.api.Status status = result.getStatus();
                result.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED is handled; success and settings that cannot be changed
                // fall out of the switch without any action.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but could be
                        // fixed by showing the user a dialog.
                        try {
                            // Opens the system dialog over this activity; a SendIntentException is
                            // swallowed, so in that case no dialog appears and nothing is
                            // reported.
                            status.startResolutionForResult(
                                    DispFacility.this, REQUEST_CHECK_SETTINGS);

                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
                googleApiClient.disconnect();
            }
        });
    }

    /**
     * Returns false and starts a permission request when fine location is not yet granted;
     * otherwise returns true after either requesting the GPS settings dialog or logging a reading
     * from GPSTracker.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request, so whether a rationale would be shown changes
            // nothing here; the answer arrives later in onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            // Returning false means the permission outcome is still pending; onCreate does not
            // read this value.
            return false;
        } else {
            // Permission is already held, so the only remaining obstacle is a disabled GPS
            // provider, which settingsrequest tries to resolve.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                settingsrequest();
                Toast.makeText(this, 1 + "open", Toast.LENGTH_SHORT).show();
            } else {
                GPSTracker gpsTracker = new GPSTracker(this);
                Double longitude = gpsTracker.getLongitude();
                Double latitude = gpsTracker.getLatitude();
                Log.d("Location", "5=>" + longitude + "," + latitude);
            }
            return true;
        }
    }

    /**
     * Continues the permission flow: on a grant it re-checks the permission, then either asks to
     * enable GPS or reads the provider's last known position; a denial or an empty result shows a
     * toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            settingsrequest();
                        } else {
                            // getLastKnownLocation returns a cached fix and returns null on a device
                            // that has not had a recent GPS fix; the coordinates are only logged.
                            Location mLastLocation = locationManager.getLastKnownLocation(locationManager.GPS_PROVIDER);
                            if (mLastLocation != null) {
                                double longitude = mLastLocation.getLongitude();
                                double latitude = mLastLocation.getLatitude();
                                Log.d("Location", "5=>" + String.valueOf(longitude) + "," + String.valueOf(latitude));
                            }
                        }


                    }


                } else {
                    Toast.makeText(this, "permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
            // Reached for any request code other than 99.
            default: {
                Toast.makeText(this, "disable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Bound in onCreate before intWedget runs; shown, hidden and animated from onCreate and
     * getAllData's result handler.
     */
    LinearLayout tooltip;

    /**
     * Loads the blinking animation resource each call and starts it on the tooltip; it is called
     * only after the tooltip has been made visible.
     */
    public void startBlinkingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blinking_animation);
        tooltip.startAnimation(animation);
    }

    /**
     * Binds every view used later and builds textViewList; progress bar starts hidden, and both
     * coordinate fields are disabled so the user cannot type coordinates.
     */
    private void intWedget() {
        textViewList = new ArrayList<TextView>();

        image1 = (ImageView) findViewById(R.id.image1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        SPFacilityName = (Spinner) findViewById(R.id.SPFacilityName);
        ET_long = (EditText) findViewById(R.id.ET_long);
        ET_long.setEnabled(false);

        ET_lat = (EditText) findViewById(R.id.ET_lat);
        ET_lat.setEnabled(false);


        ET_faculty_add1 = (TextView) findViewById(R.id.ET_faculty_add1);
        ET_faculty_add2 = (TextView) findViewById(R.id.ET_faculty_add2);
        ET_faculty_taluka = (TextView) findViewById(R.id.ET_faculty_taluka);
        ET_faculty_district = (TextView) findViewById(R.id.ET_faculty_district);
        ET_faculty_city = (TextView) findViewById(R.id.ET_faculty_city);
        ET_faculty_state = (TextView) findViewById(R.id.ET_faculty_state);

        ET_faculty_zip = (TextView) findViewById(R.id.ET_faculty_zip);
        ET_faculty_country = (TextView) findViewById(R.id.ET_faculty_country);
        ET_faculty_website = (TextView) findViewById(R.id.ET_faculty_website);
        ET_faculty_email = (TextView) findViewById(R.id.ET_faculty_email);
        ET_office_landline = (TextView) findViewById(R.id.ET_office_landline);
        ET_name_of_institute = (TextView) findViewById(R.id.ET_name_of_institute);
        ET_president_first_name = (TextView) findViewById(R.id.ET_president_first_name);
        ET_president_last_name = (TextView) findViewById(R.id.ET_president_last_name);
        ET_president_mobile = (TextView) findViewById(R.id.ET_president_mobile);
        ET_president_land = (TextView) findViewById(R.id.ET_president_land);
        ET_secretary_first_name = (TextView) findViewById(R.id.ET_secretary_first_name);
        ET_secretary_last_name = (TextView) findViewById(R.id.ET_secretary_last_name);
        ET_secretary_mobile = (TextView) findViewById(R.id.ET_secretary_mobile);
        ET_secretary_landline = (TextView) findViewById(R.id.ET_secretary_land);
        ET_vihar_team_leader_first_name = (TextView) findViewById(R.id.ET_vihar_team_leader_first_name);
        ET_vihar_team_leader_last_name = (TextView) findViewById(R.id.ET_vihar_team_leader_last_name);
        ET_vihar_team_leader_mobile = (TextView) findViewById(R.id.ET_vihar_team_leader_mobile);
        ET_mahila_president_full_name = (TextView) findViewById(R.id.ET_mahila_president_full_name);
        ET_mahila_president_mobile = (TextView) findViewById(R.id.ET_mahila_president_mobile);
        ET_mahila_secretary_full_name = (TextView) findViewById(R.id.ET_mahila_secretary_full_name);
        ET_mahila_secretary_mobile = (TextView) findViewById(R.id.ET_mahila_secretary_mobile);
        ET_yuvak_president_full_name = (TextView) findViewById(R.id.ET_yuvak_president_full_name);
        ET_yuvak_president_mobile = (TextView) findViewById(R.id.ET_yuvak_president_mobile);
        ET_yuvak_secretary_full_name = (TextView) findViewById(R.id.ET_yuvak_secretary_full_name);
        ET_yuvak_secretary_mobile = (TextView) findViewById(R.id.ET_yuvak_secretary_mobile);
        ET_faculty_contact_person_first_name = (TextView) findViewById(R.id.ET_faculty_contact_person_first_name);
        ET_faculty_contact_person_last_name = (TextView) findViewById(R.id.ET_faculty_contact_person_last_name);
        ET_faculty_contact_person_mobile = (TextView) findViewById(R.id.ET_faculty_contact_person_mobile);
        ET_faculty_contact_person_landline = (TextView) findViewById(R.id.ET_faculty_contact_person_land);


        // Default country text shown until the fetched record replaces it in onPostExecute.
        ET_faculty_country.setText("India");
        // Order in the list follows these add calls, so the secretary landline label sits after
        // the mahila president name rather than next to the other secretary fields.
        textViewList.add(ET_faculty_add1);
        textViewList.add(ET_faculty_add2);
        textViewList.add(ET_faculty_taluka);
        textViewList.add(ET_faculty_district);
        textViewList.add(ET_faculty_city);
        textViewList.add(ET_faculty_state);
        textViewList.add(ET_faculty_zip);
        textViewList.add(ET_faculty_country);
        textViewList.add(ET_faculty_website);
        textViewList.add(ET_faculty_email);
        textViewList.add(ET_office_landline);
        textViewList.add(ET_name_of_institute);
        textViewList.add(ET_president_first_name);
        textViewList.add(ET_president_last_name);
        textViewList.add(ET_president_mobile);
        textViewList.add(ET_president_land);
        textViewList.add(ET_secretary_first_name);
        textViewList.add(ET_secretary_last_name);
        textViewList.add(ET_secretary_mobile);
        textViewList.add(ET_vihar_team_leader_first_name);
        textViewList.add(ET_vihar_team_leader_last_name);
        textViewList.add(ET_vihar_team_leader_mobile);
        textViewList.add(ET_mahila_president_full_name);
        textViewList.add(ET_secretary_landline);
        textViewList.add(ET_mahila_president_mobile);
        textViewList.add(ET_mahila_secretary_full_name);
        textViewList.add(ET_mahila_secretary_mobile);
        textViewList.add(ET_yuvak_president_full_name);
        textViewList.add(ET_yuvak_president_mobile);
        textViewList.add(ET_yuvak_secretary_full_name);
        textViewList.add(ET_yuvak_secretary_mobile);
        textViewList.add(ET_faculty_contact_person_first_name);
        textViewList.add(ET_faculty_contact_person_last_name);
        textViewList.add(ET_faculty_contact_person_mobile);
        textViewList.add(ET_faculty_contact_person_landline);


    }

    /**
     * Posts the facility id to the detail endpoint on a background thread, copies the record's
     * values into the string fields, then writes them into the labels on the UI thread and decides
     * whether to show the location button.
     */
    private void getAllData() {
        waitForCompletion = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                // Showing the bar also changes back navigation: while it is visible, onBackPressed
                // and the up arrow cancel this fetch.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpClient httpclient = new DefaultHttpClient();

                    // Endpoint is the SERVER_URL string resource with the script name appended, so
                    // the resource must end with a path separator.
                    String add = getResources().getString(R.string.SERVER_URL) + "ws_faclity_detail.php";

                    HttpPost httppost = new HttpPost(add);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("id", id));
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
                    httppost.setEntity(entity);

                    HttpResponse response = httpclient.execute(httppost);

                    // Response body is read as UTF-8 line by line; blank lines are dropped and the
                    // rest are joined with no separator, so lines "{", "" and "\"status\":\"1\"}"
                    // become {"status":"1"}.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

                    String json = "", line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    reader.close();

                    Log.i("json", "=" + json);

                    // Any parse error, non-object body or absent key throws and is caught below,
                    // leaving every field as it was.
                    JsonElement je = new JsonParser().parse(json);
                    JsonObject obj = je.getAsJsonObject();

                    // Only status "1" with a non-empty Detail array fills the fields; any other
                    // status leaves them null, and onPostExecute then leaves the labels as they are.
                    if (obj.get("status").getAsString().equals("1")) {
                        if (obj.has("Detail")) {

                            JsonArray jsonArray = obj.getAsJsonArray("Detail");
                            if (jsonArray.size() > 0) {
                                // Loops from the last element down to index 0, and each pass
                                // overwrites the same fields, so the values that remain come from
                                // the first entry; with three entries, index 2 then 1 then 0 are
                                // written and entry 0 wins.
                                for (int i = jsonArray.size() - 1; i >= 0; i--) {
                                    JsonObject object = jsonArray.get(i).getAsJsonObject();
                                    // These two values are read and discarded, but an absent id or
                                    // name_of_facility key still throws here and stops the copy
                                    // before any field of that entry is written.
                                    object.get("id").getAsString();
                                    object.get("name_of_facility").getAsString();
                                    // Every key must be present; a null from object.get throws on
                                    // getAsString, and fields written before that point in the
                                    // same entry keep their new values.
                                    img_facility = object.get("img_facility").getAsString();
                                    add1 = object.get("add1").getAsString();
                                    add2 = object.get("add2").getAsString();
                                    taluka = object.get("taluka").getAsString();
                                    district = object.get("district").getAsString();
                                    city = object.get("city").getAsString();
                                    state = object.get("state").getAsString();
                                    other_city = object.get("other_city").getAsString();
                                    other_state = object.get("other_state").getAsString();
                                    zip_code = object.get("zip_code").getAsString();
                                    country = object.get("country").getAsString();
                                    website = object.get("website").getAsString();
                                    email = object.get("email").getAsString();
                                    office_landline = object.get("office_landline").getAsString();
                                    name_of_institution = object.get("name_of_institution").getAsString();
                                    president_fname = object.get("president_fname").getAsString();
                                    president_lname = object.get("president_lname").getAsString();
                                    president_mob = object.get("president_mob").getAsString();
                                    president_landline = object.get("president_landline").getAsString();
                                    secretary_fname = object.get("secretary_fname").getAsString();
                                    secretary_lname = object.get("secretary_lname").getAsString();
                                    secretary_mob = object.get("secretary_mob").getAsString();
                                    secretary_landline = object.get("secretary_landline").getAsString();
                                    vihar_Tleader_fname = object.get("vihar_Tleader_fname").getAsString();
                                    vihar_Tleader_lname = object.get("vihar_Tleader_lname").getAsString();
                                    vihar_Tleader_mob = object.get("vihar_Tleader_mob").getAsString();
                                    mahila_president_name = object.get("mahila_president_name").getAsString();
                                    mahila_president_mob = object.get("mahila_president_mob").getAsString();
                                    mahila_secretary_name = object.get("mahila_secretary_name").getAsString();
                                    mahila_secretary_mob = object.get("mahila_secretary_mob").getAsString();
                                    yuvak_president_name = object.get("yuvak_president_name").getAsString();
                                    yuvak_president_mob = object.get("yuvak_president_mob").getAsString();
                                    yuvak_secretary_name = object.get("yuvak_secretary_name").getAsString();
                                    yuvak_secretary_mob = object.get("yuvak_secretary_mob").getAsString();
                                    fcp_fname = object.get("fcp_fname").getAsString();
                                    fcp_lname = object.get("fcp_lname").getAsString();
                                    fcp_mob = object.get("fcp_mob").getAsString();
                                    fcp_landline = object.get("fcp_landline").getAsString();
                                    is_location = object.get("is_location").getAsString();
                                }
                            }
                        }

                    }
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    // Failures are only logged; doInBackground still returns normally, so
                    // onPostExecute runs with whatever the fields hold.
                    e.printStackTrace();
                    Log.i("Exception", "Http Response : " + e.getMessage());
                }

                return null;
            }

            // Runs on the UI thread after the fetch; a fetch that left is_location null (it failed
            // or the status was not 1) only hides the bar, else every label gets a colon and three
            // spaces before its value.
            @Override
            protected void onPostExecute(Void param) {
                progressBar.setVisibility(View.GONE);
                if (is_location == null) return;
                ET_faculty_add1.setText(":" + "   " + add1);
                ET_faculty_add2.setText(":" + "   " + add2);
                ET_faculty_taluka.setText(":" + "   " + taluka);
                ET_faculty_district.setText(":" + "   " + district);
                // The city label uses city unless it is exactly the empty string, then other_city;
                // a null city is not empty, so it shows as null rather than falling back.
                if (!"".equals(city)) {
                    ET_faculty_city.setText(":" + "   " + city);
                } else {
                    ET_faculty_city.setText(":" + "   " + other_city);
                }

                // Same rule as the city: state unless it is exactly empty, otherwise other_state.
                if (!"".equals(state)) {
                    ET_faculty_state.setText(":" + "   " + state);
                } else {
                    ET_faculty_state.setText(":" + "   " + other_state);
                }
                ET_faculty_zip.setText(":" + "   " + zip_code);
                ET_faculty_country.setText(":" + "   " + country);
                ET_faculty_website.setText(":" + "   " + website);
                ET_faculty_email.setText(":" + "   " + email);
                ET_office_landline.setText(":" + "   " + office_landline);
                ET_name_of_institute.setText(":" + "   " + name_of_institution);
                ET_president_first_name.setText(":" + "   " + president_fname);
                ET_president_last_name.setText(":" + "   " + president_lname);
                ET_president_mobile.setText(":" + "   " + president_mob);
                ET_president_land.setText(":" + "   " + president_landline);
                ET_secretary_first_name.setText(":" + "   " + secretary_fname);
                ET_secretary_last_name.setText(":" + "   " + secretary_lname);
                ET_secretary_mobile.setText(":" + "   " + secretary_mob);
                ET_vihar_team_leader_first_name.setText(":" + "   " + vihar_Tleader_fname);
                ET_vihar_team_leader_last_name.setText(":" + "   " + vihar_Tleader_lname);
                ET_vihar_team_leader_mobile.setText(":" + "   " + vihar_Tleader_mob);
                ET_mahila_president_full_name.setText(":" + "   " + mahila_president_name);
                ET_secretary_landline.setText(":" + "   " + secretary_landline);

                ET_mahila_president_mobile.setText(":" + "   " + mahila_president_mob);
                ET_mahila_secretary_full_name.setText(":" + "   " + mahila_secretary_name);
                ET_mahila_secretary_mobile.setText(":" + "   " + mahila_secretary_mob);
                ET_yuvak_president_full_name.setText(":" + "   " + yuvak_president_name);
                ET_yuvak_president_mobile.setText(":" + "   " + yuvak_president_mob);
                ET_yuvak_secretary_full_name.setText(":" + "   " + yuvak_secretary_name);
                ET_yuvak_secretary_mobile.setText(":" + "   " + yuvak_secretary_mob);
                ET_faculty_contact_person_first_name.setText(":" + "   " + fcp_fname);
                ET_faculty_contact_person_last_name.setText(":" + "   " + fcp_lname);
                ET_faculty_contact_person_mobile.setText(":" + "   " + fcp_mob);
                ET_faculty_contact_person_landline.setText(":" + "   " + fcp_landline);

                // Glide loads img_facility, which comes from the record, into image1
                // asynchronously, tied to the application context rather than to this activity.
                Glide
                        .with(getApplicationContext())
                        .load(img_facility)
                        .into(image1);

                // A record with is_location "0" reveals the tooltip and button and starts the
                // blink, which is what lets the user reach startLocationUpdates; CHECK_ID "1" keeps
                // them hidden.
                if (is_location.equals("0") && !Global.CHECK_ID.equals("1")) {
                    tooltip.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.VISIBLE);
                    startBlinkingAnimation();
                }
            }
        };

        // Checks connectivity again at the moment of starting the task and shows the offline toast
        // instead of executing when there is no network.
        if (isInternetAvailable()) {
            waitForCompletion.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when an active network exists, reports connected and reports available;
     * getActiveNetworkInfo is called for each test.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() &&
                cm.getActiveNetworkInfo().isAvailable();
    }

    /**
     * Routes the back key to onBackPressed and reports it handled; other keys get their default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaves the screen; while the progress bar is visible the detail fetch is cancelled first, so
     * its result is never shown; a location save still reaches the server but opens no dialog.
     */
    @Override
    public void onBackPressed() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            waitForCompletion.cancel(true);
        }
        finish();
    }

    /**
     * The toolbar's up arrow follows the same rule as the back key before passing the item on to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (progressBar.getVisibility() == View.VISIBLE) {
                    waitForCompletion.cancel(true);
                }
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the device id, facility id and coordinates to the save endpoint on a background
     * thread, then shows the server's message in a dialog when the reply's status is "1";
     * otherwise nothing is shown beyond the progress bar being hidden.
     */
    private void DataSave(final String latitute, final String longitute) {
        AsyncTask<Void, Void, Boolean> thread = new AsyncTask<Void, Void, Boolean>() {
            // Carries the outcome from the background step to onPostExecute: 1 for a reply with
            // status "1", 0 for any other status or any exception.
            int status = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    // Same SERVER_URL resource as getAllData with the save script appended.
                    HttpPost httppost = new HttpPost(getResources().getString(R.string.SERVER_URL) + "ws_location_save.php");

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new BasicNameValuePair("device_id", device_id));
                    nameValuePairs.add(new BasicNameValuePair("id", id));
                    nameValuePairs.add(new BasicNameValuePair("latitute", latitute));
                    nameValuePairs.add(new BasicNameValuePair("longitude", longitute));
                    Log.e("nameValuePairs", "=:" + nameValuePairs.toString());
                    // Form body is encoded as UTF-8 here, while the detail request above uses the
                    // default encoding of UrlEncodedFormEntity.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                    httppost.setEntity(entity);

                    HttpResponse response = httpclient.execute(httppost);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String json = "", line;
                    while ((line = reader.readLine()) != null) {
                        if (!line.trim().equals("")) {
                            json += line;
                        }
                    }
                    reader.close();
                    // Reply lines are joined the same way as in getAllData: blank lines dropped,
                    // no separators.
                    Log.e("json=>", json);
                    JSONTokener tokener = new JSONTokener(json);
                    JSONObject finalResult = new JSONObject(tokener);
                    // msg is set before the status check, so it can change even when the save does
                    // not count as successful; getString throws when the key is absent, which
                    // sends control to the catch with status left at 0.
                    msg = finalResult.getString("message");

                    // The status is compared as a string, so a reply of status "1" counts as
                    // success while a value such as "0" or "2" does not.
                    if (finalResult.getString("status").equals("1")) {
                        status = 1;
                    } else {
                        status = 0;
                    }
                    httpclient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    // Any network or parse failure is only printed; no toast or dialog tells the
                    // user.
                    e.printStackTrace();
                }
                // Always returns null, so onPostExecute's parameter carries nothing and the
                // outcome is read from the status field instead.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                System.out.println("SECOND: " + status);
                // A save still running when the user left reaches the server, but opens no dialog.
                if (isFinishing())
                    return;
                progressBar.setVisibility(View.GONE);

                // Only a successful save opens the dialog; the button and tooltip stay as they are
                // either way.
                if (status == 1) {
                    openMessage(msg);
                }
            }
        };

        // The task is started only with a working connection; otherwise a short toast is shown and
        // no request is made.
        if (DispFacility.this.isInternetAvailable()) {
            thread.execute();
        } else {
            Toast.makeText(getApplicationContext(), "Internet service not available", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds and shows a dialog containing the given text with a single OK button.
     */
    private void openMessage(String msg) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(msg);
        // Cancelable, so back or an outside touch also dismisses it, just like OK.
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    // OK only cancels the dialog; no other state changes.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }
}
