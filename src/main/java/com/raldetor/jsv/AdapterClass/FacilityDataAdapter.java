/*
 * Feeds a list view with one row per FacilityModel, showing the institution name, the leader's
 * full name, the city, a tappable mobile number and a photo. getCount sizes the list from the
 * ArrayList handed to the constructor. getView inflates item_education once per row view, caches
 * its children in a ViewHolder kept as the view's tag, and then fills them from the model at that
 * position. Tapping the number passes it to the phone dialer through mContext.
 */
package com.raldetor.jsv.AdapterClass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldetor.jsv.ModelClass.FacilityModel;
import com.raldetor.jsv.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FacilityDataAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<FacilityModel> facilityModelArrayList;

    public FacilityDataAdapter(Context c, ArrayList<FacilityModel> facilityModelArrayList) {
        mContext = c;
        this.facilityModelArrayList = facilityModelArrayList;
    }

    public int getCount() {
        return facilityModelArrayList.size();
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

        // A null convertView means there is no recycled row, so the layout is inflated and its
        // children are looked up once. The holder stored in the tag lets later reuses of this view
        // skip findViewById.
        if (convertView == null) {

            v = View.inflate(mContext, R.layout.item_education, null);

            holder = new ViewHolder();

            holder.txtEducTitle = ((TextView) v.findViewById(R.id.txtEDUTitle));
            holder.txtEducDe = ((TextView) v.findViewById(R.id.txtEDUDE));
            holder.imgPhoto = (CircleImageView) v.findViewById(R.id.imgPhoto);
            holder.city = ((TextView) v.findViewById(R.id.city));
            holder.date = ((TextView) v.findViewById(R.id.date));

            v.setTag(holder);

        } else
            holder = (ViewHolder) v.getTag();

        // These are final locals because the anonymous click listener below captures them.
        final CircleImageView imageView = holder.imgPhoto;
        final TextView date = holder.date;

        FacilityModel facilityModel = facilityModelArrayList.get(pos);

        // Names over 20 characters are cut, so a 26-character name shows its first 20 characters
        // plus "...", while a name of exactly 20 characters is shown whole.
        if(facilityModel.getName_of_institution().length()>20){
            holder.txtEducTitle.setText(facilityModel.getName_of_institution().substring(0,20)+"...");
        }else{
            holder.txtEducTitle.setText(facilityModel.getName_of_institution());
        }
        holder.txtEducDe.setText(facilityModel.getVihar_Tleader_fname() +" "+ facilityModel.getVihar_Tleader_lname());

        holder.city.setText(facilityModel.getCity());
        // The view with id date holds the leader's mobile number in this row, and it is coloured
        // teal to stand out as tappable.
        date.setText(facilityModel.getVihar_Tleader_mob());
        date.setTextColor(Color.parseColor("#009688"));

        // tapping the number opens the dialer with it
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number is read from the view when it is clicked. The listener is replaced on
                // every bind, so on a recycled row it dials the current row's number.
                intent.setData(Uri.parse("tel:"+date.getText().toString()));
                // NEW_TASK is set because mContext need not be an Activity, and starting an
                // activity from another kind of context requires this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        });

        // Glide loads the facility image asynchronously. Loading into a reused view replaces that
        // view's earlier pending request.
        Glide.with(mContext).load(facilityModel.getImg_facility()).into(imageView);

        return v;
    }

    class ViewHolder {

        public TextView txtEducTitle;
        public TextView txtEducDe;
        public CircleImageView imgPhoto;
        public TextView city;
        public TextView date;
    }
}
