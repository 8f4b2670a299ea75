/*
 * Sets up the toolbar as the action bar, builds six home cards in a fixed order and shows them in
 * a two-column grid through JsvItemAdapter. The options menu reaches five more screens. Each menu
 * case builds an Intent, all of them share one startActivity call, and unknown items fall to the
 * default handling.
 */
package com.raldetor.jsv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.raldetor.jsv.AdapterClass.JsvItemAdapter;
import com.raldetor.jsv.ModelClass.JsvItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: six cards in two columns, in the order JsvItemAdapter's click code expects, and a
 * menu for the screens that no card opens.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.app_name);
        // The title is set on the toolbar before it becomes the support action bar.
        setSupportActionBar(toolbar);

        List<JsvItemModel> jsvItemModelList = new ArrayList<JsvItemModel>();
        // Moving, adding or dropping a card shifts the positions the adapter's click code maps to
        // screens. The count argument is 0 for every card.
        jsvItemModelList.add(new JsvItemModel("Vihar", 0, R.drawable.card_vihar));
        jsvItemModelList.add(new JsvItemModel("Sadhu", 0, R.drawable.card_sadhu));
        jsvItemModelList.add(new JsvItemModel("Facility", 0, R.drawable.card_facility));
        jsvItemModelList.add(new JsvItemModel("Jain Knowledge", 0, R.drawable.card_jain));
        jsvItemModelList.add(new JsvItemModel("News", 0, R.drawable.card_news));
        jsvItemModelList.add(new JsvItemModel("Events", 0, R.drawable.card_events));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Two columns, so the six cards form three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new JsvItemAdapter(this, jsvItemModelList));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true lets the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Each case only builds an Intent and breaks; the shared startActivity below runs for all
        // five.
        switch (item.getItemId()) {
            case R.id.menu_chaturmaas:
                intent = new Intent(this, ChaturmaasActivity.class);
                break;
            case R.id.menu_team:
                intent = new Intent(this, Team.class);
                break;
            case R.id.menu_vihar_charya:
                intent = new Intent(this, ViharCharya.class);
                break;
            case R.id.menu_useful_links:
                intent = new Intent(this, UseFullLinks.class);
                // Only this screen gets an extra: "title" carries its heading.
                intent.putExtra("title", "Useful Links");
                break;
            case R.id.menu_complaint:
                intent = new Intent(this, ComplaintHelp.class);
                break;
            default:
                // Items not handled here go to the superclass, which keeps its default behaviour.
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }
}
