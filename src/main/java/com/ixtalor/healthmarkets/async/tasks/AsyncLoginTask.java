/*
 * An AsyncTask that posts the tag, e-mail and password as form fields through JSONParser. It maps
 * the JSON reply to a LoginResponse and hands it to the callback on the UI thread. A null base URL
 * or a failed parse gives a null result.
 */
package com.ixtalor.healthmarkets.async.tasks;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtalor.healthmarkets.api.JSONParser;
import com.ixtalor.healthmarkets.api.LoginCallback;
import com.ixtalor.healthmarkets.models.LoginResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AsyncLoginTask extends AsyncTask<String, String, LoginResponse> {

  private LoginCallback loginCallback;

  public AsyncLoginTask(LoginCallback loginCallback) {
    this.loginCallback = loginCallback;
  }

  @Override
  protected LoginResponse doInBackground(String... args) {
    // The arguments must be, in order, the base URL, tag, e-mail and password. Fewer than four
    // throws ArrayIndexOutOfBoundsException.
    String baseUrl = args[0];
    String tag = args[1];
    String email = args[2];
    String password = args[3];

    // Building Parameters
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("tag", tag));
    params.add(new BasicNameValuePair("email", email));
    params.add(new BasicNameValuePair("password", password));

    LoginResponse loginResponse = null;

    if (baseUrl != null) {

      JSONParser jsonParser = new JSONParser();
      String json = jsonParser.getJSONFromUrlPost(baseUrl, params);
      ObjectMapper objectMapper = new ObjectMapper();
      try {
        // Date fields in the reply are parsed with this pattern, a space between the date and the
        // time.
        objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        loginResponse = objectMapper.readValue(json, LoginResponse.class);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return loginResponse;
  }

  @Override
  protected void onPostExecute(LoginResponse result) {
    // The callback receives null when no request was made or the reply could not be mapped.
    loginCallback.callback(result);
  }
}
