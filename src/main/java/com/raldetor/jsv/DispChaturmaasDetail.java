/*
 * Displays a detail screen built entirely from the launching intent's extras, without any request
 * of its own. The name fills both the header and the name field; designation, mobile, the HTML
 * description and the image URL fill the remaining views, and the back button simply finishes the
 * activity.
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

public class DispChaturmaasDetail extends AppCompatActivity
{
    TextView txtname, txtDesignation, txtMobile, txtDescription, title;
    ImageView imgDetailImage;
    ProgressBar progressBar;
    ImageButton BTback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disp_team);
        getWedget();
        BTback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Binds each view and fills it straight from the intent extras; an absent extra comes back as
     * null.
     */
    private void getWedget()
    {
        title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("name"));
        imgDetailImage = (ImageView) findViewById(R.id.imgDetailImage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar stays hidden, since nothing on this screen is loaded in the background.
        progressBar.setVisibility(View.GONE);
        BTback = (ImageButton) findViewById(R.id.BTback);
        txtname = (TextView) findViewById(R.id.txtname);
        txtDesignation = (TextView) findViewById(R.id.txtDesignation);
        txtMobile = (TextView) findViewById(R.id.txtMobile);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        txtname.setText(getIntent().getStringExtra("name"));
        txtDesignation.setText(getIntent().getStringExtra("designation"));
        txtMobile.setText(getIntent().getStringExtra("mobile"));
        // From API 24 the description is parsed in legacy HTML mode; older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            txtDescription.setText(Html.fromHtml(getIntent().getStringExtra("desc"), Html.FROM_HTML_MODE_LEGACY));
        }
        else
        {
            txtDescription.setText(Html.fromHtml(getIntent().getStringExtra("desc")));
        }
        // DiskCacheStrategy.SOURCE caches the original downloaded data rather than the resized
        // result.
        Glide.with(this).load(getIntent().getStringExtra("img")).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgDetailImage);
    }

}
