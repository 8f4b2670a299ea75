/*
 * Finds an id for this device and has showList fetch that device's complaints. It keeps each
 * complaint's id and text in two parallel lists. The add handler and the tap handler both finish
 * this screen after starting the next one.
 */
package com.raldetor.jsv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * This device's complaints; the add button opens a new one, a tap edits that one. Both screens
 * open this list again when they end.
 */
public class ComplaintHelp extends ServiceListActivity {

    String device_id;
    /**
     * Filled together by addRow, so index i in complaints (what the adapter shows) and in
     * complaintIds belong to the same complaint.
     */
    ArrayList<String> complaintIds = new ArrayList<String>(), complaints = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId returns null when no device id is available; then the Settings.Secure
        // ANDROID_ID is used instead.
        device_id = telephonyManager.getDeviceId();
        if (device_id == null) {
            device_id = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        // The adapter wraps complaints itself, so text added in addRow shows through it; the
        // device id is posted as the "device_id" field.
        showList("Complaint", new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, complaints),
                "ws_complaint_list.php", "device_id", device_id);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(getApplicationContext(), EditComplaintActivity.class);
                // pos maps straight into complaintIds because both lists grow in the same order.
                intent.putExtra("t_comId", complaintIds.get(pos));
                startActivity(intent);
                // Finishing means this list is built and fetched again when it is next opened.
                finish();
            }
        });
        ImageButton BTadd = (ImageButton) findViewById(R.id.BTadd);
        // Made visible explicitly, together with its label.
        BTadd.setVisibility(View.VISIBLE);
        findViewById(R.id.BTadd_label).setVisibility(View.VISIBLE);
        BTadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ComplaintActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void addRow(JsonObject obj) {
        // Every row needs both keys; id and text are added in the same call so the two lists stay
        // aligned.
        complaintIds.add(obj.get("t_comId").getAsString());
        complaints.add(obj.get("t_complent").getAsString());
    }
}
