/*
 * Builds the app's top header: it brands it from the app setup (logo URL, header color, hero
 * image), builds a horizontal menu of content modules with an optional sub-menu of subfolders, and
 * hosts a two-page pager with a company ticker and a stock chart. onCreateView inflates the
 * layout, wires the hero image and refresh button, then calls update(), which rebuilds the menu
 * and either refreshes the ticker or creates the pager adapter. Menu and sub-menu button lists are
 * fields shared by the click handlers, so selection state is reset across all buttons before one
 * is highlighted. The activity drives module selection through selectMenuButton(String), and the
 * header announces itself on the event bus once its view exists.
 */
package com.ixtalor.healthmarkets.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.ixtalor.healthmarkets.KCSAApp;
import com.ixtalor.healthmarkets.R;
import com.ixtalor.healthmarkets.activity.KCSAActivity;
import com.ixtalor.healthmarkets.async.events.HeaderViewFragmentViewCreated;
import com.ixtalor.healthmarkets.models.AppData;
import com.ixtalor.healthmarkets.models.AppSetup;
import com.ixtalor.healthmarkets.models.ContentPage;
import com.ixtalor.healthmarkets.models.Module;
import com.ixtalor.healthmarkets.models.SubFolder;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class HeaderViewFragment extends Fragment {

    /**
     * Host activity, captured in onAttach; every navigation click is forwarded to it.
     */
    private KCSAActivity kcsaActivity;
    private View mRoot;
    private LinearLayout subMenuLayout;
    /**
     * Rebuilt as a new list on each initHorizontalNavMenu call; the home, about, alerts and notes
     * handlers read this field at click time, so they always reset the current set of buttons.
     */
    private List<Button> menuButtons;
    /**
     * Replaced with a new list each time a module with subfolders is selected, and must exist
     * before addSubMenuButton runs.
     */
    private List<Button> subMenuButtons;
    private View subMenuScrollView;
    /**
     * Created at most once per fragment instance; its null state tells update() whether the pager
     * still needs setting up.
     */
    private HeaderViewPagerAdapter headerViewPagerAdapter;

    public HeaderViewFragment() {
        //Empty constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast on any other host, because the navigation calls below use methods only
        // KCSAActivity offers.
        if(!(activity instanceof KCSAActivity)){
            throw new IllegalArgumentException("HeaderViewFragment must be attached to an instance of KCSAActivity");
        }

        kcsaActivity = (KCSAActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.header_view_layout, container, false);

        AppData data = KCSAApp.getInstance().getData();
        if(data != null && data.getAppSetup() != null){
            ImageView tickerLogo = (ImageView) mRoot.findViewById(R.id.ticker_logo);
            if(tickerLogo != null){
                //Load the app logo from the URL if there is one:
                try {
                    String headerImageUrl = data.getAppSetup().getHeaderImageUrl();
                    // The stored URL is percent-decoded first, so an encoded form such as
                    // "http%3A%2F%2F..." becomes a loadable address; a null URL skips decoding.
                    String headerImageLocation = headerImageUrl != null ? URLDecoder.decode(headerImageUrl, "UTF-8") : null;
                    if(headerImageLocation != null && !headerImageLocation.equals("")){
                        Picasso.with(this.getActivity()).load(headerImageLocation).into(tickerLogo);
                    }
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
            }

            View headerContainer = mRoot.findViewById(R.id.headerContainer);
            if(headerContainer != null) {
                String hdrcolor = data.getAppSetup().getHdrcolor();
                if(hdrcolor != null && !hdrcolor.isEmpty()){
                    // parseColor needs the leading '#', so a stored value such as "336699" becomes
                    // "#336699"; a value that is not valid hex makes parseColor throw.
                    headerContainer.setBackgroundColor(Color.parseColor("#"+hdrcolor));
                }
            }
        }

        final ImageView heroImage = (ImageView) mRoot.findViewById(R.id.heroImage);
        // The hero image has no width until it has been laid out, so the load is deferred to the
        // first global layout pass.
        final ViewTreeObserver.OnGlobalLayoutListener heroImageGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display
                // we can safely query the heigt/width at this point
                heroImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Transformation transformation = new Transformation() {

                    @Override
                    public Bitmap transform(Bitmap source) {
                        // Scales the bitmap to the view's width while keeping its aspect ratio: a
                        // 1000x500 source in a 720-pixel-wide view gives aspectRatio 0.5 and a
                        // 720x360 result.
                        final int targetWidth = heroImage.getWidth();

                        double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                        int targetHeight = (int) (targetWidth * aspectRatio);
                        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                        // The source is recycled only when a new bitmap was made, so the returned
                        // bitmap is never a recycled one.
                        if (result != source) {
                            // Same bitmap is returned if sizes are the same
                            source.recycle();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // The key includes the view width, so Picasso caches a separate scaled
                        // result for each width instead of reusing one made for another size.
                        return "transformation" + " desiredWidth" + heroImage.getWidth();
                    }
                };
                Picasso.with(HeaderViewFragment.this.getActivity())
                        .load(R.drawable.hero)
                        .transform(transformation)
                        .into(heroImage);
            }
        };

        // listen for layout event:

        heroImage.getViewTreeObserver().addOnGlobalLayoutListener(heroImageGlobalLayoutListener);

        View refreshIV = mRoot.findViewById(R.id.refresh_button);
        refreshIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRefresh();
            }
        });

        // Builds the menu and sets up the pager before the created event is posted, so listeners
        // find a populated header.
        update();

        //Notify listeners that the header view has been created.
        EventBus.getDefault().post(new HeaderViewFragmentViewCreated());

        return mRoot;
    }

    /**
     * Rebuilds the horizontal module menu from the current app data; each call starts a fresh
     * button list and clears the layout, so repeated calls from update() do not duplicate buttons.
     */
    private void initHorizontalNavMenu(){
        menuButtons = new ArrayList<Button>();
        LinearLayout horizontalMenuLayout = (LinearLayout) mRoot.findViewById(R.id.horizontal_menu_layout);
        subMenuScrollView = mRoot.findViewById(R.id.sub_menu_scroll_view);
        subMenuLayout = (LinearLayout) mRoot.findViewById(R.id.sub_menu_layout);

        // The four fixed buttons are wired before menuButtons is filled; this still works because
        // their handlers read the field when clicked.
        initMainMenuButtons();

        AppData data = KCSAApp.getInstance().getData();
        if(horizontalMenuLayout != null && subMenuScrollView != null && subMenuLayout != null){
            //Clear any views currently in the menu:
            horizontalMenuLayout.removeAllViews();
            //If there are modules to display:
            if(data != null && data.getSite() != null && data.getSite().getAllModules() != null){
                List<Module> allModules = data.getSite().getAllModules();
                for (Module module : allModules) {
                    // Modules with nothing in them get no button, which matches the filtering done
                    // by the home list.
                    if (!module.isEmpty()) {
                        addMenuButton(horizontalMenuLayout, module);
                    }
                }
            }
        }

        // A null or empty color leaves the view's own background.
        if(data != null && data.getAppSetup() != null) {
            AppSetup appSetup = data.getAppSetup();
            String color1 = appSetup.getColor1();
            if (color1 != null && !color1.isEmpty()) {
                View headerView = mRoot.findViewById(R.id.main_menu_row);
                if (headerView != null) {
                    headerView.setBackgroundColor(Color.parseColor("#" + color1));
                }
            }
            String color2 = appSetup.getColor2();
            if (color2 != null && !color2.isEmpty()) {
                View horizontalMenuScrollView = mRoot.findViewById(R.id.horizontal_menu_scroll_view);
                if (horizontalMenuScrollView != null) {
                    horizontalMenuScrollView.setBackgroundColor(Color.parseColor("#" + color2));
                }
            }
            String color3 = appSetup.getColor3();
            if (color3 != null && !color3.isEmpty()) {
                if (subMenuScrollView != null) {
                    subMenuScrollView.setBackgroundColor(Color.parseColor("#" + color3));
                }
            }
        }
    }

    /**
     * Each of the four fixed buttons tells the activity to show its screen, then clears any module
     * highlight and collapses the sub-menu, so the header never shows a module as selected while
     * another screen is open.
     */
    private void initMainMenuButtons(){
        ImageView homeButton = (ImageView) mRoot.findViewById(R.id.home_button);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kcsaActivity.showHomeFragment();

                for (Button menuButton : menuButtons) {
                    resetButton(menuButton);
                }

                hideSubMenu(subMenuScrollView);
            }
        });

        ImageView aboutButton = (ImageView) mRoot.findViewById(R.id.about_button);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kcsaActivity.showAboutFragment();

                for (Button menuButton : menuButtons) {
                    resetButton(menuButton);
                }

                hideSubMenu(subMenuScrollView);
            }
        });

        // The alerts icon shows the new-alerts bubble if at least one alert page counts as new
        // content; the loop stops at the first such page.
        boolean newAlerts = false;
        ImageView alertsButton = (ImageView) mRoot.findViewById(R.id.alerts_button);
        AppData data = KCSAApp.getInstance().getData();
        if(data != null && data.getSite() != null && data.getSite().getAlerts() != null && data.getSite().getAlerts().getPage() != null) {
            List<ContentPage> alerts = data.getSite().getAlerts().getPage();
            for (ContentPage contentPage : alerts) {
                if (data.isNewContent(contentPage)) {
                    newAlerts = true;
                    break;
                }
            }
        }
        if(newAlerts){
            Picasso.with(getActivity()).load(R.drawable.new_alerts_chatbubble).into(alertsButton);
        }else{
            Picasso.with(getActivity()).load(R.drawable.chatbubble).into(alertsButton);
        }
        alertsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kcsaActivity.showAlertsFragment();

                for (Button menuButton : menuButtons) {
                    resetButton(menuButton);
                }

                hideSubMenu(subMenuScrollView);
            }
        });

        View notesButton = mRoot.findViewById(R.id.notes_button);
        notesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kcsaActivity.showNotesFragment();

                for (Button menuButton : menuButtons) {
                    resetButton(menuButton);
                }

                hideSubMenu(subMenuScrollView);

            }
        });
    }

    /**
     * Creates one transparent button with white text per module; its title doubles as the key that
     * selectMenuButton(String) matches on.
     */
    private void addMenuButton(LinearLayout horizontalMenuLayout, final Module module){
        Button button = new Button(kcsaActivity);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 // The click only asks the activity to open the module; the highlight and sub-menu
                 // are applied when selectMenuButton is called with the same title.
                 kcsaActivity.showListFragment(module.getTitle());
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        button.setLayoutParams(layoutParams);
        button.setText(module.getTitle());
        button.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        button.setTextColor(getResources().getColor(android.R.color.white));
        button.setTextSize(15);
        horizontalMenuLayout.addView(button);
        menuButtons.add(button);
    }

    /**
     * Finds buttons by their visible text, so a title must match the module title exactly; if two
     * modules share a title, each matching button is handled in turn.
     */
    public void selectMenuButton(String moduleTitle){
        for (Button menuButton : menuButtons) {
            if(menuButton.getText().toString().equals(moduleTitle)) {
                selectMenuButton(menuButton, KCSAApp.getInstance().getDataSet(moduleTitle));
            }
        }
    }

    /**
     * Does nothing when the button is already selected, so repeat selection neither rebuilds the
     * sub-menu nor replays its animation.
     */
    private void selectMenuButton(Button button, Module module){
        if(!button.isSelected()) {

            for (Button menuButton : menuButtons) {
                resetButton(menuButton);
            }

            AppData data = KCSAApp.getInstance().getData();
            AppSetup appSetup = data.getAppSetup();

            // A selected module button gets a color3 background and color2 text, each falling back
            // to a resource color when null or empty.
            String color3 = appSetup.getColor3();
            if(color3 != null && !color3.isEmpty()){
                button.setBackgroundColor(Color.parseColor("#" + color3));
            }else {
                button.setBackgroundColor(getResources().getColor(R.color.select_menu_button));
            }

            String color2 = appSetup.getColor2();
            if(color2 != null && !color2.isEmpty()){
                button.setTextColor(Color.parseColor("#" + color2));
            }else {
                button.setTextColor(getResources().getColor(R.color.sub_menu_text));
            }

            button.setSelected(true);

            List<SubFolder> subfolders = module.getSubfolder();
            boolean hasSubFolders = false;
            // The sub-menu opens only when at least one subfolder entry is non-null; a list of
            // only nulls counts as none and collapses the strip.
            if (subfolders != null && subfolders.size() > 0) {
                for (SubFolder subfolder : subfolders) {
                    if (subfolder != null) {
                        hasSubFolders = true;
                        break;
                    }
                }
            }
            if(hasSubFolders){
                // Old sub-menu buttons are removed and the list is replaced before adding, so the
                // strip only ever holds the current module's subfolders.
                subMenuLayout.removeAllViews();

                subMenuButtons = new ArrayList<Button>();
                for (SubFolder subFolder : subfolders) {
                    if (subFolder != null) {
                        addSubMenuButton(subFolder, subMenuLayout);
                    }
                }

                showSubMenu(subMenuScrollView);

            }else{
                hideSubMenu(subMenuScrollView);
            }

        }
    }

    /**
     * Only starts when the strip is hidden, so a repeat call does not restart the animation.
     */
    private void showSubMenu(final View subMenuScrollView){
        if(subMenuScrollView.getVisibility() != View.VISIBLE) {
            Animation slide_down = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    R.anim.scale_up);
            slide_down.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility is set when the animation starts, so the strip is on screen while
                    // it scales up.
                    subMenuScrollView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            subMenuScrollView.startAnimation(slide_down);
        }
    }

    /**
     * Only starts when the strip is visible; it becomes GONE at the end of the animation, so the
     * scale-down plays before the strip is removed from layout.
     */
    private void hideSubMenu(final View subMenuScrollView){
        if(subMenuScrollView.getVisibility() == View.VISIBLE) {
            Animation slide_up = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    R.anim.scale_down);
            slide_up.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    subMenuScrollView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            subMenuScrollView.startAnimation(slide_up);
        }
    }

    /**
     * The unselected look is color2 text on a transparent background, which resetSubMenuButton
     * restores.
     */
    private void addSubMenuButton(final SubFolder subFolder, LinearLayout subMenuLayout) {
        Button button = new Button(kcsaActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        button.setLayoutParams(layoutParams);
        button.setText(subFolder.getSubtitle());
        button.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        AppData data = KCSAApp.getInstance().getData();
        AppSetup appSetup = data.getAppSetup();
        String color2 = appSetup.getColor2();
        if (color2 != null && !color2.isEmpty()) {
            button.setTextColor(Color.parseColor("#" + color2));
        } else {
            button.setTextColor(getResources().getColor(R.color.sub_menu_text));
        }
        button.setTextSize(15);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every sub-menu button in the current list is reset before the tapped one is
                // highlighted, so at most one sub-item looks selected.
                for (Button button : subMenuButtons) {
                    resetSubMenuButton(button);
                }
                Button selectedSubMenuButton = (Button) v;
                // A selected sub-menu button gets white text on color2, or on sub_menu_text when
                // color2 is null or empty.
                selectedSubMenuButton.setTextColor(getResources().getColor(android.R.color.white));
                AppData data = KCSAApp.getInstance().getData();
                AppSetup appSetup = data.getAppSetup();
                String color2 = appSetup.getColor2();
                if (color2 != null && !color2.isEmpty()) {
                    selectedSubMenuButton.setBackgroundColor(Color.parseColor("#" + color2));
                } else {
                    selectedSubMenuButton.setBackgroundColor(getResources().getColor(R.color.sub_menu_text));
                }

                // Opens the subfolder itself rather than a title, unlike the module buttons.
                kcsaActivity.showListFragment(subFolder);
            }
        });
        subMenuLayout.addView(button);
        subMenuButtons.add(button);
    }

    /**
     * Unselected module look: transparent background, white text; clearing the selected flag lets
     * selectMenuButton act on this button again.
     */
    private void resetButton(Button menuButton){
        menuButton.setSelected(false);
        menuButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        menuButton.setTextColor(getResources().getColor(android.R.color.white));
    }

    private void resetSubMenuButton(Button subMenuButton){
        subMenuButton.setSelected(false);
        subMenuButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        AppData data = KCSAApp.getInstance().getData();
        AppSetup appSetup = data.getAppSetup();
        String color2 = appSetup.getColor2();
        if (color2 != null && !color2.isEmpty()) {
            subMenuButton.setTextColor(Color.parseColor("#" + color2));
        } else {
            subMenuButton.setTextColor(getResources().getColor(R.color.sub_menu_text));
        }
    }

    /**
     * Refresh is handed to the host activity; this cast assumes the fragment is still attached.
     */
    public void doRefresh(){
        ((KCSAActivity) getActivity()).doRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, but initViewPager sets the adapter only once.
        initViewPager();
    }

    private void initViewPager(){
        // Asks the app for ticker data; the return value is not used here.
        KCSAApp.getInstance().getTickerData();
        // support-v4 r7 has no child fragment manager, so the pages live in the activity's manager.
        // Set once: a new adapter set from a later onResume re-enters that manager and throws.
        if (headerViewPagerAdapter == null) {
            headerViewPagerAdapter = new HeaderViewPagerAdapter(getFragmentManager());
            ((ViewPager) mRoot.findViewById(R.id.header_view_pager)).setAdapter(headerViewPagerAdapter);
        }
    }

    /**
     * Resets module highlights and collapses the sub-menu, then rebuilds the menu from the latest
     * data. The null checks cover the first call from onCreateView, when neither field exists yet.
     */
    public void update(){
        if(menuButtons != null) {
            for (Button menuButton : menuButtons) {
                resetButton(menuButton);
            }
        }
        if(subMenuScrollView != null) {
            hideSubMenu(subMenuScrollView);
        }

        initHorizontalNavMenu();

        // Without an adapter yet, initViewPager creates it.
        if(headerViewPagerAdapter != null) {
            // With an adapter in place, only the ticker page is told to refresh and the pager is
            // left as it is.
            headerViewPagerAdapter.updateCompanyTicker();
        }else{
            initViewPager();
        }
    }

    /**
     * Fixed two-page adapter: index 1 is the stock chart, and every other index is the company
     * ticker.
     */
    private class HeaderViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Holds the most recently created ticker page; getItem replaces it whenever the pager
         * recreates page 0, so updates reach the live instance.
         */
        private CompanyTickerFragment companyTickerFragment;

        HeaderViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            if(i == 1){
                fragment = new StockChartFragment();
            }else {
                companyTickerFragment = new CompanyTickerFragment();
                fragment = companyTickerFragment;
            }
            return fragment;
        }

        public void updateCompanyTicker(){
            // Forwards the refresh to the ticker page held by the adapter.
            companyTickerFragment.update();
        }
    }
}
