/*
 * Application subclass that holds app-wide state: a static self-reference, the job manager, an
 * optional Facebook client, the loaded app data and the content page repository. onCreate starts
 * Urban Airship push with PushReceiver handling push intents, then fetches the repository and
 * builds the job manager. setData replaces the data and rebuilds the repository from the pages of
 * every module and its subfolders. The contact getters treat pages by position: the first is the
 * company, the last holds the description, and those in between are relation contacts.
 */
package com.ixtalor.healthmarkets;

import android.app.Application;
import android.util.Log;

import com.facebook.android.Facebook;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;
import com.ixtalor.healthmarkets.database.helpers.ContentPageRepository;
import com.ixtalor.healthmarkets.listeners.PushReceiver;
import com.ixtalor.healthmarkets.models.AppData;
import com.ixtalor.healthmarkets.models.ContactPage;
import com.ixtalor.healthmarkets.models.Content;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.models.Home;
import com.ixtalor.healthmarkets.models.Module;
import com.ixtalor.healthmarkets.models.SubFolder;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;

public class KCSAApp extends Application {
    private static KCSAApp instance;

    private JobManager jobManager;
    private Facebook facebook;
    private AppData data;
    private ContentPageRepository contentPageRepository;

    /**
     * Set in the constructor, so getInstance works as soon as the platform creates the
     * Application, even before onCreate.
     */
    public KCSAApp() {
        instance = this;
    }

    public static KCSAApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Airship must take off before push is enabled or the receiver is set.
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
        UAirship.takeOff(this, options);
        PushManager.enablePush();
        PushManager.shared().setIntentReceiver(PushReceiver.class);
        contentPageRepository = ContentPageRepository.getInstance();
        configureJobManager();
    }

    /**
     * The logger always reports debug as on, and it formats each message with String.format under
     * the JOBS tag.
     */
    private void configureJobManager() {
        Configuration configuration = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";

                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(3)//up to 3 consumers at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(120)//wait 2 minute
                .build();
        jobManager = new JobManager(this, configuration);
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public AppData getData() {
        return data;
    }

    /**
     * data and its AppSetup must be non-null. An empty Facebook account leaves any earlier client
     * in place. The repository is cleared first so pages from earlier data don't remain, and
     * subfolder pages are filed under their parent module's title.
     */
    public void setData(AppData data) {
        this.data = data;
        String facebookAccountName = data.getAppSetup().getFacebookAccount();
        if (facebookAccountName != null && facebookAccountName.length() > 0) {
            this.facebook = new Facebook(facebookAccountName);
        }
        contentPageRepository.clear();
        if (data.getSite() != null && data.getSite().getAllModules() != null) {
            List<Module> modules = data.getSite().getAllModules();
            for (Module module : modules) {
                List<ContentPage> modulePages = module.getPage();
                if (modulePages != null) {
                    addPagesToDb(modulePages, module.getTitle());
                }
                List<SubFolder> moduleFolders = module.getSubfolder();
                if (moduleFolders != null) {
                    for (SubFolder folder : moduleFolders) {
                        if (folder != null) {
                            List<ContentPage> folderPages = folder.getSubpage();
                            if (folderPages != null) {
                                addPagesToDb(folderPages, module.getTitle());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null pages are skipped. Each kept page gets the module title and a file-existence check
     * against this context before it is added.
     */
    private void addPagesToDb(List<ContentPage> pages, String title) {
        for (ContentPage page : pages) {
            if (page != null) {
                page.setModuleTitle(title);
                page.setObjectFileExists(this);
                contentPageRepository.add(page);
            }
        }
    }

    /**
     * Unlike the contact getters, this returns null instead of failing when no data is loaded.
     */
    public Home getTickerData() {
        if (data != null && data.getSite() != null) {
            return data.getSite().getHome();
        }
        return null;
    }

    /**
     * Expects loaded data with at least one contact page, and returns the first one.
     */
    public ContactPage getContactInfo() {
        return data.getSite().getContactInfo().getPage().get(0);
    }

    public List<ContactPage> getRelationsContacts() {
        List<ContactPage> pages = data.getSite().getContactInfo().getPage();
        // Drops the first and last pages: with four pages it returns indices 1 and 2, and with two
        // or fewer it returns an empty list. The result is a view of the stored list.
        if (pages.size() > 2) {
            return pages.subList(1, pages.size() - 1);
        }
        return new ArrayList<ContactPage>();
    }

    public ContactPage getCompanyInfo() {
        List<ContactPage> pages = data.getSite().getContactInfo().getPage();
        return pages.size() >= 1 ? pages.get(0) : null;
    }

    public String getContactDescription() {
        List<ContactPage> pages = data.getSite().getContactInfo().getPage();
        // Needs at least two pages, since a single page is the company entry; with three pages it
        // reads index 2.
        return pages.size() >= 2 ? pages.get(pages.size() - 1).getCompdesc() : "";
    }

    /**
     * Returns the first resource module whose title equals type, or null when the data, the
     * resources or a match is missing.
     */
    public Module getDataSet(String type) {
        if (data != null && data.getSite() != null && data.getSite().getResources() != null) {
            Content resources = data.getSite().getResources();
            if (resources.getModule() != null) {
                for (Module module : resources.getModule()) {
                    if (module.getTitle().equals(type)) {
                        return module;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches the subfolders of every resource module in order and returns the first whose
     * subtitle matches. Data and resources must already be loaded.
     */
    public SubFolder findSubFolder(String folderSubtitle) {
        Content resources = data.getSite().getResources();
        for (Module module : resources.getModule()) {
            if (module.getSubfolder() == null) {
                continue;
            }
            for (SubFolder subFolder : module.getSubfolder()) {
                if (subFolder.getSubtitle().equals(folderSubtitle)) {
                    return subFolder;
                }
            }
        }
        return null;
    }
}
