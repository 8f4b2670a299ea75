/*
 * Fetches news rows from ws_news_list.php with a search text, turns each into a NewsModel in
 * listNews, and shows them through the inner AdapterNews, which reads listNews directly. The first
 * load sends an empty search; each search press empties the list before the new request, whose
 * reply appends and refreshes. Tapping a row starts DispNewsActivity with that row's id and title
 * and finishes this screen.
 */
package com.raldetor.jsv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.raldetor.jsv.BackgroundProcess.ServiceTask;
import com.raldetor.jsv.ModelClass.NewsModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * The news list with a server-side search; a tap opens the item and closes this list.
 */
public class News extends AppCompatActivity {

    ProgressBar progressBar;
    ListView listViewNews;
    EditText ETsearch;
    ArrayList<NewsModel> listNews;
    AdapterNews mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.education_list_activity);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden at start; each ServiceTask is handed this bar.
        progressBar.setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.r3)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText("News");
        ETsearch = (EditText) findViewById(R.id.ETsearch);
        // Must exist before the adapter is used, since getCount and getView read it directly.
        listNews = new ArrayList<NewsModel>();
        mAdapter = new AdapterNews(getApplicationContext());
        listViewNews = (ListView) findViewById(R.id.listViewNews);
        listViewNews.setAdapter(mAdapter);
        getNews("");

        ((ImageButton) findViewById(R.id.BTsearch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing and notifying first removes the old rows at once; without it the
                // reply's rows would be appended after the previous results.
                listNews.clear();
                mAdapter.notifyDataSetChanged();
                getNews(ETsearch.getText().toString());
            }
        });
        ((ImageButton) findViewById(R.id.BTback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            }
        });
        listViewNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                NewsModel newsModel = listNews.get(pos);
                Intent intent = new Intent(getApplicationContext(), DispNewsActivity.class);
                // The int id travels as a String through "" + concatenation, e.g. 42 becomes "42".
                intent.putExtra("NewsId", "" + newsModel.getId());
                intent.putExtra("NewsTitle", newsModel.getNewsTitle());
                intent.putExtra("isNtfc", "0");
                startActivity(intent);
                // Finishing here takes the list off the back stack, so leaving the detail does not
                // return to it; the slide runs opposite to the back button's.
                finish();
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
            }
        });
    }

    private void getNews(String search) {
        new ServiceTask(this, progressBar, "ws_news_list.php", "search", search) {
            @Override
            protected void onReply(JsonObject reply) {
                for (JsonObject obj : rows(reply, "List")) {
                    // NewsId is read as an int and like_cnt as a string; a missing key makes get
                    // return null and the read throw.
                    listNews.add(new NewsModel(obj.get("NewsId").getAsInt(), obj.get("NewsTitle").getAsString(),
                            obj.get("NewsThumb").getAsString(), obj.get("newsDesc").getAsString(),
                            obj.get("like_cnt").getAsString()));
                }
                // One refresh after the whole reply has been added, not one per row.
                mAdapter.notifyDataSetChanged();
            }
        }.start();
    }

    /**
     * Rows of item_news: the title, the start of the description and the picture.
     */
    public class AdapterNews extends BaseAdapter {

        /**
         * The application context passed in, used both to inflate rows and for Glide.
         */
        Context mContext;

        public AdapterNews(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return listNews.size();
        }

        @Override
        public Object getItem(int pos) {
            return listNews.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Ids are list positions, not news ids.
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; every field below is set again, date included, so
            // nothing of a previous row stays visible.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_news, null);
            }
            // The description may hold HTML: Html.fromHtml turns it into plain text before
            // trimming, e.g. "<p> Hello</p>" shows as "Hello".
            NewsModel newsModel = listNews.get(pos);
            ((TextView) convertView.findViewById(R.id.name)).setText(newsModel.getNewsTitle());
            ((TextView) convertView.findViewById(R.id.location)).setText(Html.fromHtml(newsModel.getNewsDesc()).toString().trim());
            convertView.findViewById(R.id.date).setVisibility(View.GONE);
            Glide.with(mContext).load(newsModel.getNewsThumb()).into((CircleImageView) convertView.findViewById(R.id.imgPhoto));
            return convertView;
        }
    }
}
