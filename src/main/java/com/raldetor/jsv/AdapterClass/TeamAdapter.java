package com.raldetor.jsv.AdapterClass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raldetor.jsv.ModelClass.TeamDetailsModel;
import com.raldetor.jsv.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Feeds a list view with one row per TeamDetailsModel, reusing the item_news layout to show a
 * member's name, designation and a circular photo. getView inflates the layout once per row view,
 * keeps its children in a ViewHolder stored as the tag, and then binds the model at that position,
 * with Glide loading the image.
 */
public class TeamAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TeamDetailsModel> teamDetailsModelArrayList;

    public TeamAdapter(Context c, ArrayList<TeamDetailsModel> teamDetailsModelArrayList) {
        mContext = c;
        this.teamDetailsModelArrayList = teamDetailsModelArrayList;
    }

    public int getCount() {
        return teamDetailsModelArrayList.size();
    }

    public Object getItem(int pos) {
        return pos;
    }

    public long getItemId(int pos) {
        return pos;
    }


    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;

        ViewHolder holder;

        if (convertView == null) {

            // The item_news layout is reused here, so its name and location views show the
            // member's name and designation.
            v = View.inflate(mContext, R.layout.item_news, null);

            holder = new ViewHolder();

            holder.name = (TextView) v.findViewById(R.id.name);
            holder.location = (TextView) v.findViewById(R.id.location);
            holder.date = (TextView) v.findViewById(R.id.date);
            holder.img = (CircleImageView) v.findViewById(R.id.imgPhoto);

            v.setTag(holder);

        } else
            holder = (ViewHolder) v.getTag();


        final CircleImageView img = holder.img;

        // The date view is hidden on every bind. The phone text set below is stored on it but not
        // displayed.
        holder.date.setVisibility(View.GONE);


        TeamDetailsModel teamDetailsModel = teamDetailsModelArrayList.get(pos);
        // Names over 20 characters are cut to their first 20 characters plus "...", so 30
        // characters become 23 shown characters.
        if(teamDetailsModel.getName().length()>20){
            holder.name.setText(teamDetailsModel.getName().substring(0,20)+"...");
        }else {
            holder.name.setText(teamDetailsModel.getName());
        }
        // The location view shows the member's designation.
        holder.location.setText(teamDetailsModel.getDesignation());
        holder.date.setText("Phone No. " +teamDetailsModel.getMobile());
        // DiskCacheStrategy.SOURCE caches the originally downloaded image data rather than resized
        // results, so repeat loads of the same URL can skip the network.
        Glide.with(mContext).load(teamDetailsModel.getImg()).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);

        return v;
    }

    /**
     * Caches one row's four child views so rebinding a recycled row needs no findViewById calls.
     */
    class ViewHolder {

        public TextView name;
        public TextView location;
        public TextView date;
        public CircleImageView img;
    }
}
