/*
 * Registers a device ID and a group list by appending both to the base URL and posting with no
 * form fields. The reply is only logged, and the task's result is always null.
 */
package com.ixtalor.healthmarkets.async.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ixtalor.healthmarkets.api.JSONParser;

public class AsyncRegisterUrbanAirshipIdTask extends AsyncTask<String, String, String> {

  @Override
  protected String doInBackground(String... args) {
    String baseUrl = args[0];
    String devid = args[1];
    String grpsec = args[2];

    // Nothing is sent unless all three arguments are present.
    if (baseUrl != null && devid != null && grpsec != null) {

      // Commas become '+', which reads as a space in a query string, so "a,b" is sent as "s=a+b".
      baseUrl = baseUrl + "&devid=" + devid + "&s=" + grpsec.replace(",", "+");

      JSONParser jsonParser = new JSONParser();
      String json = jsonParser.getJSONFromUrlPost(baseUrl, null);
      Log.d(AsyncRegisterUrbanAirshipIdTask.class.getName(), json);
    }

    return null; // we don't care about the result
  }
}
