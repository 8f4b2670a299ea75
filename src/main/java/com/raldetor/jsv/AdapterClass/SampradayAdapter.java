/*
 * Fills a list or grid with the sampradaya names of a SampradayModel list, one item_state row per
 * entry. getCount gives the list size, and getView writes the entry's name into the row's single
 * text view.
 */
package com.raldetor.jsv.AdapterClass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldetor.jsv.ModelClass.SampradayModel;
import com.raldetor.jsv.R;

import java.util.ArrayList;

public class SampradayAdapter extends BaseAdapter {
    private Context mContext;
    ArrayList<SampradayModel> sampradayModelArrayList;

    public SampradayAdapter(Context c, ArrayList<SampradayModel> sampradayModelArrayList) {
        mContext = c;
        this.sampradayModelArrayList = sampradayModelArrayList;
    }

    public int getCount() {
        return sampradayModelArrayList.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    /**
     * Builds the cell for position i from the model at that index, and returns the inflated
     * item_state view whatever view was passed in.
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
        // The root is null, so the layout is inflated without a parent and the root's layout_
        // attributes are not applied from a parent.
        grid = inflater.inflate(R.layout.item_state, null);
        TextView textView = (TextView) grid.findViewById(R.id.textview);

        SampradayModel sampradayModel = sampradayModelArrayList.get(i);
        // Each row shows only the sampradaya name, with no other field of the model.
        textView.setText(sampradayModel.getSampradaya_name());

        return grid;
    }
}
