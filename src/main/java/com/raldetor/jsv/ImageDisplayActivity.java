/*
 * Takes the image URL from the "description" extra and has Glide load it straight into the
 * full-screen view. The back button only finishes.
 */
package com.raldetor.jsv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the picture whose URL comes under "description" over the whole screen.
 */
public class ImageDisplayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_display);
        // Glide.with(this) ties the load to this activity's lifecycle, so it stops when the
        // activity is destroyed.
        Glide.with(this).load(getIntent().getStringExtra("description")).into((ImageView) findViewById(R.id.imgDetailImage));
        ((ImageButton) findViewById(R.id.BTback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
