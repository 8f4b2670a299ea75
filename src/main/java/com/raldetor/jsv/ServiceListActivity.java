/*
 * Subclasses call showList once from onCreate and supply addRow; showList sets the layout, binds
 * the adapter and starts the request whose reply feeds addRow, then refreshes the adapter.
 */
package com.raldetor.jsv;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldetor.jsv.BackgroundProcess.ServiceTask;

/**
 * A links_activity screen: a title, a back button that closes it, and a list that one service
 * call fills, a row of the reply's "List" at a time through addRow.
 */
public abstract class ServiceListActivity extends AppCompatActivity {

    /**
     * Null until showList runs, so subclasses set listeners on it only after that call.
     */
    ListView listView;

    /**
     * fields go straight to ServiceTask; callers pass them as alternating name and value, e.g.
     * "type" then the code.
     */
    protected void showList(String title, final BaseAdapter adapter, String api, String... fields) {
        setContentView(R.layout.links_activity);
        ((TextView) findViewById(R.id.title)).setText(title);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        ((ImageButton) findViewById(R.id.BTback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new ServiceTask(this, progressBar, api, fields) {
            @Override
            protected void onReply(JsonObject reply) {
                for (JsonObject obj : rows(reply, "List")) {
                    addRow(obj);
                }
                // The adapter is refreshed once, after every row of the reply has been added.
                adapter.notifyDataSetChanged();
            }
        }.start();
    }

    protected abstract void addRow(JsonObject obj);
}
