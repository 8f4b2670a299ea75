/*
 * Loads facility data from the server into either a list behind an adapter or a set of text views.
 * A caller first calls FacilityList for list mode or FacilityDisp for detail mode. Each stores the
 * context, its targets and the check tag in fields. The caller then calls listDetails with a path,
 * a method and an id. Its AsyncTask requests SERVER_URL plus the path in the background, then on
 * the main thread dismisses a progress dialog and passes the reply to listDataSet. listDataSet
 * fills the targets from a List or a Detail array and refreshes the adapter in list mode.
 */
package com.raldetor.jsv.BackgroundProcess;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import com.raldetor.jsv.AdapterClass.FacilityAdapter;
import com.raldetor.jsv.Constant.ConstantVarriable;
import com.raldetor.jsv.ModelClass.FacilityModel;
import com.raldetor.jsv.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BackgroundTaskRunner {

    /**
     * Set by both configure methods; it is used for the progress dialog and, on the background
     * thread, to read the SERVER_URL string resource.
     */
    private Context context;
    /**
     * List-mode target: parsed facilities are appended here and facilityAdapter is notified
     * afterwards; both stay null if only FacilityDisp was called.
     */
    private ArrayList<FacilityModel> facilityModelArrayList;
    private FacilityAdapter facilityAdapter;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so the two steps of one task share
     * it through this field.
     */
    private ProgressDialog progressDialog;
    private String jsonReturn;
    /**
     * Detail-mode target; listDataSet writes indices 0 to 34, so it needs at least 35 views.
     */
    private List<TextView> textViewList;
    /**
     * Shared by both phases: "FacilityItems" adds the id form field to the request and, after
     * parsing, makes listDataSet notify the adapter. Whichever configure method ran last decides
     * its value. If it is null, equals throws inside the request's try, the reply is empty and
     * nothing is filled.
     */
    private String check;
    public void FacilityList(Context context, ArrayList<FacilityModel> facilityModelArrayList, FacilityAdapter
            facilityAdapter, String check) {
        this.context = context;
        this.facilityModelArrayList = facilityModelArrayList;
        this.facilityAdapter = facilityAdapter;
        this.check=check;
    }

    public void FacilityDisp(Context context,List<TextView> textViewList, String check){
        this.context=context;
        this.textViewList=textViewList;
        this.check=check;
    }

    /**
     * Expects three strings in order: the path, the method ("POST" or "GET") and the id value.
     * doInBackground reads them before its try, so passing fewer than three throws on the
     * background thread unhandled. As AsyncTask.execute requires, this must be called on the main
     * thread, after one of the configure methods.
     */
    public void listDetails(String... param) {

        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(context, "ProgressDialog", "Wait for ");
            }

            @Override
            protected String doInBackground(String... params) {
                String responce = "";
                // Only the path is passed in, because the base URL comes from the string resource;
                // the two are concatenated as they are, with no separator added.
                String url=context.getResources().getString(R.string.SERVER_URL);
                String hitApi = params[0];
                String apiType = params[1];
                String perameter1=params[2];
                HttpPost httpPost = null;
                HttpGet httpGet = null;

                try {

                    HttpClient myClient = new DefaultHttpClient();

                    if (apiType.equals("POST")) {
                        httpPost = new HttpPost(url+ hitApi);
                    } else if (apiType.equals("GET")) {
                        httpGet = new HttpGet(url+ hitApi);
                    }

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    // Only the "FacilityItems" tag sends the id field; with any other tag, a POST
                    // sends an empty form.
                    if (check.equals("FacilityItems")) {
                        nameValuePairs.add(new BasicNameValuePair("id", perameter1));
                    } else if (check.equals("FacilityItems")) {

                    }


                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

                    HttpResponse response = null;
                    if (apiType.equals("POST")) {
                        httpPost.setEntity(entity);
                        response = myClient.execute(httpPost);
                    } else if (apiType.equals("GET")) {
                        response = myClient.execute(httpGet);
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                    String sResponse = "";

                    while ((sResponse = reader.readLine()) != null) {
                        if (!sResponse.trim().equals("")) {
                            responce += (sResponse);
                        }
                    }
                    reader.close();
                    myClient.getConnectionManager().shutdown();
                } catch (Exception e) {
                    // responce is not reset here. A failure while reading returns the lines joined
                    // so far. A failure before reading, such as an unknown method leaving response
                    // null, returns an empty string.
                    Log.e("Exception Error", "" + e.getMessage());
                }
                return responce;

            }

            @Override
            protected void onPostExecute(String result) {
                // The dialog is closed before parsing, so it goes away even when listDataSet
                // fails.
                progressDialog.dismiss();
                // getJsonReturn stores the reply in jsonReturn and passes it through unchanged.
                listDataSet(getJsonReturn(result));

            }

        };

        asyncTask.execute(param);


    }

    /**
     * Records the latest reply in jsonReturn and returns its argument; nothing in this class reads
     * that field back.
     */
    public String getJsonReturn(String jsonReturn){
        this.jsonReturn=jsonReturn;
        return jsonReturn;
    }

    /**
     * Runs on the main thread from onPostExecute. Any JSON error, missing key or short view list
     * throws into the single catch, which ends the method with no adapter refresh, while updates
     * made before the failure remain.
     */
    private void listDataSet(String jsonResult) {
        try {


            // An empty reply from a failed request makes the JSONObject constructor throw, so the
            // catch is reached and neither the list nor the views change.
            JSONTokener je = new JSONTokener(jsonResult);


            JSONObject finalResult = new JSONObject(je);
            // A missing status throws; any value other than "1" skips straight to the refresh
            // step.
            if (finalResult.getString("status").equals("1")) {

                // List is checked first, and a Detail array is read only when the reply has no
                // List.
                if (finalResult.has("List")) {

                    JSONArray array = finalResult.getJSONArray("List");
                    Log.e("JSONARRAY=>", array.toString() + "");

                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // The four keys come from ConstantVarriable.getStringFicilityList() at
                            // indices 0 to 3, in the constructor's argument order; a missing key
                            // throws and stops the loop.
                            FacilityModel facilityModel = new FacilityModel(obj.getString(ConstantVarriable.getStringFicilityList().get(0)),
                                    obj.getString(ConstantVarriable.getStringFicilityList().get(1)), obj.getString(ConstantVarriable.getStringFicilityList().get(2)),
                                    obj.getString(ConstantVarriable.getStringFicilityList().get(3)));
                            // The caller's list is not cleared first, so a repeat call appends
                            // after the earlier entries. If entry 2 of 5 throws, entries 0 and 1
                            // stay added but the adapter is not notified.
                            facilityModelArrayList.add(facilityModel);
                        }
                    }
                } else if (finalResult.has("Detail")) {
                    JSONArray arr = finalResult.getJSONArray("Detail");
                    if (arr.length() > 0) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            // The array is rebuilt from textViewList on every pass. Each Detail
                            // entry writes to the same views, so with several entries the last
                            // one's values stay on screen.
                            TextView[] textViews=textViewList.toArray(new TextView[textViewList.size()]);

                            // the first three fields are read but not shown
                            obj.getString(ConstantVarriable.getStringFicilityDetail().get(0));
                            obj.getString(ConstantVarriable.getStringFicilityDetail().get(1));
                            obj.getString(ConstantVarriable.getStringFicilityDetail().get(2));
                            // textViews[i] takes key i+3 up to textViews[3]; from textViews[6] on
                            // it takes key i+5, since keys 9 and 10 are only fallbacks. For example
                            // textViews[34] takes key 39.
                            textViews[0].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(3)));
                            textViews[1].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(4)));
                            textViews[2].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(5)));
                            textViews[3].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(6)));
                            // fall back to the alternate field when the primary one is empty
                            if(!obj.getString(ConstantVarriable.getStringFicilityDetail().get(7)).isEmpty()){
                                textViews[4].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(7)));}
                            else{
                                textViews[4].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(9)));}
                            // The same fallback applies to textViews[5], with key 8 first and key
                            // 10 when key 8 is empty.
                            if(!obj.getString(ConstantVarriable.getStringFicilityDetail().get(8)).isEmpty()){
                                textViews[5].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(8)));}
                            else{
                                textViews[5].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(10)));}
                            textViews[6].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(11)));
                            textViews[7].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(12)));
                            textViews[8].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(13)));
                            textViews[9].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(14)));
                            textViews[10].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(15)));
                            textViews[11].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(16)));
                            textViews[12].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(17)));
                            textViews[13].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(18)));
                            textViews[14].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(19)));
                            textViews[15].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(20)));
                            textViews[16].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(21)));
                            textViews[17].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(22)));
                            textViews[18].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(23)));
                            textViews[19].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(24)));
                            textViews[20].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(25)));
                            textViews[21].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(26)));
                            textViews[22].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(27)));
                            textViews[23].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(28)));
                            textViews[24].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(29)));
                            textViews[25].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(30)));
                            textViews[26].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(31)));
                            textViews[27].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(32)));
                            textViews[28].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(33)));
                            textViews[29].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(34)));
                            textViews[30].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(35)));
                            textViews[31].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(36)));
                            textViews[32].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(37)));
                            textViews[33].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(38)));
                            // This is the highest index written, so with fewer than 35 views the
                            // first missing index throws and the remaining views keep their old
                            // text.
                            textViews[34].setText( obj.getString(ConstantVarriable.getStringFicilityDetail().get(39)));

                        }

                    }

                }

            }
            // Only list mode needs a refresh, because in detail mode the text views were set
            // directly above. This step is also reached when status is not "1", so the adapter is
            // then notified with no new data.
            if (check.equals("FacilityItems")) {

                facilityAdapter.notifyDataSetChanged();
            } else if (check.equals("DispFacility")) {



            }

        } catch (Exception e) {
            // The error is printed and swallowed, so the caller gets no signal that loading
            // failed.
            e.printStackTrace();
        }

    }

}
