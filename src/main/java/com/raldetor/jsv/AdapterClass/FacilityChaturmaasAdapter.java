/*
 * Binds chaturmaas records to rows of the education item layout and lets them be narrowed by a
 * prefix search. getView reads facilityChaturmaasModelArrayList, the list currently shown, while
 * the filter keeps a master copy in MfacilityChaturmaasModelArrayList, taken from the shown list
 * the first time filtering runs. performFiltering matches against that master copy and
 * publishResults swaps the shown list for the result, so each new search starts from the full set
 * rather than the last result. Each row shows a shortened name, the year in a fixed color and a
 * round image.
 */
package com.raldetor.jsv.AdapterClass;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldetor.jsv.ModelClass.FacilityChaturmaasModel;
import com.raldetor.jsv.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FacilityChaturmaasAdapter extends BaseAdapter implements Filterable {

    Context mContext;

    /**
     * The first list is what getCount and getView read and is replaced by every filter result; the
     * second stays null until the first filter call, then holds the full set.
     */
    ArrayList<FacilityChaturmaasModel> facilityChaturmaasModelArrayList, MfacilityChaturmaasModelArrayList;

    public FacilityChaturmaasAdapter(Context c, ArrayList<FacilityChaturmaasModel> facilityChaturmaasModelArrayList) {
        mContext = c;
        this.facilityChaturmaasModelArrayList = facilityChaturmaasModelArrayList;
    }


    @Override
    public int getCount() {
        return facilityChaturmaasModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the shown model, so after a search it is the row on screen.
        return facilityChaturmaasModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread and swaps in the result list, so getCount and getView
                // then see only the matches.
                facilityChaturmaasModelArrayList = (ArrayList<FacilityChaturmaasModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {


                FilterResults results = new FilterResults();
                List<FacilityChaturmaasModel> FilteredArrList = new ArrayList<>();

                // Taken only on the first filter call, before any narrowing, so it holds the full
                // list; it is a new list, so items the caller adds to the original list afterwards
                // are not in it.
                if (MfacilityChaturmaasModelArrayList == null) {
                    MfacilityChaturmaasModelArrayList = new ArrayList<>(facilityChaturmaasModelArrayList);
                }

                Log.e("constraint1", "=>" + constraint);
                // A null or empty query restores the whole master list.
                if (constraint == null || constraint.length() == 0) {

                    results.count = MfacilityChaturmaasModelArrayList.size();
                    results.values = MfacilityChaturmaasModelArrayList;
                } else {
                    // The query is lower-cased once; an item matches if its lower-cased name or
                    // year starts with it. Example: "20" matches year "2019" but not a name like
                    // "Pune 2020", because matching is by prefix only.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < MfacilityChaturmaasModelArrayList.size(); i++) {
                        FacilityChaturmaasModel data = MfacilityChaturmaasModelArrayList.get(i);
                        if (data.getName().toLowerCase().startsWith(constraint.toString()) || data.getYear().toLowerCase().startsWith(constraint.toString())) {
                            FilteredArrList.add(data);
                        }
                    }
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
        return filter;


    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {

        CircleImageView image;
        ViewHolder viewHolder;
        if (v == null) {
            // Inflated without a parent; the ViewHolder goes into the tag so recycled rows skip
            // the findViewById lookups.
            v = View.inflate(mContext, R.layout.item_education, null);
            viewHolder = new ViewHolder();
            viewHolder.txtEducTitle = (TextView)v.findViewById(R.id.txtEDUTitle);
            viewHolder.txtEducDe = (TextView)v.findViewById(R.id.txtEDUDE);
            viewHolder.imgPhoto = (CircleImageView)v.findViewById(R.id.imgPhoto);
            viewHolder.city = (TextView) v.findViewById(R.id.city);
            viewHolder.date = (TextView) v.findViewById(R.id.date);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        image = viewHolder.imgPhoto;
        FacilityChaturmaasModel facilityChaturmaasModel = facilityChaturmaasModelArrayList.get(pos);

       // Names over 20 characters show as their first 20 plus "...".
       if(facilityChaturmaasModel.getName().length()>20){
            viewHolder.txtEducTitle.setText(facilityChaturmaasModel.getName().substring(0,20) + "...");
        }else {
            viewHolder.txtEducTitle.setText(facilityChaturmaasModel.getName());
        }

       // This shared layout's description and city views are cleared and hidden on every bind, so
       // a recycled row never shows them and only title, year and image remain.
       viewHolder.txtEducDe.setText("");
       viewHolder.txtEducDe.setVisibility(View.GONE);
        viewHolder.city.setText("");
        viewHolder.city.setVisibility(View.GONE);

        viewHolder.date.setText(facilityChaturmaasModel.getYear());

        viewHolder.date.setTextColor(Color.parseColor("#009688"));

        // Glide caches the downloaded source on disk, and the new load replaces any request left
        // on the reused image view.
        Glide.with(mContext)
                .load(facilityChaturmaasModel.getImg())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(image);

        return v;
    }

/**
 * Holds one row's view references, attached with setTag when the row is first inflated.
 */
private class ViewHolder {
    public TextView txtEducTitle, txtEducDe,city,date;
    public CircleImageView imgPhoto;


}
}
