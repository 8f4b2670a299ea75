/*
 * Feeds a list view with one row per MyUploadModel, showing a name, a second name and a phone
 * number. getView inflates my_upload only when no recycled view is passed in, keeps the three text
 * views in a ViewHolder stored as the view's tag, and then fills them from the model at that row's
 * position.
 */
package com.raldetor.jsv.AdapterClass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldetor.jsv.ModelClass.MyUploadModel;
import com.raldetor.jsv.R;

import java.util.ArrayList;

public class MyUploadAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MyUploadModel> myUploadArrayList;

    public MyUploadAdapter(Context c, ArrayList<MyUploadModel> myUploadArrayList) {
        mContext = c;
        this.myUploadArrayList = myUploadArrayList;
    }

    public int getCount() {
        return myUploadArrayList.size();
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

        // Inflation and view lookup happen only for a new row. A recycled row gets its holder back
        // from the tag.
        if (convertView == null) {

            v = View.inflate(mContext, R.layout.my_upload, null);

            holder = new ViewHolder();

            holder.name = (TextView) v.findViewById(R.id.txt1);
            holder.secondName = (TextView) v.findViewById(R.id.txt2);
            holder.city = (TextView) v.findViewById(R.id.txt3);

            v.setTag(holder);

        } else
            holder = (ViewHolder) v.getTag();


        MyUploadModel myUpload = myUploadArrayList.get(pos);

        // A 25-character name is shown as its first 20 characters plus "...", while names of 20
        // characters or fewer are shown unchanged.
        if(myUpload.getName().length()>20){
            holder.name.setText(myUpload.getName().substring(0,20)+"...");
        }else {
            holder.name.setText(myUpload.getName());
        }

        holder.secondName.setText(myUpload.getFname());
        // The view held as city, id txt3, actually shows the mobile number, prefixed with "Phone
        // No. ".
        holder.city.setText("Phone No. " +myUpload.getMobile());

        return v;
    }

    class ViewHolder {

        public TextView name;
        public TextView secondName;
        public TextView city;
    }
}
