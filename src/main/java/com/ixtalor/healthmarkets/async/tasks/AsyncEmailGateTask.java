/*
 * An AsyncTask that builds a GET URL from five string arguments and reads the XML reply through
 * Jackson into an EmailGateSite. It then hands that result, with the document ID, to the callback
 * on the UI thread. A null base URL or a failed read gives a null result. The document ID is
 * carried from the background step to onPostExecute in a field.
 */
package com.ixtalor.healthmarkets.async.tasks;

import android.os.AsyncTask;

import com.fasterxml.aalto.stax.InputFactoryImpl;
import com.fasterxml.aalto.stax.OutputFactoryImpl;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.ixtalor.healthmarkets.api.EmailGateCallback;
import com.ixtalor.healthmarkets.models.EmailGateSite;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class AsyncEmailGateTask extends AsyncTask<String, String, EmailGateSite> {

  private EmailGateCallback emailGateCallback;
  private String docId;

  public AsyncEmailGateTask(EmailGateCallback emailGateCallback) {
    this.emailGateCallback = emailGateCallback;
  }

  @Override
  protected EmailGateSite doInBackground(String... args) {
    // The arguments must be, in order, the base URL, tag, e-mail, ticker and document ID. Fewer
    // than five throws ArrayIndexOutOfBoundsException.
    String baseUrl = args[0];
    String tag = args[1];
    String email = args[2];
    String ticker = args[3];
    String id = args[4];

    // Kept in a field because onPostExecute receives only the result.
    docId = id;

    EmailGateSite emailGateSite = null;

    if (baseUrl != null) {

      XmlFactory xmlFactory = new XmlFactory(new InputFactoryImpl(), new OutputFactoryImpl());
      JacksonXmlModule module = new JacksonXmlModule();
      module.setDefaultUseWrapper(false);
      XmlMapper xmlMapper = new XmlMapper(xmlFactory, module);

      xmlMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

      // Built only when a base URL is present.
      URL emailGateUrl = getEmailGateUrl(baseUrl, tag, email, ticker, id);

      try {
        emailGateSite = xmlMapper.readValue(emailGateUrl, EmailGateSite.class);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return emailGateSite;
  }

  private URL getEmailGateUrl(String baseUrl, String tag, String email, String ticker, String id) {
    try {
      // the e-mail is encoded so characters like '+' or '&' survive the query string
      String encodedEmail = email == null ? null : URLEncoder.encode(email, "UTF-8");
      return new URL(baseUrl + "?tag=" + tag + "&Email=" + encodedEmail + "&ticker=" + ticker + "&id=" + id);
    } catch (MalformedURLException | UnsupportedEncodingException e) {
      // Either failure surfaces from doInBackground as an IllegalArgumentException, outside the
      // IOException catch below.
      throw new IllegalArgumentException();
    }
  }

  @Override
  protected void onPostExecute(EmailGateSite result) {


    // This runs on the UI thread, and the result is null when the base URL was null or the read
    // failed.
    emailGateCallback.callback(result, docId);
  }
}
