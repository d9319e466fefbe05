/*
 * An AsyncTask that posts the tag and e-mail as form fields through JSONParser and maps the JSON
 * reply to a RegisterResponse. The result goes to the callback on the UI thread. A null base URL
 * or a failed parse gives a null result.
 */
package com.ixtalor.healthmarkets.async.tasks;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtalor.healthmarkets.api.JSONParser;
import com.ixtalor.healthmarkets.api.RegisterCallback;
import com.ixtalor.healthmarkets.models.RegisterResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AsyncRegisterTask extends AsyncTask<String, String, RegisterResponse> {

    private RegisterCallback registerCallback;

    public AsyncRegisterTask(RegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    @Override
    protected RegisterResponse doInBackground(String... args) {
        String baseUrl = args[0];
        String tag = args[1];
        // The e-mail is taken from the fourth argument while the third is never read, so callers
        // must pass at least four arguments with the e-mail in position four.
        String email = args[3];

        // Building Parameters
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("tag", tag));
        // Only these two fields are sent, and no other argument reaches the request.
        params.add(new BasicNameValuePair("email", email));

        RegisterResponse registerResponse = null;

        if (baseUrl != null) {

            JSONParser jsonParser = new JSONParser();
            String json = jsonParser.getJSONFromUrlPost(baseUrl, params);
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                // Date fields in the reply are parsed with this pattern, a space between the date
                // and the time.
                objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                registerResponse = objectMapper.readValue(json, RegisterResponse.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return registerResponse;
    }

    @Override
    protected void onPostExecute(RegisterResponse result) {
        // The callback receives null when no request was made or the reply could not be mapped.
        registerCallback.callback(result);
    }
}
