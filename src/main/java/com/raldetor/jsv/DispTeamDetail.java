/*
 * Shows a team member's details taken entirely from the launching intent's extras: name (also used
 * as the header), designation, mobile, HTML description and image URL. No request is made, so the
 * progress bar stays hidden. Back only closes the screen.
 */
package com.raldetor.jsv;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class DispTeamDetail extends AppCompatActivity {
    ImageView imgDetailImage;
    ProgressBar progressBar;
    TextView title;
    ImageButton BTback;
    TextView txtname, txtDesignation, txtMobile, txtDescription;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_team);
        // getWedget both finds the views and fills them, so it must follow setContentView.
        getWedget();

        BTback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes, which returns to whichever screen launched this one.
                finish();
            }
        });
    }

    private void getWedget() {
        title = (TextView) findViewById(R.id.title);
        // The "name" extra fills both the header and txtname.
        title.setText(getIntent().getStringExtra("name"));
        imgDetailImage = (ImageView) findViewById(R.id.imgDetailImage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        BTback = (ImageButton) findViewById(R.id.BTback);
        txtname = (TextView) findViewById(R.id.txtname);
        txtDesignation = (TextView) findViewById(R.id.txtDesignation);
        txtMobile = (TextView) findViewById(R.id.txtMobile);
        txtDescription = (TextView) findViewById(R.id.txtDescription);

        txtname.setText(getIntent().getStringExtra("name"));
        txtDesignation.setText(getIntent().getStringExtra("designation"));
        txtMobile.setText(getIntent().getStringExtra("mobile"));
        // From API 24 (N), fromHtml takes a mode flag, and legacy mode is passed. Older versions
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDescription.setText(Html.fromHtml(getIntent().getStringExtra("desc"), Html.FROM_HTML_MODE_LEGACY));
        } else {
            txtDescription.setText(Html.fromHtml(getIntent().getStringExtra("desc")));
        }

        // DiskCacheStrategy.SOURCE makes Glide keep the downloaded original on disk rather than
        // resized copies.
        Glide.with(this)
                .load(getIntent().getStringExtra("img"))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imgDetailImage);

    }
}
