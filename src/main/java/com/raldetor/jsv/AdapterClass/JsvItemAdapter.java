/*
 * Shows the home-screen menu as cards in a RecyclerView, each with a name and a Glide-loaded
 * thumbnail, and routes taps by card position. Positions 2 to 5 open an activity directly.
 * Positions 0 and 1 open a themed dialog built by openDialog, whose image buttons start the next
 * screen and then dismiss the dialog. The type string chosen at bind time ("Vihar" or "Sadhu")
 * picks the dialog layout, its title and the target of each image.
 */
package com.raldetor.jsv.AdapterClass;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldetor.jsv.CreateRoute;
import com.raldetor.jsv.Event;
import com.raldetor.jsv.FacilityItems;
import com.raldetor.jsv.JainKnowledge;
import com.raldetor.jsv.ModelClass.JsvItemModel;
import com.raldetor.jsv.NearMe;
import com.raldetor.jsv.News;
import com.raldetor.jsv.R;
import com.raldetor.jsv.RouteTaken;
import com.raldetor.jsv.SampradayCategory;

import java.util.List;

public class JsvItemAdapter extends RecyclerView.Adapter<JsvItemAdapter.MyViewHolder> {

    private Context mContext;
    private List<JsvItemModel> jsvItemModelList;

    /**
     * Holds the four child views of an album_card so binding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count;
        public ImageView thumbnail, overflow;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            count = (TextView) view.findViewById(R.id.count);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            overflow = (ImageView) view.findViewById(R.id.overflow);
        }
    }


    public JsvItemAdapter(Context mContext, List<JsvItemModel> jsvItemModelList) {
        this.mContext = mContext;
        this.jsvItemModelList = jsvItemModelList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        JsvItemModel jsv = jsvItemModelList.get(position);
        holder.title.setText(jsv.getName());
        // The song-count text and the overflow icon are set but then hidden, so a card shows only
        // its title and thumbnail.
        holder.count.setText(jsv.getNumOfSongs() + " songs");
        holder.count.setVisibility(View.GONE);
        holder.overflow.setVisibility(View.GONE);

        // loading album cover using Glide library
        Glide.with(mContext).load(jsv.getThumbnail()).into(holder.thumbnail);

        // A new listener is set on each bind, and it captures this bind's position, so the menu
        // meaning is tied to the card's index in the list rather than to its model.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 opens the Vihar dialog, 1 opens the Sadhu dialog, and 2 to 5 open
                // FacilityItems, JainKnowledge, News and Event. A card at position 6 or later does
                // nothing when tapped.
                if (position == 0) {
                    final String type = "Vihar";
                    openDialog(type);

                } else if (position == 1) {
                    final String type = "Sadhu";
                    openDialog(type);

                } else if (position == 2) {
                    Intent i = new Intent(mContext, FacilityItems.class);
                    mContext.startActivity(i);


                } else if (position == 3) {
                    Intent i = new Intent(mContext, JainKnowledge.class);
                    // JainKnowledge receives an extra keyed "g" whose value is the literal text
                    // "type".
                    i.putExtra("g", "type");
                    mContext.startActivity(i);

                } else if (position == 4) {
                    Intent i = new Intent(mContext, News.class);
                    mContext.startActivity(i);

                } else if (position == 5) {
                    Intent i = new Intent(mContext, Event.class);
                    mContext.startActivity(i);
                }


            }
        });
    }


    @Override
    public int getItemCount() {
        return jsvItemModelList.size();
    }


    /**
     * Builds and shows a MyDialogTheme dialog for the given type. "Vihar" uses vihar_dailog with
     * three images and "Sadhu" uses dailog_facility with four. Each image starts an activity
     * through mContext and then closes the dialog.
     */
    private void openDialog(final String  type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = null;
        if(type.equals("Vihar")) {
            view = inflater.inflate(R.layout.vihar_dailog, null);

            builder.setTitle("Vihar Charya");
        }else if(type.equals("Sadhu")){
            view = inflater.inflate(R.layout.dailog_facility, null);

            builder.setTitle("Sadhu Parichay");

        }

        builder.setView(view);

        // The dialog is created before the listeners are wired so that each listener can capture
        // alert and dismiss it after starting its activity.
        final AlertDialog alert = builder.create();

        // Both layouts must contain image1 to image3, because these lookups run for either type.
        ImageView imageView1 = view.findViewById(R.id.image1);
        ImageView imageView2 = view.findViewById(R.id.image2);
        ImageView imageView3 = view.findViewById(R.id.image3);




        // For Vihar, the first image opens CreateRoute. For Sadhu, it opens SampradayCategory with
        // the STHANAKWASI extras.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = null;

                if(type.equals("Vihar")) {
                    i = new Intent(mContext, CreateRoute.class);


                }

                if(type.equals("Sadhu")){
                    i = new Intent(mContext,SampradayCategory.class);
                    // SampradayCategory is told which sect to list through the "type" code and the
                    // "title" text. The four Sadhu images map to S, M, T and D.
                    i.putExtra("type","S");
                    i.putExtra("title","STHANAKWASI");

                }
                mContext.startActivity(i);
                alert.dismiss();

            }
        });
        // The second image opens NearMe for Vihar, or SampradayCategory with type "M" and title
        // MANDIRMARGI for Sadhu.
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = null;

                if(type.equals("Vihar")) {
                     i = new Intent(mContext, NearMe.class);

                }

                if(type.equals("Sadhu")){
                    i = new Intent(mContext,SampradayCategory.class);
                    i.putExtra("type","M");
                    i.putExtra("title","MANDIRMARGI");

                }
                mContext.startActivity(i);
                alert.dismiss();

            }
        });
        // The third image opens RouteTaken for Vihar, or SampradayCategory with type "T" and title
        // TERAPANTHI for Sadhu.
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = null;
                if(type.equals("Vihar")) {
                     i = new Intent(mContext, RouteTaken.class);

                }

                if(type.equals("Sadhu")){
                    i = new Intent(mContext,SampradayCategory.class);
                    i.putExtra("type","T");
                    i.putExtra("title","TERAPANTHI");

                }
                mContext.startActivity(i);
                alert.dismiss();

            }
        });

        // image4 is looked up only for Sadhu, so the Vihar layout does not need to contain it.
        if(type.equals("Sadhu")){
            ImageView imageView4 = view.findViewById(R.id.image4);
            imageView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext,SampradayCategory.class);
                    i.putExtra("type","D");
                    i.putExtra("title","DIGAMBAR");
                    mContext.startActivity(i);
                    alert.dismiss();

                }
            });
        }

        // The dialog is shown only after every listener is attached, so no tap can reach an
        // unwired image.
        alert.show();
    }
}
