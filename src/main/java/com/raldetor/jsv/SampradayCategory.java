package com.raldetor.jsv;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.raldetor.jsv.AdapterClass.SampradayAdapter;
import com.raldetor.jsv.ModelClass.SampradayModel;

import java.util.ArrayList;

/**
 * The sampradayas of the sect given by the "type" code (S, M, T or D), under the "title" text.
 */
public class SampradayCategory extends ServiceListActivity {

    ArrayList<SampradayModel> sampradayModelArrayList = new ArrayList<SampradayModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showList(getIntent().getStringExtra("title"), new SampradayAdapter(this, sampradayModelArrayList),
                "ws_sampraday_list.php", "type", getIntent().getStringExtra("type"));
    }

    @Override
    protected void addRow(JsonObject obj) {
        sampradayModelArrayList.add(new SampradayModel(obj.get("sampradaya_name").getAsString()));
    }
}
