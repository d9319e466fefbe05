/*
 * Sends one HTTP POST with a form-encoded body and reads the whole response as UTF-8 text. The
 * body is built before the connection opens, so its exact byte length is known for fixed-length
 * streaming. Any IOException, including an error status that makes getInputStream throw, is logged
 * and turned into an empty string, which the caller gets in place of JSON.
 */
package com.ixtalor.healthmarkets.api;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts form parameters to a URL and returns the response body, which the callers read as JSON.
 */
public class JSONParser {

    /**
     * Sends params (may be null) form-encoded in UTF-8. Returns the body, or "" when the request
     * fails.
     */
    public String getJSONFromUrlPost(String url, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (NameValuePair param : params) {
                    // A separator goes before every pair except the first, so two pairs give
                    // "email=a%40x.com&uid=u1", with the @ percent-encoded.
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(param.getName(), "UTF-8"));
                    form.append('=');
                    form.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            byte[] body = form.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Must equal the number of bytes written below; it also stops the connection from
            // buffering the whole body to work out a length.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            InputStream in = connection.getInputStream();
            Reader reader = new InputStreamReader(in, "UTF-8");
            StringBuilder response = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                response.append(buffer, 0, count);
            }
            reader.close();
            return response.toString();
        } catch (IOException e) {
            Log.e(JSONParser.class.getName(), "POST to " + url + " failed", e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
