/*
 * Hosts the main screen: a ViewPager2 with four tab fragments, labeled by configureTab, and a side
 * drawer whose entries either switch tabs or start other activities. Swiping is turned off, so
 * pages change only through tab taps, drawer entries or the "fragment" intent extra read in
 * onCreate. Each page selection loads and shows an interstitial, and every second selection also
 * shows the rate dialog. The back key first closes an open drawer; otherwise it hands the default
 * back handling to the rate dialog as its callback.
 */
package solbevel.fixbugsandproblems;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sdk.onboardlibrary.Onboard;
import com.utilityapps.adshelperlib.AdsHelper;

import base.BaseActivity;

import fragments.BatteryFragment;
import fragments.SystemFragment;
import fragments.TestsFragment;
import fragments.ToolsFragment;

import rating.RateDialog;

import solbevel.fixbugsandproblems.filecleaner.FileCleaner1Activity;
import solbevel.fixbugsandproblems.hiddenapps.HiddenAppsActivity;

public class MainActivity extends BaseActivity {

    /**
     * Maps page positions 0 to 3 to the system, battery, tools and tests fragments. The count of 4
     * must match the cases here and in configureTab.
     */
    static class TabPagerAdapter extends FragmentStateAdapter {

        TabPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                // Default shares case 0, so any position outside 0 to 3 yields a SystemFragment.
                default:
                case 0: return new SystemFragment();
                case 1: return new BatteryFragment();
                case 2: return new ToolsFragment();
                case 3: return new TestsFragment();
            }
        }

        @Override
        public int getItemCount() {
            return 4;
        }
    }

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private DrawerLayout drawerLayout;

    /**
     * Counts page selections for the whole life of the activity; onPageSelected uses only whether
     * it is even or odd.
     */
    private int pageChangeCount = 0;

    /*** onCreate ***/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initViewPager();
        initDrawer();

        Intent input = getIntent();
        if(input == null)
            return;

        // A missing extra gives 0, the first tab, which the pager already shows, so only other
        // values move it; SuccessActivity passes 3 for the tests tab.
        int fragmentIndex = input.getIntExtra("fragment", 0);
        if(fragmentIndex != 0) {
            viewPager.setCurrentItem(fragmentIndex);
        }

        findViewById(R.id.btn_settings).setOnClickListener(this::openSettings);

        Onboard.show(this, MainActivity::onOnboardDone);
    }

    /*** initialize ViewPager ***/
    private void initViewPager() {
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new TabPagerAdapter(this));
        viewPager.setUserInputEnabled(false);     // disable swipe!
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {   // register callback
            @Override
            public void onPageSelected(int position) {
                // With the counter at 1, 2, 3, 4 after successive selections, the rate dialog
                // appears on the 2nd and the 4th.
                pageChangeCount++;
                if(pageChangeCount % 2 == 0)
                    RateDialog.show(MainActivity.this, true, null);

                AdsHelper.loadInterstitial(MainActivity.this);
                AdsHelper.showInterstitial(MainActivity.this, true);
            }
        });

        // The mediator calls configureTab once per adapter position to set each tab's text and
        // icon, and a tap on a tab then selects the matching page.
        new TabLayoutMediator(tabLayout, viewPager, MainActivity::configureTab).attach();
    }

    /*** initialize Drawer ***/
    private void initDrawer() {
        drawerLayout = findViewById(R.id.drawer);

        findViewById(R.id.btn_drawer).setOnClickListener(this::toggleDrawer);
        findViewById(R.id.drawer_back).setOnClickListener(this::closeDrawer);
        findViewById(R.id.drawer_rate_us).setOnClickListener(this::rateUs);
        findViewById(R.id.drawer_battery_saver).setOnClickListener(this::openBatterySaver);
        findViewById(R.id.drawer_junk_cleaner).setOnClickListener(this::openJunkCleaner);
        findViewById(R.id.drawer_device_info).setOnClickListener(this::openDeviceInfo);
        findViewById(R.id.drawer_hidden_apps).setOnClickListener(this::openHiddenApps);
    }

    /*** toggle [is open]or[close] drawer ***/
    private void toggleDrawer(View view) {
        if(drawerLayout.isOpen())
            drawerLayout.close();
        else
            drawerLayout.open();
    }

    /*** close drawer ***/
    private void closeDrawer(View view) {
        drawerLayout.close();
    }

    /*** show rate-us ***/
    private void rateUs(View view) {
        RateDialog.show(this, false, null);
    }

    /*** set current tab to battery-saver's ***/
    private void openBatterySaver(View view) {
        // Index 1 is BatteryFragment in TabPagerAdapter.
        viewPager.setCurrentItem(1);
        drawerLayout.close();
    }

    /*** start file cleaner activity ***/
    private void openJunkCleaner(View view) {
        startActivity(new Intent(this, FileCleaner1Activity.class));
    }

    /*** set current tab to tests tab ***/
    private void openDeviceInfo(View view) {
        // Index 3 is TestsFragment in TabPagerAdapter, and the drawer closes after the switch.
        viewPager.setCurrentItem(3);
        drawerLayout.close();
    }

    /*** start HiddenApps activity ***/
    private void openHiddenApps(View view) {
        startActivity(new Intent(this, HiddenAppsActivity.class));
    }

    /*** start settings activity ***/
    private void openSettings(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /*** callback of the onboarding flow; nothing to do ***/
    private static void onOnboardDone() {
    }

    /*** depend on tab index, set icon-resource and text-resource of corresponding tab ***/
    private static void configureTab(@NonNull TabLayout.Tab tab, int tabIndex) {
        // Positions outside 0 to 3 leave the tab without text or icon.
        switch (tabIndex) {
            case 0: tab.setText(R.string.tab_system).setIcon(R.drawable.tab_system); break;
            case 1: tab.setText(R.string.tab_battery).setIcon(R.drawable.tab_battery); break;
            case 2: tab.setText(R.string.tab_tools).setIcon(R.drawable.tab_tools); break;
            case 3: tab.setText(R.string.tab_tests).setIcon(R.drawable.tab_tests); break;
        }
    }

    /*** handle on click back button event ***/
    @Override
    public void onBackPressed() {
        // An open drawer consumes the back press, so the rate dialog is not reached.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }


        // The default back handling is passed to the rate dialog as a callback instead of being
        // called here.
        RateDialog.show(this, true, super::onBackPressed);
    }

    /*** handle on click options-item-selected(in options menu) event ***/
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The home item opens the drawer from the start edge and reports the event as handled.
        if(item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
