package com.raldetor.jsv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.raldetor.jsv.AdapterClass.FacilityDataAdapter;
import com.raldetor.jsv.ModelClass.FacilityModel;

import java.util.ArrayList;

/**
 * The facilities near GPSTracker's position, nearest first; a tap opens the facility.
 */
public class NearMe extends ServiceListActivity {

    ArrayList<FacilityModel> facilityModelArrayList = new ArrayList<FacilityModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GPSTracker gpsTracker = new GPSTracker(this);
        showList("Near Me", new FacilityDataAdapter(this, facilityModelArrayList), "ws_near_me.php",
                "latitute", String.valueOf(gpsTracker.getLatitude()), "longitude", String.valueOf(gpsTracker.getLongitude()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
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
        facilityModelArrayList.add(new FacilityModel(obj.get("id").getAsString(), obj.get("name_of_facility").getAsString(),
                obj.get("name_of_institution").getAsString(), obj.get("city").getAsString(),
                obj.get("vihar_Tleader_fname").getAsString(), obj.get("vihar_Tleader_lname").getAsString(),
                obj.get("vihar_Tleader_mob").getAsString(), obj.get("img_facility").getAsString()));
    }
}
