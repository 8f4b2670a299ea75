/*
 * Binds chaturmaas sadhu records to rows of the shared education item layout, with a prefix search
 * over name and year. getView reads facilityChaturmaasSadhuModelArrayList, the list currently
 * shown, while the filter keeps the full set in mFacilityChaturmaasSadhuModelArrayList, copied
 * from the shown list on the first filter call. performFiltering searches that full copy and
 * publishResults replaces the shown list with the matches, so each new query starts from
 * everything. Rows show a shortened name, the year in a fixed color and a round image loaded from
 * the facility image path.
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
import com.raldetor.jsv.ModelClass.FacilityChaturmaasSadhuModel;
import com.raldetor.jsv.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FacilityChaturmaasSadhuAdapter extends BaseAdapter implements Filterable {

    Context mContext;

    /**
     * The first list is what getCount and getView read and changes with each filter result; the
     * second is null until the first filter call, then holds the full set.
     */
    ArrayList<FacilityChaturmaasSadhuModel> facilityChaturmaasSadhuModelArrayList,mFacilityChaturmaasSadhuModelArrayList;


    public FacilityChaturmaasSadhuAdapter(Context c, ArrayList<FacilityChaturmaasSadhuModel> facilityChaturmaasSadhuModelArrayList) {
        mContext = c;
        this.facilityChaturmaasSadhuModelArrayList = facilityChaturmaasSadhuModelArrayList;
    }


    @Override
    public int getCount() {
        return facilityChaturmaasSadhuModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the shown model, so after a search it is the row on screen.
        return facilityChaturmaasSadhuModelArrayList.get(position);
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
                // Runs on the main thread and swaps in the matches, so the list view then shows
                // only them.
                facilityChaturmaasSadhuModelArrayList = (ArrayList<FacilityChaturmaasSadhuModel>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {


                FilterResults results = new FilterResults();
                List<FacilityChaturmaasSadhuModel> FilteredArrList = new ArrayList<>();

                // Copied only on the first filter call, before anything is narrowed, so it holds
                // the complete list; as a new list, it does not pick up items added to the
                // caller's list afterwards.
                if (mFacilityChaturmaasSadhuModelArrayList == null) {
                    mFacilityChaturmaasSadhuModelArrayList = new ArrayList<>(facilityChaturmaasSadhuModelArrayList);
                }

                Log.e("constraint1","=>" + constraint);
                // A null or empty query brings back every item from the full copy.
                if (constraint == null || constraint.length() == 0) {

                    results.count = mFacilityChaturmaasSadhuModelArrayList.size();
                    results.values = mFacilityChaturmaasSadhuModelArrayList;
                } else {
                    // The query is lower-cased once and compared as a prefix of each lower-cased
                    // name or year. Example: "sa" matches the name "Sagar" but not "Vasant", since
                    // only prefixes count.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mFacilityChaturmaasSadhuModelArrayList.size(); i++) {
                        FacilityChaturmaasSadhuModel data = mFacilityChaturmaasSadhuModelArrayList.get(i);
                        if (data.getName().toLowerCase().startsWith(constraint.toString()) ||data.getYear().toLowerCase().startsWith(constraint.toString())) {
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
            // Inflated without a parent; the holder is stored in the tag so recycled rows skip the
            // lookups.
            v = View.inflate(mContext, R.layout.item_education, null);
            viewHolder = new ViewHolder();

            viewHolder.txtEducTitle =(TextView)v.findViewById(R.id.txtEDUTitle);
            viewHolder.txtEducDe = (TextView)v.findViewById(R.id.txtEDUDE);
            viewHolder.imgPhoto = (CircleImageView)v.findViewById(R.id.imgPhoto);
            viewHolder.city = (TextView) v.findViewById(R.id.city);
            viewHolder.date = (TextView) v.findViewById(R.id.date);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }
        image = viewHolder.imgPhoto;
        // Log line shows both the record's chaturmaas id and its own id for each bound row.
        FacilityChaturmaasSadhuModel model = facilityChaturmaasSadhuModelArrayList.get(pos);
        Log.e("Chatu ID"," = "+model.getChaturmaas_id()+" "+model.getId());

        // Names over 20 characters show as their first 20 plus "...", so a 30-character name is
        // shown as 23.
        if(model.getName().length()>20){
            viewHolder.txtEducTitle.setText(model.getName().substring(0,20) + "...");
        }else {
            viewHolder.txtEducTitle.setText(model.getName());
        }

        // Description and city are cleared and hidden on every bind, since the shared layout has
        // them but these rows only use title, year and image.
        viewHolder.txtEducDe.setText("");
        viewHolder.txtEducDe.setVisibility(View.GONE);
        viewHolder.city.setText("");
        viewHolder.city.setVisibility(View.GONE);

        viewHolder.date.setText(model.getYear());

        viewHolder.date.setTextColor(Color.parseColor("#009688"));

        // Uses Glide's default caching, and the new load replaces any request still pending on the
        // recycled image view.
        Glide.with(mContext).load(model.getImg_facility()).into(image);

        return v;
    }
    /**
     * Holds one row's view references, set into the tag when the row is first inflated.
     */
    class ViewHolder {
        public TextView txtEducTitle, txtEducDe,city,date;
        public CircleImageView imgPhoto;
    }

}
