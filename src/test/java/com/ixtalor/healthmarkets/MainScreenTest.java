/*
 * Drives the app through Robolectric from the splash screen to the main screen and checks what a
 * user sees and what gets stored and tracked. Each screen test calls start() to follow the splash
 * activity's own launch intent, then changes the data the stub Backend serves (site() text edited
 * and passed to setSiteXml, or setup overrides), presses refresh and polls with waitFor until the
 * views catch up. The @After method puts the served data back, so no test leaks edits into the
 * next. Assertions read rows as newline-joined view text and pull started intents one at a time
 * from the application's queue. The last tests check model and app rules directly on objects,
 * without a screen.
 */
package com.ixtalor.healthmarkets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.aalto.stax.InputFactoryImpl;
import com.fasterxml.aalto.stax.OutputFactoryImpl;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlFactory;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.ixtalor.healthmarkets.activity.ContentActivity;
import com.ixtalor.healthmarkets.activity.KCSAActivity;
import com.ixtalor.healthmarkets.activity.SplashActivity;
import com.ixtalor.healthmarkets.adapters.ContentListAdapter;
import com.ixtalor.healthmarkets.database.helpers.ContentPageRepository;
import com.ixtalor.healthmarkets.fragments.ContentListFragment;
import com.ixtalor.healthmarkets.models.AppData;
import com.ixtalor.healthmarkets.models.AppSetup;
import com.ixtalor.healthmarkets.models.Company;
import com.ixtalor.healthmarkets.models.ContactPage;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.models.NewDocInfo;
import com.ixtalor.healthmarkets.models.Site;
import com.ixtalor.stubs.Backend;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** The main screen from the app's own start, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp") // tall enough for every row of the lists
public class MainScreenTest {

    /**
     * Extra key under which a ContentPage is sent to ContentActivity. The footer and new-document
     * tests read the link and doc id of the opened page from this extra.
     */
    private static final String PAGE = "com.ixtalor.base_key.KEY_CONTENT_PAGE";
    /**
     * The Robolectric application. The started-activity queue, the shared preferences and the
     * package manager shadow are all read through it, and
     * appFindsModulesSubfoldersAndRelationsContacts casts it to KCSAApp.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTests.host(true);
    }

    @After
    public void servedDataBack() {
        // Passing null to setSiteXml serves the site file again. The refresh test relies on this
        // when it sets null and a restart shows the original titles.
        Backend.setSiteXml(null);
        // Clears the analytics account and colour overrides that single tests set, so later tests
        // get the served setup values.
        Backend.setSetupOverride("gacct", null);
        for (String colour : new String[]{"color1", "color2", "color3"}) {
            Backend.setSetupOverride(colour, null);
        }
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void mainScreenShowsHeaderMenusInSetupColoursAndHomeList() throws Exception {
        // start() returns the controller, and get() gives the main activity it built from the
        // splash screen's intent.
        KCSAActivity main = start().get();
        ImageView logo = main.findViewById(R.id.ticker_logo);
        // The logo image loads asynchronously, so the width is checked only once a drawable is
        // present.
        waitFor(() -> logo.getDrawable() != null);
        assertEquals(240, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth()); // header.png
        List<String> modules = Arrays.asList("Presentations", "Financials", "Media", "Events",
                "Analyst Coverage", "Press Releases"); // not the empty "Governance"
        ViewGroup menu = main.findViewById(R.id.horizontal_menu_layout);
        // The horizontal menu buttons and the home list rows must carry the same module titles in
        // the same order.
        assertEquals(modules, texts(menu));
        assertEquals(modules, texts(list(main)));
        // These three containers take their backgrounds from the setup colours that servedDataBack
        // resets afterwards.
        assertEquals(0xFF0B2E4A, colour(main.findViewById(R.id.headerContainer)));
        assertEquals(0xFF14506E, colour(main.findViewById(R.id.main_menu_row)));
        assertEquals(0xFF1F77B4, colour(main.findViewById(R.id.horizontal_menu_scroll_view)));

        // Child 1 is Financials, the second title in the modules list, the module that holds
        // subfolders.
        Button financials = (Button) menu.getChildAt(1);
        financials.performClick();
        waitFor(() -> main.findViewById(R.id.sub_menu_scroll_view).getVisibility() == View.VISIBLE);
        // A selected module button gets its own background, and its text takes the same value as
        // the menu strip background above.
        assertEquals(0xFFE8F1F8, colour(financials));
        assertEquals(0xFF1F77B4, financials.getCurrentTextColor());
        ViewGroup subMenu = main.findViewById(R.id.sub_menu_layout);
        // Only after selecting a module that has subfolders does the sub menu row appear, listing
        // them in served order.
        assertEquals(Arrays.asList("SEC Filings", "2024 Archive"), texts(subMenu));
        subMenu.getChildAt(0).performClick();
        // Clicking a subfolder loads its documents into the main list, so the wait continues until
        // a filing row shows up.
        waitFor(() -> rows(main).stream().anyMatch(row -> row.startsWith("Form 10-Q")));
        assertEquals(0xFF1F77B4, colour(subMenu.getChildAt(0)));

        main.findViewById(R.id.home_button).performClick();
        // Home must bring back exactly the module list, which also clears the folder view that was
        // shown before.
        waitFor(() -> rows(main).equals(modules));
    }

    @Test
    public void emptySetupColoursLeaveTheDefaultColours() throws Exception {
        for (String colour : new String[]{"color1", "color2", "color3"}) {
            // An empty string, unlike the null that servedDataBack sets, still reaches the app as
            // a value. The app has to ignore it rather than parse it as a colour.
            Backend.setSetupOverride(colour, "");
        }
        KCSAActivity main = start().get();
        Button financials = (Button) ((ViewGroup) main.findViewById(R.id.horizontal_menu_layout)).getChildAt(1);
        financials.performClick();
        waitFor(() -> main.findViewById(R.id.sub_menu_scroll_view).getVisibility() == View.VISIBLE);
        // With no usable setup colour, the selected button and sub menu item fall back to the
        // app's colour resources.
        assertEquals(main.getResources().getColor(R.color.select_menu_button), colour(financials));
        View secFilings = ((ViewGroup) main.findViewById(R.id.sub_menu_layout)).getChildAt(0);
        secFilings.performClick();
        assertEquals(main.getResources().getColor(R.color.sub_menu_text), colour(secFilings));
    }

    @Test
    public void tickerShowsQuoteUpInGreenDownInRedAndSwipesToChart() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The last-updated time is formatted in the default zone. Fixing the zone keeps the
        // expected text stable on any machine, and the finally block restores it for the other
        // tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            KCSAActivity main = start().get();
            TextView change = main.findViewById(R.id.changeValue);
            // The header pager's whole text in one string: ticker, last price, change, percent,
            // volume and market cap in millions or billions, open, high, low and the update stamp.
            assertEquals("IXHM\n24.37\n0.42\n(1.75%)\nVolume \n12.35M\nMkt Cap \n1.21B\nOpen \n23.95\nHigh \n24.60\n"
                    + "Low \n23.88\nLast updated 12/15/2026 04:00 PM\n", AppTests.text(main.findViewById(R.id.header_view_pager)));
            assertEquals(0xFF1E8E3E, change.getCurrentTextColor());
            waitFor(() -> resOf(main.findViewById(R.id.changeIcon)) == R.drawable.arrow_up);

            // Flips only the change and percent fields to negative in the served XML. Every other
            // quote value stays the same.
            Backend.setSiteXml(site().replace("<change>0.42", "<change>-0.42").replace("<perctchg>1.75", "<perctchg>-1.75"));
            refresh(main);
            assertEquals("-0.42", change.getText().toString());
            // Both the change and the percent text take the falling colour after the refresh, and
            // the arrow icon switches with them.
            assertEquals(0xFFC62828, change.getCurrentTextColor());
            assertEquals(0xFFC62828, ((TextView) main.findViewById(R.id.pctChangeValue)).getCurrentTextColor());
            waitFor(() -> resOf(main.findViewById(R.id.changeIcon)) == R.drawable.arrow_down);

            ViewPager pager = main.findViewById(R.id.header_view_pager);
            // The second pager page holds the chart, which loads asynchronously. The view lookup
            // can return null until the page is created.
            pager.setCurrentItem(1);
            waitFor(() -> pager.findViewById(R.id.imageView) != null
                    && ((ImageView) pager.findViewById(R.id.imageView)).getDrawable() != null);
            ImageView chart = pager.findViewById(R.id.imageView);
            // A width of 300 tells the chart bitmap apart from the 240-wide header logo.
            assertEquals(300, ((BitmapDrawable) chart.getDrawable()).getBitmap().getWidth()); // chart.png
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void volumeOfAMillionOrMoreShowsRoundedMillions() throws Exception {
        KCSAActivity main = start().get();
        // Each case gives volume in shares and the expected text, scaled by one million to two
        // decimals. For example 12345678 gives 12.345678, shown as 12.35M. 12034500 gives 12.0345,
        // shown as 12.03M because the third decimal is 4. 1500000 keeps its trailing zero as
        // 1.50M.
        String[][] cases = {{"1500000", "1.50M"}, {"12034500", "12.03M"}, {"12345678", "12.35M"}};
        for (String[] c : cases) {
            // Only the volume element is replaced, and each case refreshes before it reads the
            // value.
            Backend.setSiteXml(site().replace("<volume>12345678", "<volume>" + c[0]));
            refresh(main);
            assertEquals(c[1], ((TextView) main.findViewById(R.id.volumeValue)).getText().toString());
        }
    }

    @Test
    public void moduleListShowsSubfoldersFirstDatesIconsAndOpensSubfolders() throws Exception {
        KCSAActivity main = start().get();
        clickRow(main, "Events");
        // Event rows show title, date, then time with a zone offset. The offset is checked only by
        // its leading sign and hours.
        waitFor(() -> rows(main).size() == 2);
        // the zone is "-05:00" on Android, "-0500" on the JVM's SimpleDateFormat
        assertTrue(rows(main).get(0).startsWith("Q4 2026 Earnings Conference Call\n02.10.27\n04:30:00PM (-05"));
        assertTrue(rows(main).get(1).startsWith("Annual Meeting of Shareholders\n05.20.27\n09:00:00AM (+01"));
        // Event rows get the calendar icon on the event background colour, and the icon bitmap
        // loads asynchronously.
        assertIcon(main, 0, R.drawable.calendar, R.color.event_background);

        main.findViewById(R.id.home_button).performClick();
        waitFor(() -> rows(main).contains("Financials"));
        clickRow(main, "Financials");
        waitFor(() -> rows(main).size() == 3);
        // Subfolders come before documents even though the folders carry no date line. Documents
        // show title, date and their action labels.
        assertEquals(Arrays.asList("SEC Filings", "2024 Archive", "Company Fact Sheet\n10.01.26\nSave"), rows(main));
        assertIcon(main, 0, R.drawable.folder, R.color.folder_background);
        assertIcon(main, 2, R.drawable.document, R.color.doc_background);

        clickRow(main, "SEC Filings");
        // Only the first filing offers Share, so the action labels depend on each document's
        // served data.
        List<String> filings = Arrays.asList("Form 10-Q for the Third Quarter 2026\n11.06.26\nShare\nSave",
                "Form 8-K Current Report\n12.10.26\nSave");
        waitFor(() -> rows(main).equals(filings));
        // The list must rebuild the same rows from its arguments alone, with nothing kept in the
        // old fragment instance.
        reparcelShownList(main); // as Android restores it from its arguments
        waitFor(() -> rows(main).equals(filings));

        // Back from a subfolder returns to its parent module's list of three rows, not to the home
        // list.
        main.onBackPressed();
        waitFor(() -> rows(main).size() == 3);
        clickRow(main, "2024 Archive");
        // An empty folder gives an empty list, and the fragment shows a message naming the folder
        // instead.
        waitFor(() -> list(main).getCount() == 0);
        assertEquals("No documents in 2024 Archive", shownText(main));
        reparcelShownList(main);
        waitFor(() -> "No documents in 2024 Archive".equals(shownText(main)));
    }

    @Test
    public void footerLinksOpenContentMailShareAndMakerSiteAndHideWhenEmpty() throws Exception {
        KCSAActivity main = start().get();
        // Each pair is the served file name for the link and the button's label, in the same order
        // as buttons.
        String[][] links = {{"facebook", "Facebook"}, {"twitter", "Twitter"}, {"linkedin", "LinkedIn"}};
        int[] buttons = {R.id.facebookFooterButton, R.id.twitterFooterButton, R.id.linkedinFooterButton};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent open = next();
            assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
            // Each social button opens the in-app content screen on the page link from the served
            // site, rather than an outside app.
            assertEquals("https://api.example/files/" + links[i][0] + ".html",
                    ((ContentPage) open.getSerializableExtra(PAGE)).getLink());
        }

        // The contact button only starts a mail intent when some app can handle mailto, so a
        // handler is registered first.
        handledByAnApp(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        main.findViewById(R.id.contactusFooterButton).performClick();
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("ir@ixtalor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        main.findViewById(R.id.shareAppFooterButton).performClick();
        // The share button offers a choice list whose first item shares by text. The started
        // intent is a chooser that carries the real send intent in EXTRA_INTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "Share", not Facebook
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://api.example/files/app.html"));

        handledByAnApp(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example")));
        main.findViewById(R.id.irappLogoButton).performClick();
        assertEquals("http://www.appmaker.example", next().getDataString());

        // Removes each link element. The \1 backreference makes the closing tag match the opening
        // one, so an element is removed only whole.
        Backend.setSiteXml(site().replaceAll("<(fblink|twtlink|linkedinlk|appshare)>.*</\\1>", ""));
        refresh(main);
        for (int button : buttons) {
            assertEquals(View.GONE, main.findViewById(button).getVisibility());
        }
        // Social buttons are removed from the layout, but the share button only turns INVISIBLE
        // and so keeps its place in the footer row.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.shareAppFooterButton).getVisibility());
    }

    @Test
    public void alertsShowBubbleWhileNewAndAreSeenOnLeaving() throws Exception {
        KCSAActivity main = start().get();
        ImageView alerts = main.findViewById(R.id.alerts_button);
        // Before any reload since a set time, no alert counts as new and the plain bubble shows.
        waitFor(() -> resOf(alerts) == R.drawable.chatbubble);
        // Alerts sent after the chosen day count as new, which swaps the bubble icon.
        loadAgainSince(main, "2026-12-12"); // alert 1701 came on Dec 14, 1702 on Dec 8
        waitFor(() -> resOf(alerts) == R.drawable.new_alerts_chatbubble);

        alerts.performClick();
        waitFor(() -> rows(main).size() == 2);
        assertEquals(Arrays.asList("Quarterly dividend of $0.12 per share declared",
                "Q4 2026 results call set for February 10"), rows(main));
        // Only the alert newer than the last load carries the new mark.
        assertTrue(marked(list(main).getChildAt(0)));
        assertFalse(marked(list(main).getChildAt(1)));

        main.findViewById(R.id.home_button).performClick();
        waitFor(() -> resOf(alerts) == R.drawable.chatbubble);
        // Leaving the alert list counts the new alerts as seen, so the bubble reverts and the
        // stored new-id list loses the alert.
        assertFalse(newDocInfo().contains("1701"));
    }

    @Test
    public void aboutShowsCompanyInfoThenContactsWithTrackedPhoneAndEmail() throws Exception {
        KCSAActivity main = start().get();
        main.findViewById(R.id.about_button).performClick();
        waitFor(() -> rows(main).size() == 3);
        assertEquals("Ixtalor Health Markets, Inc.\nInvestor Relations\nIxtalor Health Markets, Inc. runs online "
                + "marketplaces where employers and individuals compare and buy health coverage. The company is "
                + "based in Boston and trades as IXHM.\n617-555-0100\nir@ixtalor.example", rows(main).get(0));
        assertEquals("Maria Chen\nVice President, Investor Relations\n617-555-0123\nmchen@ixtalor.example", rows(main).get(1));
        assertEquals("Tom Reyes\nMedia Relations\n617-555-0145\ntreyes@ixtalor.example", rows(main).get(2));

        // Only hits added from here are compared, because earlier tests and screens may already
        // have logged some.
        int before = hits().size();
        list(main).getChildAt(1).findViewById(R.id.contact_phone).performClick();
        assertEquals("tel:617-555-0123", next().getDataString());
        handledByAnApp(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        list(main).getChildAt(1).findViewById(R.id.contact_email).performClick();
        assertEquals("mchen@ixtalor.example", next().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        list(main).getChildAt(0).findViewById(R.id.contact_phone).performClick();
        assertEquals("tel:617-555-0100", next().getDataString());
        // Contacts of the relations list log actions prefixed IR_, while the company's own row
        // logs plain ones. The phone or address is the label, with value -1.
        assertEquals(Arrays.asList("event CONTACT/IR_CONTACT_PHONE/617-555-0123/-1",
                "event CONTACT/IR_CONTACT_EMAIL/mchen@ixtalor.example/-1",
                "event CONTACT/CONTACT_PHONE/617-555-0100/-1"), hits().subList(before, hits().size()));
    }

    @Test
    public void documentsNewerThanTheLastLoadAreMarkedUntilOpened() throws Exception {
        ActivityController<KCSAActivity> controller = start();
        KCSAActivity main = controller.get();
        loadAgainSince(main, "2026-12-12"); // press release 1601 came on Dec 14
        // Row 5 is the Press Releases module. A module is marked while it holds a new document,
        // and the other modules stay unmarked.
        waitFor(() -> marked(list(main).getChildAt(5)));
        assertEquals("Press Releases", rows(main).get(5));
        assertFalse(marked(list(main).getChildAt(0)));

        clickRow(main, "Press Releases");
        waitFor(() -> rows(main).size() == 2);
        assertTrue(marked(list(main).getChildAt(0)));
        assertFalse(marked(list(main).getChildAt(1)));
        // Opening a document starts ContentActivity and does not clear its mark at once. The mark
        // is redrawn only when the list screen resumes.
        clickRow(main, "Ixtalor Declares Quarterly Dividend");
        assertEquals("1601", ((ContentPage) next().getSerializableExtra(PAGE)).getDocid());
        // Stands in for the return from the content screen. The resume is what makes the list drop
        // the opened document's mark.
        controller.pause().resume(); // back from the content screen
        waitFor(() -> !marked(list(main).getChildAt(0)));
        main.onBackPressed();
        // Back at home, the module mark also clears once none of its documents is new.
        waitFor(() -> rows(main).size() == 6 && !marked(list(main).getChildAt(5)));
        assertFalse(newDocInfo().contains("1601"));
        // Opening one document removes only its id. The unopened alert id stays in the stored
        // list.
        assertTrue(newDocInfo().contains("1701"));
    }

    @Test
    public void refreshAndReturnFromBackgroundReloadAndRedrawAndFailureShowsToast() throws Exception {
        ActivityController<KCSAActivity> controller = start();
        KCSAActivity main = controller.get();
        clickRow(main, "Financials");
        waitFor(() -> rows(main).size() == 3);
        clickRow(main, "SEC Filings");
        waitFor(() -> rows(main).size() == 2);

        // Four edits show that one refresh redraws the open folder, the module menu, the ticker
        // and the footer contact.
        Backend.setSiteXml(site().replace("Form 8-K Current Report", "Form 8-K Amended Report")
                .replace("Press Releases", "News").replace("24.37", "25.10").replace("ir@ixtalor", "investors@ixtalor"));
        main.findViewById(R.id.refresh_button).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Refresh shows a modal loading dialog, and the reload counts as done once that dialog
        // closes.
        assertEquals("Loading…", AppTests.text(loading.getWindow().getDecorView()).trim());
        waitFor(() -> !loading.isShowing());
        assertEquals("Form 8-K Amended Report\n12.10.26\nSave", rows(main).get(1));
        assertEquals("News", texts(main.findViewById(R.id.horizontal_menu_layout)).get(5));
        // The last price is shown as a number without trailing zeros, so 25.10 in the XML shows as
        // 25.1.
        assertEquals("25.1", ((TextView) main.findViewById(R.id.lastValue)).getText().toString());
        handledByAnApp(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        main.findViewById(R.id.contactusFooterButton).performClick();
        assertEquals("investors@ixtalor.example", next().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Served data goes back to the site file before the app is backgrounded, so the reload on
        // return shows the original titles.
        Backend.setSiteXml(null);
        controller.pause();
        // The return-from-background reload also needs the focus loss, which the lifecycle calls
        // alone do not give.
        main.onWindowFocusChanged(false); // another app takes the screen
        controller.stop().restart().resume();
        // The reload keeps the open subfolder and refills it, rather than going back to the home
        // list.
        waitFor(() -> rows(main).size() == 2 && rows(main).get(1).startsWith("Form 8-K Current Report"));
        assertEquals("Press Releases", texts(main.findViewById(R.id.horizontal_menu_layout)).get(5));

        // Backend down: the cached copy is shown again (as at the start); failed only without one.
        Backend.stop();
        // With the backend stopped the cached app data is loaded. No toast appears, and the list
        // keeps its content.
        refresh(main);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Form 8-K Current Report\n12.10.26\nSave", rows(main).get(1));
        // Removing the cached data under this key leaves the app nothing to fall back on, so the
        // same refresh now reports failure but keeps the rows on screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("pref_app_data_key").commit();
        refresh(main);
        assertEquals("Data update failed.", ShadowToast.getTextOfLatestToast());
        assertEquals("Form 8-K Current Report\n12.10.26\nSave", rows(main).get(1));
    }

    @Test
    public void pageViewsAndEventsReachAnalyticsOnlyWhenSetupHasAnAccount() throws Exception {
        // An empty account in the setup turns tracking off, so the Media page view below must add
        // no hit.
        Backend.setSetupOverride("gacct", "");
        int before = hits().size();
        KCSAActivity main = start().get();
        clickRow(main, "Media");
        waitFor(() -> rows(main).size() == 2);
        assertEquals(before, hits().size());

        // Null brings back the served account, which the app learns only from the data this
        // refresh loads.
        Backend.setSetupOverride("gacct", null);
        refresh(main); // the refresh event itself goes before the account is known
        main.onBackPressed();
        // Opening Events after the account is known logs its page view. The Media screen opened
        // earlier left nothing.
        clickRow(main, "Events");
        waitFor(() -> hits().size() > before);
        refresh(main);
        // Exactly two new hits: the page view, then the refresh event with an empty label and
        // value -1.
        assertEquals(Arrays.asList("pageview PAGE_Events", "event REFRESH/REFRESH_TICKER//-1"),
                hits().subList(before, hits().size()));
    }

    @Test
    public void recycledRowsShowNoTimeOrNewMarkOfTheirLastItem() throws Exception {
        KCSAActivity main = start().get();
        loadAgainSince(main, "2026-12-12"); // press release 1601 came on Dec 14
        ListView home = list(main);
        // Rows are built straight from the adapter. Row 5 is built fresh and then reused for row 0
        // to see what carries over.
        View moduleRow = home.getAdapter().getView(5, null, home);
        assertTrue(marked(moduleRow));
        // A reused row must drop the new mark of the item it showed before.
        assertFalse(marked(home.getAdapter().getView(0, moduleRow, home)));

        ContentPageRepository pages = ContentPageRepository.getInstance();
        // Event 1401, new press release 1601 and document 1101, in that order. Each reused row
        // moves from a case with a time or mark to one without.
        ContentListAdapter adapter = new ContentListAdapter(main, Arrays.asList(pages.getContentPageByDocId("1401"),
                pages.getContentPageByDocId("1601"), pages.getContentPageByDocId("1101")), null);
        View row = adapter.getView(0, null, home); // the event, with its time
        assertEquals(View.VISIBLE, row.findViewById(R.id.timeText).getVisibility());
        row = adapter.getView(1, row, home);
        // Non-event rows hide the time field, even on a view that showed an event's time.
        assertEquals(View.GONE, row.findViewById(R.id.timeText).getVisibility());
        assertTrue(marked(row));
        assertFalse(marked(adapter.getView(2, row, home)));
    }

    // Rules the jobs rest on.

    @Test
    public void companyWithoutIndustryOrIconParcelsAndHasNoIconLocation() {
        // Only the ticker is set, so industry and icon are unset before the parcel round trip.
        Company company = new Company();
        company.setCompanyTicker("IXHM");
        Parcel parcel = Parcel.obtain();
        company.writeToParcel(parcel, 0);
        // Reading starts from the beginning of the parcel, as Parcel requires after writing.
        parcel.setDataPosition(0);
        Company read = Company.CREATOR.createFromParcel(parcel);
        assertEquals("IXHM", read.getCompanyTicker());
        assertNull(read.getIndustry());
        // A missing icon gives an empty location string, while the missing industry stays null.
        assertEquals("", read.getIconLocation());
    }

    @Test
    public void newDocInfoMergesStoredAndServerIdsAndKeepsRemovals() throws Exception {
        XmlMapper mapper = mapper();
        // Stored new-document info keeps document ids as comma-separated lists per element, and
        // buildDocIdsList splits them into the id set.
        NewDocInfo stored = mapper.readValue("<newdocs><docid>1101,1202</docid><alertid>1701</alertid></newdocs>", NewDocInfo.class);
        stored.buildDocIdsList();
        stored.removeDocId("1101");
        // Writing with getXmlString and reading back shows that the removal of 1101 is kept in the
        // stored form.
        NewDocInfo reread = mapper.readValue(stored.getXmlString(), NewDocInfo.class);
        reread.buildDocIdsList();
        assertEquals(new HashSet<>(Arrays.asList("1202", "1701")), reread.getDocIds());

        // Server info spreads ids over press, SEC, event and alert elements. Merging them adds all
        // of them to one set, so 1202 and 1701, already present, are not doubled.
        reread.appendNewDocInfo(mapper.readValue("<newdocs><pressid>1601</pressid><secid>1202,1203</secid>"
                + "<eventid>1401</eventid><alertid>1701,1702</alertid></newdocs>", NewDocInfo.class));
        assertEquals(new HashSet<>(Arrays.asList("1202", "1203", "1401", "1601", "1701", "1702")), reread.getDocIds());
    }

    @Test
    public void appFindsModulesSubfoldersAndRelationsContacts() throws Exception {
        AppData data = new AppData();
        // An empty setup is enough here. Only the parsed site is searched.
        data.setAppSetup(new AppSetup());
        data.setSite(mapper().readValue(site(), Site.class));
        KCSAApp kcsa = (KCSAApp) app;
        kcsa.setData(data);
        // Modules are found by title, and an unknown title gives null.
        assertEquals("Financials", kcsa.getDataSet("Financials").getTitle());
        assertNull(kcsa.getDataSet("Dividends"));
        // Presentations, the first module, has no subfolders
        assertEquals("Form 8-K Current Report", kcsa.findSubFolder("SEC Filings").getSubpage().get(1).getTitle());
        assertNull(kcsa.findSubFolder("2025 Archive"));

        // The live list from the parsed site. Removing from it changes what getRelationsContacts
        // sees on the next call.
        List<ContactPage> pages = data.getSite().getContactInfo().getPage();
        // The first contact page, the company entry, is never among the relations contacts.
        // Removing entries 2 and 1 leaves one contact and then none.
        assertEquals(Arrays.asList("Maria Chen", "Tom Reyes"), names(kcsa.getRelationsContacts()));
        pages.remove(2);
        assertEquals(Arrays.asList("Maria Chen"), names(kcsa.getRelationsContacts()));
        pages.remove(1);
        assertEquals(new ArrayList<String>(), names(kcsa.getRelationsContacts()));
    }

    @Test
    public void savedPdfGoesUnderTheMd5OfItsLink() throws Exception {
        ContentPage page = new ContentPage();
        page.setLink("https://api.example/files/sample.pdf");
        page.setDtype("1");
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads it to 32 hex
        // digits, so a digest with leading zero bytes still gives a full-length name.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(page.getLink().getBytes("UTF-8"))));
        // Saved files go under pdfs, in a folder named by the link's hash, keeping the link's file
        // name.
        assertEquals(app.getFilesDir() + "/pdfs/" + md5 + "/sample.pdf", page.getObjectFilePath(app));
    }

    // Helpers.

    /** The app's start, followed to the main screen it opens. */
    private ActivityController<KCSAActivity> start() throws Exception {
        // Running the splash screen performs the app's real startup, which ends by starting the
        // main activity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent[] main = new Intent[1];
        // The array lets the lambda keep the intent it pulled from the queue. Each call of
        // getNextStartedActivity takes one intent off.
        waitFor(() -> (main[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(KCSAActivity.class.getName(), main[0].getComponent().getClassName());
        // Building from the splash screen's own intent passes its extras to the main screen.
        return Robolectric.buildActivity(KCSAActivity.class, main[0]).setup();
    }

    /** As AppTests.waitUntil, letting the clock run on for Picasso's batched results too. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AppTests.waitUntil(() -> {
            // Each check first runs 250 ms of the main looper's clock, so delayed posts and async
            // results have run before the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.call();
        });
    }

    private static void refresh(KCSAActivity main) throws Exception {
        main.findViewById(R.id.refresh_button).performClick();
        // Takes the newest dialog straight after the click, when it is the loading dialog this
        // refresh opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    /** Loads again as if the last load had been at the start of the given day (GMT). */
    private void loadAgainSince(KCSAActivity main, String day) throws Exception {
        // Midnight UTC at the start of the given ISO day, in epoch milliseconds.
        long time = java.time.LocalDate.parse(day).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli();
        // The timestamp of the last load is kept per ticker. Setting it earlier makes every
        // document after that day count as new on the next load.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("pref_new_doc_info_ts_IXHM", time).commit();
        refresh(main);
    }

    private String newDocInfo() {
        // The stored new-document info XML for the ticker, or an empty string when none is stored.
        return PreferenceManager.getDefaultSharedPreferences(app).getString("pref_new_doc_info_IXHM", "");
    }

    private static ListView list(KCSAActivity main) {
        // The list shown in the main content area, whether it is the home list, a folder or the
        // about list.
        ListFragment shown = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        return shown.getListView();
    }

    private static String shownText(KCSAActivity main) {
        return AppTests.text(main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView()).trim();
    }

    private static List<String> rows(KCSAActivity main) {
        return texts(list(main));
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Blank text views leave runs of newlines. Collapsing them and trimming gives one line
            // per shown field, such as title, date and action labels.
            texts.add(AppTests.text(group.getChildAt(i)).replaceAll("\n+", "\n").trim());
        }
        return texts;
    }

    private static void clickRow(KCSAActivity main, String title) throws Exception {
        int[] row = new int[1];
        // Matches on the first line of each row, the title, and waits until a row with that title
        // is on screen.
        waitFor(() -> (row[0] = rows(main).stream().map(t -> t.split("\n")[0]).toList().indexOf(title)) >= 0);
        // Position and id are both the row index. The view is the visible child, so the row must
        // already be laid out.
        list(main).performItemClick(list(main).getChildAt(row[0]), row[0], row[0]);
    }

    /** Shows a copy of the shown list made from its arguments after a trip through a Parcel. */
    private static void reparcelShownList(KCSAActivity main) {
        Parcel parcel = Parcel.obtain();
        // Only the arguments are carried over, as when Android rebuilds a fragment.
        parcel.writeBundle(main.getSupportFragmentManager().findFragmentById(R.id.main_content).getArguments());
        parcel.setDataPosition(0);
        // The fragment's class loader lets the bundle rebuild the app's model classes stored in
        // it.
        Bundle arguments = parcel.readBundle(ContentListFragment.class.getClassLoader());
        ContentListFragment restored = new ContentListFragment();
        restored.setArguments(arguments);
        // The restored fragment replaces the shown one and must rebuild its rows from the
        // arguments alone.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, restored).commit();
    }

    private static void assertIcon(KCSAActivity main, int row, int icon, int background) throws Exception {
        ImageView view = list(main).getChildAt(row).findViewById(R.id.typeIcon);
        // The icon bitmap loads asynchronously. The wait ends when it was made from the expected
        // resource.
        waitFor(() -> resOf(view) == icon);
        assertEquals(main.getResources().getColor(background), colour(view));
    }

    private static boolean marked(View row) {
        // Content rows hold their title in R.id.title and home module rows in R.id.buttonMainText.
        TextView title = row.findViewById(R.id.title) != null ? row.findViewById(R.id.title) : row.findViewById(R.id.buttonMainText);
        // The new mark is a drawable at the left of the title, slot 0 of getCompoundDrawables.
        return title.getCompoundDrawables()[0] != null;
    }

    private static int resOf(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() : 0;
    }

    private static int colour(View view) {
        // Works only on views with a plain colour background. Any other background fails the cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private Intent next() {
        // Takes the oldest intent not yet read, so calls must follow the order in which activities
        // were started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Installs an app that handles such intents (mail, browser). */
    private void handledByAnApp(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static List<String> hits() {
        // Hits read as text, as "pageview <page>" or "event <category>/<action>/<label>/<value>".
        // The tests compare only the hits added after a count taken earlier.
        return GoogleAnalyticsTracker.getInstance().getHits();
    }

    private static List<String> names(List<ContactPage> pages) {
        List<String> names = new ArrayList<>();
        for (ContactPage page : pages) {
            names.add(page.getName());
        }
        return names;
    }

    private static String site() throws Exception {
        // The site XML the backend serves for the ticker. Tests edit this text and serve the copy
        // with setSiteXml.
        return new String(Files.readAllBytes(new File(Backend.dataDir(), "IXHM/site.xml").toPath()), "UTF-8");
    }

    /** The XML mapper as AsyncAppDataLoader builds it. */
    private static XmlMapper mapper() {
        JacksonXmlModule module = new JacksonXmlModule();
        // Lists in the XML are repeated elements with no wrapping element around them.
        module.setDefaultUseWrapper(false);
        XmlMapper mapper = new XmlMapper(new XmlFactory(new InputFactoryImpl(), new OutputFactoryImpl()), module);
        // A lone element is also read as a list of one, so sections with one item still map to
        // list fields.
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        return mapper;
    }
}
