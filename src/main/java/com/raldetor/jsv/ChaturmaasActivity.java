/*
 * Builds the list screen, then one ServiceTask posts an empty search term, and its reply fills the
 * list that the adapter wraps. The search button and row taps work only on that adapter, so no
 * later request is sent. The chosen row's id and name go to DispChaturmaasActivity.
 */
package com.raldetor.jsv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldetor.jsv.AdapterClass.FacilityChaturmaasAdapter;
import com.raldetor.jsv.BackgroundProcess.ServiceTask;
import com.raldetor.jsv.ModelClass.FacilityChaturmaasModel;

import java.util.ArrayList;

/**
 * The chaturmaas list, loaded once and narrowed locally by the search text; a tap opens the shown
 * row's detail.
 */
public class ChaturmaasActivity extends AppCompatActivity {

    ProgressBar progressBar;
    ListView listView;
    EditText ETsearch;
    /**
     * Shared with mAdapter; rows added to it show only after notifyDataSetChanged.
     */
    ArrayList<FacilityChaturmaasModel> facilityChaturmaasModelArrayList;
    FacilityChaturmaasAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chaturmaas_activity);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Starts hidden; ServiceTask's onPreExecute shows it and onPostExecute hides it again.
        progressBar.setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.r3)).setVisibility(View.GONE);
        findViewById(R.id.SPchturmaas).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("Chaturmaas");
        ETsearch = (EditText) findViewById(R.id.ETsearch);
        ETsearch.setHint("Search By Name or Year");
        facilityChaturmaasModelArrayList = new ArrayList<FacilityChaturmaasModel>();
        mAdapter = new FacilityChaturmaasAdapter(getApplicationContext(), facilityChaturmaasModelArrayList);
        listView = (ListView) findViewById(R.id.listViewNews);
        listView.setAdapter(mAdapter);

        // The search field is always posted empty. With no network, ServiceTask only shows a toast
        // and the list stays empty.
        new ServiceTask(this, progressBar, "ws_chaturmaas_list.php", "search", "") {
            @Override
            protected void onReply(JsonObject reply) {
                // rows() yields nothing when the request or parse failed (an empty object) or when
                // status is not "1", so the list then stays empty.
                for (JsonObject obj : rows(reply, "List")) {
                    facilityChaturmaasModelArrayList.add(new FacilityChaturmaasModel(obj.get("chaturmaas_id").getAsString(),
                            obj.get("name").getAsString(), obj.get("year").getAsString(), obj.get("img").getAsString()));
                }
                // Needed because the rows went into the backing list directly, not through the
                // adapter.
                mAdapter.notifyDataSetChanged();
            }
        }.start();

        ((ImageButton) findViewById(R.id.BTsearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press filters the rows already loaded by the text in the field at that
                // moment.
                mAdapter.getFilter().filter(ETsearch.getText().toString());
            }
        });
        ((ImageButton) findViewById(R.id.BTback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Set right after finish so the closing slide plays, the reverse of the slide used
                // when opening the detail.
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Taken from the adapter at the tapped position, the same source the list draws
                // its rows from, rather than from the backing list.
                FacilityChaturmaasModel model = (FacilityChaturmaasModel) mAdapter.getItem(pos);
                Intent intent = new Intent(getApplicationContext(), DispChaturmaasActivity.class);
                intent.putExtra("id", model.getChaturmaas_id());
                intent.putExtra("name", model.getName());
                startActivity(intent);
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            }
        });
    }
}
