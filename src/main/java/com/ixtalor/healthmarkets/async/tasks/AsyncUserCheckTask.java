/*
 * An AsyncTask that posts the tag and user ID as form fields through JSONParser and maps the JSON
 * reply to a UserCheckResponse. The result goes to the callback on the UI thread. A null base URL
 * or a failed parse gives a null result.
 */
package com.ixtalor.healthmarkets.async.tasks;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtalor.healthmarkets.api.JSONParser;
import com.ixtalor.healthmarkets.api.UserCheckCallback;
import com.ixtalor.healthmarkets.models.UserCheckResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AsyncUserCheckTask extends AsyncTask<String, String, UserCheckResponse> {

  private UserCheckCallback userCheckCallback;

  public AsyncUserCheckTask(UserCheckCallback userCheckCallback) {
    this.userCheckCallback = userCheckCallback;
  }

  @Override
  protected UserCheckResponse doInBackground(String... args) {
    // The arguments must be, in order, the base URL, tag and user ID. Fewer than three throws
    // ArrayIndexOutOfBoundsException.
    String baseUrl = args[0];
    String tag = args[1];
    String uid = args[2];

    // Building Parameters
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("tag", tag));
    params.add(new BasicNameValuePair("uid", uid));

    UserCheckResponse userCheckResponse = null;

    if (baseUrl != null) {

      JSONParser jsonParser = new JSONParser();
      String json = jsonParser.getJSONFromUrlPost(baseUrl, params);
      ObjectMapper objectMapper = new ObjectMapper();
      try {
        // Date fields in the reply are parsed with this pattern, a space between the date and the
        // time.
        objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        userCheckResponse = objectMapper.readValue(json, UserCheckResponse.class);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return userCheckResponse;
  }

  @Override
  protected void onPostExecute(UserCheckResponse result) {
    // The callback receives null when no request was made or the reply could not be mapped.
    userCheckCallback.callback(result);
  }
}
