/*
 * Fills a list or grid with state titles, one item_state row per StateItem. getCount gives the
 * list size, and getView writes the item's title into the row's single text view. The item id is
 * the row's position.
 */
package com.raldetor.jsv.AdapterClass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldetor.jsv.ModelClass.StateItem;
import com.raldetor.jsv.R;

import java.util.ArrayList;

public class StateItemAdapter extends BaseAdapter {
    private Context mContext;
    ArrayList<StateItem> stateItemArrayList;

    public StateItemAdapter(Context c, ArrayList<StateItem> stateItemArrayList) {
        mContext = c;
        this.stateItemArrayList = stateItemArrayList;
    }

    public int getCount() {
        return stateItemArrayList.size();
    }

    public Object getItem(int i) {
        return null;
    }

    /**
     * The id is the position, so it changes whenever items are added or removed before this one.
     */
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returns a newly inflated item_state view for position i, holding the title of the StateItem
     * at that index.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        View grid;
        if (view == null) {
            grid = new View(mContext);
        } else {
            grid = view;
        }
        // a fresh row is inflated every time; the recycled view is not reused
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so parent-based layout params are not applied to the row.
        grid = inflater.inflate(R.layout.item_state, null);
        TextView textView = (TextView) grid.findViewById(R.id.textview);

        StateItem stateItem = stateItemArrayList.get(i);
        textView.setText(stateItem.getTitle());

        return grid;
    }
}
