/*
 * Binds a list of FacilityModel items to grid cells, each showing the name cut to twenty
 * characters and an image that Glide loads from the item's image path. Cells are recycled through
 * a ViewHolder kept in the view's tag, so lookups happen once per inflated cell. The adapter keeps
 * the caller's list reference, so changes to that list show after notifyDataSetChanged.
 */
package com.raldetor.jsv.AdapterClass;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldetor.jsv.ModelClass.FacilityModel;
import com.raldetor.jsv.R;

import java.util.ArrayList;

public class FacilityAdapter extends BaseAdapter {

    Context mContext;

    ArrayList<FacilityModel> facilityModelArrayList;


    public FacilityAdapter(Context c, ArrayList<FacilityModel> facilityModelArrayList) {
        mContext = c;
        this.facilityModelArrayList = facilityModelArrayList;
    }


    @Override
    public int getCount() {
        return facilityModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the FacilityModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {

        ViewHolder viewHolder;
        if (v == null) {
            v = View.inflate(mContext, R.layout.grid_singl, null);
            viewHolder = new ViewHolder();
            viewHolder.grid_text = (TextView) v.findViewById(R.id.grid_text);
            viewHolder.grid_image = (ImageView) v.findViewById(R.id.grid_image);
            viewHolder.grid_image.setFocusable(false);
            // Set once when the cell is inflated; recycled cells keep it.
            viewHolder.grid_image.setMaxWidth(107);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        ImageView image = viewHolder.grid_image;
        FacilityModel facilityModel = facilityModelArrayList.get(pos);

        // Names longer than 20 characters become their first 20 plus "...", so a 25-character name
        // shows as 23 characters; a name of exactly 20 is shown whole.
        if (facilityModel.getName().length() > 20) {
            viewHolder.grid_text.setText(facilityModel.getName().substring(0, 20) + "...");
        } else {
            viewHolder.grid_text.setText(facilityModel.getName());
        }


        Log.e("ImagePath=>", facilityModel.getFacility_image());
        // SOURCE caches the downloaded original rather than the resized result; loading into the
        // reused ImageView replaces any request still pending from the cell's earlier position.
        Glide.with(mContext)
                .load(facilityModel.getFacility_image())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(image);

        return v;
    }

    class ViewHolder {

        public TextView grid_text;
        public ImageView grid_image;
    }
}
