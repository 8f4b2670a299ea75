/*
 * Fills a MyUploadAdapter from ws_route_taken.php, called with no extra fields, through
 * ServiceListActivity.
 */
package com.raldetor.jsv;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.raldetor.jsv.AdapterClass.MyUploadAdapter;
import com.raldetor.jsv.ModelClass.MyUploadModel;

import java.util.ArrayList;

/**
 * The routes taken, each with a name, a first name and a mobile number.
 */
public class RouteTaken extends ServiceListActivity {

    ArrayList<MyUploadModel> myUploadArrayList = new ArrayList<MyUploadModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showList("Route Taken", new MyUploadAdapter(this, myUploadArrayList), "ws_route_taken.php");
    }

    @Override
    protected void addRow(JsonObject obj) {
        // The three keys map in order to MyUploadModel's arguments; each must be present, or
        // getAsString is called on null.
        myUploadArrayList.add(new MyUploadModel(obj.get("name").getAsString(), obj.get("fname").getAsString(),
                obj.get("mobile").getAsString()));
    }
}
