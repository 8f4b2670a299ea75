/*
 * Sends one HTTP request on a background thread and parses the JSON reply on the main thread.
 * doInBackground takes five strings in order: a base URL, a path appended to it, the method "POST"
 * or "GET", a source tag and a value. When the tag is "FacilityItems", the value is sent as the
 * form field id. Non-blank reply lines are joined and handed to onPostExecute. For a JSON object
 * whose status is "1", onPostExecute reads each entry of its List array into a FacilityModel.
 */
package com.raldetor.jsv.BackgroundProcess;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldetor.jsv.ModelClass.FacilityModel;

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

public class AsyncTaskRunner extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {

        String responce = "";
        // All five parameters are read before the try, so passing fewer than five throws an
        // ArrayIndexOutOfBoundsException that the catch below never sees.
        String url = params[0];
        String hitApi = params[1];
        String apiType = params[2];
        String comeFrom = params[3];
        String perameter1=params[4];
        HttpPost httpPost = null;
        HttpGet httpGet = null;

        try {

            HttpClient myClient = new DefaultHttpClient();
            // Any method other than POST or GET leaves both requests null, so response stays null
            // and getEntity throws; the catch then returns an empty string.
            if (apiType.equals("POST")) {
                httpPost = new HttpPost(url+ hitApi);
            } else if (apiType.equals("GET")) {
                httpGet = new HttpGet(url+ hitApi);
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            if (comeFrom.equals("FacilityItems")) {
                nameValuePairs.add(new BasicNameValuePair("id", perameter1));
            }


            // The form body is built for every request but attached only for POST, so a GET never
            // sends the id field.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");

            HttpResponse response= null;
            if (apiType.equals("POST")) {
                httpPost.setEntity(entity);
                response=myClient.execute(httpPost);
            } else if (apiType.equals("GET")) {
                response=myClient.execute(httpGet);
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
            String sResponse = "";

            // Lines are joined with no separator and blank ones are dropped, so a reply of "{", an
            // empty line and "status":"1"} becomes {"status":"1"}.
            while ((sResponse = reader.readLine()) != null) {
                if (!sResponse.trim().equals("")) {
                    responce += (sResponse );
                }
            }
            reader.close();
            myClient.getConnectionManager().shutdown();
        } catch (Exception e) {
            // Any failure is logged and "" is returned, never a partly read reply.
            responce = "";
            Log.e("Exception Error", "" + e.getMessage());
        }
        return responce;
    }



    @Override
    protected void onPostExecute(String result) {
        // An empty reply (a failed request) parses to JSON null and is skipped.
        JsonElement je = new JsonParser().parse(result);
        // Arrays and primitive values are skipped here too, not only the JSON null from an empty
        // reply.
        if (!je.isJsonObject()) {
            return;
        }

        JsonObject finalResult = je.getAsJsonObject();
        // The object must carry status, since get returns null for a missing key and getAsString
        // would then throw; only the value "1" is processed.
        if (finalResult.get("status").getAsString().equals("1")) {

            if (finalResult.has("List")) {

                JsonArray arr = finalResult.getAsJsonArray("List");
                if (arr.size() > 0) {
                    for (int i = 0; i < arr.size(); i++) {
                        JsonObject obj = arr.get(i).getAsJsonObject();
                        FacilityModel facilityModel = new FacilityModel(obj.get("id").getAsString(), obj.get("cnt").getAsString(),
                                obj.get("name").getAsString(), obj.get("facility_image").getAsString());
                    }
                }
            }

        }
    }
}
