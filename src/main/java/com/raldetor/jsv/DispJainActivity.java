/*
 * Reads the entry id from the "jainid" extra, posts it to ws_jain_detail.php, and writes the
 * reply's title, text and date into the views. The on-screen back button, the hardware back key
 * and onBackPressed all take the same path: start JainKnowledge anew, then finish this screen.
 */
package com.raldetor.jsv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldetor.jsv.BackgroundProcess.ServiceTask;

/**
 * Shows one Jain knowledge entry; back opens the list again, which closed itself.
 */
public class DispJainActivity extends AppCompatActivity {

    String jainid, isNtfc;
    ProgressBar progressBar;
    TextView title, jaintitle, jaininfo, date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_jain);
        jainid = getIntent().getStringExtra("jainid");
        isNtfc = getIntent().getStringExtra("isNtfc");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title);
        jaintitle = (TextView) findViewById(R.id.jaintitle);
        jaininfo = (TextView) findViewById(R.id.jaininfo);
        date = (TextView) findViewById(R.id.date);

        // If several JainDetail rows come back, each overwrites the views, so the last one shows.
        // None leaves the views as laid out.
        new ServiceTask(this, progressBar, "ws_jain_detail.php", "jainid", jainid) {
            @Override
            protected void onReply(JsonObject reply) {
                for (JsonObject obj : rows(reply, "JainDetail")) {
                    // The same title goes into both the toolbar title and the body heading;
                    // Html.fromHtml renders the markup in the text.
                    title.setText(Html.fromHtml(obj.get("jaintitle").getAsString()));
                    jaintitle.setText(Html.fromHtml(obj.get("jaintitle").getAsString()));
                    jaininfo.setText(Html.fromHtml(obj.get("jaininfo").getAsString()));
                    // The date is set as plain text, with no HTML parsing.
                    date.setText(obj.get("date").getAsString());
                }
            }
        }.start();

        ((ImageButton) findViewById(R.id.BTback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key here so it takes the same route as the on-screen back button
        // instead of only finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Order matters: start the list first, then finish, then set the slide, which must follow
        // finish to take effect.
        startActivity(new Intent(getApplicationContext(), JainKnowledge.class));
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }
}
