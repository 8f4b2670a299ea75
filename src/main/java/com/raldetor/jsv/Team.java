/*
 * Fills a TeamAdapter from ws_team_list.php through ServiceListActivity and, on a tap, hands
 * DispTeamDetail all five fields of that member as extras.
 */
package com.raldetor.jsv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.raldetor.jsv.AdapterClass.TeamAdapter;
import com.raldetor.jsv.ModelClass.TeamDetailsModel;

import java.util.ArrayList;

/**
 * The team; a tap opens the member's details.
 */
public class Team extends ServiceListActivity {

    ArrayList<TeamDetailsModel> teamDetailsModelArrayList = new ArrayList<TeamDetailsModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showList("Team", new TeamAdapter(this, teamDetailsModelArrayList), "ws_team_list.php");
        // Set after showList, which is what creates listView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes the list given to TeamAdapter, which addRow fills in reply order.
                TeamDetailsModel member = teamDetailsModelArrayList.get(pos);
                Intent intent = new Intent(getApplicationContext(), DispTeamDetail.class);
                // Each extra carries the stored string under the same name as its reply key.
                intent.putExtra("name", member.getName());
                intent.putExtra("designation", member.getDesignation());
                intent.putExtra("mobile", member.getMobile());
                intent.putExtra("desc", member.getDesc());
                intent.putExtra("img", member.getImg());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void addRow(JsonObject obj) {
        // All five keys must be in each row; a missing one gives null from get, and the call on it
        // throws.
        teamDetailsModelArrayList.add(new TeamDetailsModel(obj.get("name").getAsString(),
                obj.get("designation").getAsString(), obj.get("mobile").getAsString(),
                obj.get("desc").getAsString(), obj.get("img").getAsString()));
    }
}
