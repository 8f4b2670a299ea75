/*
 * Builds a grid over facilityModelArrayList and hands that list, its adapter and this screen's
 * name to BackgroundTaskRunner. It then has the runner request ws_facility_items.php. A tap reads
 * the model at the tapped grid position and passes its id, name and cnt to FacilityDataActivity.
 */
package com.raldetor.jsv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldetor.jsv.AdapterClass.FacilityAdapter;
import com.raldetor.jsv.BackgroundProcess.BackgroundTaskRunner;
import com.raldetor.jsv.ModelClass.FacilityModel;

import java.util.ArrayList;

/**
 * Grid of the facility types that BackgroundTaskRunner loads; a tap opens that type's facilities.
 */
public class FacilityItems extends AppCompatActivity {

    /**
     * One list instance is shared by the adapter, BackgroundTaskRunner and the click handler, so a
     * grid position indexes it directly.
     */
    ArrayList<FacilityModel> facilityModelArrayList;
    FacilityAdapter facilityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facility_items);
        ((TextView) findViewById(R.id.title)).setText("Facility");

        facilityModelArrayList = new ArrayList<FacilityModel>();
        facilityAdapter = new FacilityAdapter(this, facilityModelArrayList);
        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(facilityAdapter);

        BackgroundTaskRunner backgroundTaskRunner = new BackgroundTaskRunner();
        // The list, the adapter and the tag "FacilityItems" are passed first; the request itself
        // starts on the next call.
        backgroundTaskRunner.FacilityList(this, facilityModelArrayList, facilityAdapter, "FacilityItems");
        backgroundTaskRunner.listDetails("ws_facility_items.php", "POST", "0");

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Indexes the backing list directly by grid position.
                FacilityModel facilityModel = facilityModelArrayList.get(pos);
                Intent intent = new Intent(getApplicationContext(), FacilityDataActivity.class);
                intent.putExtra("id", facilityModel.getId());
                intent.putExtra("name", facilityModel.getName());
                // cnt travels as a String alongside id and name.
                intent.putExtra("cnt", facilityModel.getCnt());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            }
        });

        ((ImageButton) findViewById(R.id.BTback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The closing slide is set after finish, the reverse of the one used when opening
                // FacilityDataActivity.
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });
    }
}
