/*
 * Sets the vihar_charya layout and title, puts Fragment_VIhar_Charya into its container, and
 * closes on back.
 */
package com.raldetor.jsv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Hosts Fragment_VIhar_Charya and its six pictures.
 */
public class ViharCharya extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vihar_charya);
        ((TextView) findViewById(R.id.title)).setText("Vihar Charya");
        // Only on a first start: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would bring in a fresh instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new Fragment_VIhar_Charya()).commit();
        }
        ((ImageButton) findViewById(R.id.BTback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
