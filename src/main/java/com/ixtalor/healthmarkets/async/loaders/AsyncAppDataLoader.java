/*
 * Builds the app's data on a background thread. It fetches the setup XML and its header image,
 * then the site XML, and caches the combined AppData as XML in shared preferences. If either fetch
 * fails, it falls back to that cache, keeping a fresh setup when there is one. Null is returned
 * when no usable setup and data exist. After a successful site fetch, it asks for documents added
 * since the per-ticker timestamp, merges the answer with the stored new-document info and stamps
 * the current time.
 */
package com.ixtalor.healthmarkets.async.loaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;

import com.fasterxml.aalto.stax.InputFactoryImpl;
import com.fasterxml.aalto.stax.OutputFactoryImpl;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.ixtalor.healthmarkets.Global;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.models.AppData;
import com.ixtalor.healthmarkets.models.AppSetup;
import com.ixtalor.healthmarkets.models.NewDocInfo;
import com.ixtalor.healthmarkets.models.Site;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AsyncAppDataLoader extends AsyncTaskLoader<AppData> {

    /**
     * The ticker is appended to every request URL and suffixes the per-ticker preference keys.
     */
    private final String companyTicker;
    private final Context context;

    public AsyncAppDataLoader(final Context context, String companyTicker) {
        super(context);
        this.companyTicker = companyTicker;
        this.context = context;
    }

    @Override
    public AppData loadInBackground() {

        // Aalto's StAX factories supply the XML reader and writer behind the Jackson mapper.
        XmlFactory xmlFactory = new XmlFactory(new InputFactoryImpl(), new OutputFactoryImpl());

        JacksonXmlModule module = new JacksonXmlModule();
        // Lists are read and written as repeated elements, with no enclosing wrapper element.
        module.setDefaultUseWrapper(false);
        XmlMapper xmlMapper = new XmlMapper(xmlFactory, module);

        // A lone element is accepted where a list is expected, so one repeated element maps to a
        // one-item list.
        xmlMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        // Nulls stay out of the cache: an empty <page/> would read back as a page without data.
        xmlMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        AppData appData = new AppData();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Declared outside the try so the site block can tell whether the setup fetch succeeded.
        AppSetup appSetup = null;

        try {
            URL appSetupUrl = getAppSetupUrl();
            // A setup failure is only logged; appSetup stays null and the cached data is used.
            appSetup = xmlMapper.readValue(appSetupUrl, AppSetup.class);
            // loadImage returns null on failure, so the setup still counts as loaded even without
            // a header image.
            appSetup.setHeaderImage(loadImage(appSetup.getHeaderImageUrl()));
            appData.setAppSetup(appSetup);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            URL appDataUrl = getAppDataUrl();
            // The site is set before the setup check. If the setup is missing, the thrown
            // exception replaces appData with the cache, and this site is dropped.
            Site appSite = xmlMapper.readValue(appDataUrl, Site.class);
            appData.setSite(appSite);
            if (appSetup == null) {
                // Without a fresh setup the cached data is used, as when the site fails.
                throw new IOException("No app setup");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The empty default stands for "no cache", which the length check below detects.
            String appDataString = preferences.getString(Global.PREFERENCES_APP_DATA_KEY, "");
            if (appDataString.length() > 0) {
                try {
                    appData = xmlMapper.readValue(appDataString, AppData.class);
                    // A fresh setup overrides the setup stored in the cache.
                    if (appSetup != null) {
                        appData.setAppSetup(appSetup);
                    }
                    if (appData.getAppSetup() == null) {
                        // The app cannot start without a setup, so such a cache counts as none.
                        return null;
                    }
                    // The header image is fetched again from the setup's URL. With a fresh setup,
                    // this repeats the fetch made above.
                    appData.getAppSetup().setHeaderImage(loadImage(appData.getAppSetup().getHeaderImageUrl()));
                    return appData;
                } catch (IOException e1) {
                    e1.printStackTrace();
                    // Returns null when the cache cannot be parsed.
                    return null;
                }
            }
            // Without a site or setup and without a cache there is nothing to show: null brings up
            // the error dialog.
            return null;
        }

        try {
            // Reached only when the site fetch succeeded, so the cache is overwritten here.
            String appDataString = xmlMapper.writeValueAsString(appData);
            // apply writes in the background and does not report failure.
            preferences.edit().
                    putString(Global.PREFERENCES_APP_DATA_KEY, appDataString).apply();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        // The key is built per ticker, so each company keeps its own last-query time.
        String prefNewDocTSKey = Global.PREFERENCES_NEW_DOC_INFO_TS + "_" + companyTicker;
        // -1 marks a ticker that was never stamped. Its first load skips the new-document query
        // and only stamps the time.
        long newDocTS = preferences.getLong(prefNewDocTSKey, -1);

        if (newDocTS != -1) {
            Date date = new Date(newDocTS);
            // '%', '2' and '0' are not pattern letters, so they are printed as-is, giving a
            // URL-ready value: epoch 0 formats as "1970-01-01%2000:00:00".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss");
            // GMT keeps the query time independent of the device's time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dtime = sdf.format(date);
            URL newDocIdsUrl = getNewDocIdsUrl(dtime);
            if (newDocIdsUrl != null) {
                try {
                    // The stored info is read and its ID list built before the fetch, so the
                    // fetched result can be appended to it.
                    NewDocInfo newDocInfo = loadNewDocInfoFromDisk(preferences, xmlMapper, companyTicker);
                    if (newDocInfo != null) {
                        newDocInfo.buildDocIdsList();
                    }
                    NewDocInfo fetchedNewDocInfo = xmlMapper.readValue(newDocIdsUrl, NewDocInfo.class);
                    if (newDocInfo != null) {
                        newDocInfo.appendNewDocInfo(fetchedNewDocInfo);
                    } else {
                        newDocInfo = fetchedNewDocInfo;
                        // Without stored info, the fetched object is used alone and needs its own
                        // ID list built.
                        newDocInfo.buildDocIdsList();
                    }
                    appData.setNewDocInfo(newDocInfo);
                    appData.saveNewDocInfoToDisk(context);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Not stamped, so the next load asks again from the last successful query.
                    return appData;
                }
            }
        }

        // Stamped after the first load and each successful new-doc query, so the next query asks
        // only from now on.
        preferences.edit().putLong(prefNewDocTSKey, System.currentTimeMillis()).apply();

        return appData;
    }

    private URL getAppDataUrl() throws MalformedURLException {
        // A non-empty "grpsec" preference adds a secgroup parameter. For example, "G1" appends
        // "&secgroup=G1" after the ticker.
        String urlString = getContext().getString(R.string.api_url) + companyTicker;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String grpsec = preferences.getString("grpsec", "");
        if (!grpsec.isEmpty()) {
            urlString += "&secgroup=" + grpsec;
        }
        return new URL(urlString);
    }

    private URL getAppSetupUrl() throws MalformedURLException {
        String urlString = getContext().getString(R.string.app_setup_url);
        return new URL(urlString + companyTicker);
    }

    private Bitmap loadImage(final String iconUrl) {
        Bitmap bmp = null;
        try {
            URL url = new URL(URLDecoder.decode(iconUrl, "UTF-8"));
            InputStream is = url.openConnection().getInputStream();
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Null is returned for a malformed URL. The caller then skips the new-document query but still
     * stamps the time.
     */
    private URL getNewDocIdsUrl(String dtime) {
        try {
            String urlString = getContext().getString(R.string.new_docs_url) + companyTicker + "&dtime=" + dtime;
            return new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null is returned when nothing is stored for the ticker or the stored XML cannot be parsed.
     * The caller then falls back to the fetched info alone.
     */
    private NewDocInfo loadNewDocInfoFromDisk(SharedPreferences preferences, XmlMapper xmlMapper, String companyTicker) {
        String newDocInfoString = preferences.getString(Global.PREFERENCES_NEW_DOC_INFO + "_" + companyTicker, "");
        NewDocInfo newDocInfo = null;
        if (newDocInfoString != null && newDocInfoString.length() > 0) {
            try {
                newDocInfo = xmlMapper.readValue(newDocInfoString, NewDocInfo.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return newDocInfo;
    }
}
