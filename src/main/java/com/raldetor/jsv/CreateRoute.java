/*
 * Fetches ws_state_list.php with no form fields and turns each reply row's title into a StateItem
 * shown through StateItemAdapter.
 */
package com.raldetor.jsv;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.raldetor.jsv.AdapterClass.StateItemAdapter;
import com.raldetor.jsv.ModelClass.StateItem;

import java.util.ArrayList;

/**
 * The states a route can be made in.
 */
public class CreateRoute extends ServiceListActivity {

    ArrayList<StateItem> stateItemArrayList = new ArrayList<StateItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showList("Create Route", new StateItemAdapter(this, stateItemArrayList), "ws_state_list.php");
    }

    @Override
    protected void addRow(JsonObject obj) {
        // Only the "title" key of each row is used.
        stateItemArrayList.add(new StateItem(obj.get("title").getAsString()));
    }
}
