/*
 * Loads the list only once the location permission is held, then has ServiceListActivity fill a
 * FacilityDataAdapter from ws_near_me.php with the current coordinates. onCreate and
 * onRequestPermissionsResult are the two ways in, and both end in showNearMe, which reads the
 * position once, at that call.
 */
package com.raldetor.jsv;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.raldetor.jsv.AdapterClass.FacilityDataAdapter;
import com.raldetor.jsv.ModelClass.FacilityModel;

import java.util.ArrayList;

/**
 * The facilities near GPSTracker's position, nearest first; a tap opens the facility. Without the
 * location permission it asks for it first, as DispFacility does, and loads the list once granted.
 */
public class NearMe extends ServiceListActivity {

    ArrayList<FacilityModel> facilityModelArrayList = new ArrayList<FacilityModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the permission already held the list loads at once; otherwise nothing, not even the
        // layout, is set until the request is answered.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            showNearMe();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    DispFacility.MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Loads only for this screen's request code and a granted first result; a denial or an
        // empty result leaves the screen with no list and no request.
        if (requestCode == DispFacility.MY_PERMISSIONS_REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showNearMe();
        }
    }

    private void showNearMe() {
        GPSTracker gpsTracker = new GPSTracker(this);
        // The coordinates go as strings under the keys "latitute" and "longitude", read from
        // GPSTracker a single time, so a later move does not reload the list.
        showList("Near Me", new FacilityDataAdapter(this, facilityModelArrayList), "ws_near_me.php",
                "latitute", String.valueOf(gpsTracker.getLatitude()), "longitude", String.valueOf(gpsTracker.getLongitude()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes the same list the adapter was built on, which addRow fills in reply
                // order.
                FacilityModel model = facilityModelArrayList.get(pos);
                Intent intent = new Intent(getApplicationContext(), DispFacility.class);
                intent.putExtra("id", model.getId());
                intent.putExtra("name", model.getName_of_facility());
                intent.putExtra("isNtfc", "0");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void addRow(JsonObject obj) {
        // All eight keys must be in the row: JsonObject.get returns null for a missing key, so
        // getAsString would throw and stop the fill.
        facilityModelArrayList.add(new FacilityModel(obj.get("id").getAsString(), obj.get("name_of_facility").getAsString(),
                obj.get("name_of_institution").getAsString(), obj.get("city").getAsString(),
                obj.get("vihar_Tleader_fname").getAsString(), obj.get("vihar_Tleader_lname").getAsString(),
                obj.get("vihar_Tleader_mob").getAsString(), obj.get("img_facility").getAsString()));
    }
}
