/*
 * Loads the device's apps on a background thread into one shared synchronized list and shows a
 * rotating loading image until the list is filled. When loading ends, each attached tab fragment
 * is told to refresh from that list, and the pager is shown. The pager has two tabs, both of type
 * InstalledAppsFragment: position 0 holds non-system apps and position 1 holds system apps. Each
 * fragment registers itself in `fragments` and calls updateToolbar when its checkboxes change, so
 * the toolbar shows the count and total size of the checked apps. While the activity is started, a
 * package-removed receiver prunes the list, and the delete button asks to uninstall every checked
 * app from a worker thread.
 */
package solbevel.fixbugsandproblems.appmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import appinfo.AppInfo;
import appinfo.InstalledApps;
import appinfo.SelectableApp;
import appinfo.ViewAnimations;

import solbevel.fixbugsandproblems.R;

public class AppManagerActivity extends BaseActivity {

    /**
     * The loading container and the pager swap visibility, so the pager is hidden until the first
     * load is done.
     */
    private RelativeLayout loadingContainer;
    private ImageView loadingImage;
    private ViewPager2 pager;
    private Button deleteButton;
    private TextView toolbarText;

    /**
     * One list is shared by the loader thread, the receiver, the delete thread and both fragments,
     * and startLoading replaces it with a new one.
     */
    private List<SelectableApp> apps;
    private PackageRemovedReceiver receiver = new PackageRemovedReceiver();

    /**
     * Keys are each fragment's isSystem flag, so there are at most two entries: false for the
     * installed tab and true for the system tab. A recreated fragment replaces the entry for its
     * tab.
     */
    public HashMap<Boolean, InstalledAppsFragment> fragments = new LinkedHashMap<>();

    /**
     * Drops a removed package from the shared list and refreshes every attached tab and the
     * toolbar.
     */
    private class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Uri uri = intent.getData();
            if (action == null || uri == null) {
                return;
            }
            if (!action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                return;
            }
            // For this broadcast the data URI has the form "package:com.example.app", and the
            // scheme-specific part gives "com.example.app".
            String removedPackage = uri.getEncodedSchemeSpecificPart();
            // The list's own lock is held across the removal, the refresh and the toolbar update,
            // so the loader thread's adds and the delete loop wait until all three are done.
            synchronized (apps) {
                //noinspection Java8CollectionRemoveIf
                for (Iterator<SelectableApp> iterator = apps.iterator(); iterator.hasNext(); ) {
                    SelectableApp app = iterator.next();
                    // Every entry with the removed package name is dropped, not just the first
                    // match.
                    if (app.info.getPackageName().equals(removedPackage)) {
                        iterator.remove();
                    }
                }
                for (InstalledAppsFragment fragment : fragments.values()) {
                    // Fragments that are not attached are skipped; a fragment that attaches later
                    // fills itself from its own refresh call in onCreateView.
                    if (fragment.isAdded()) {
                        fragment.refresh();
                    }
                }
                updateToolbar();
            }
        }
    }

    /**
     * This runs on the worker thread from startLoading. The icon is loaded for each app here,
     * before any row is bound, and only the UI step is posted back to the main thread.
     */
    private void loadApps(Animation animation) {
        running = true;

        List<AppInfo> list = InstalledApps.getInstalledApps(this, 3, true);

        for (AppInfo info : list) {
            apps.add(new SelectableApp(info, info.getIcon(this)));
        }

        // If running is false by now, the loading view stays up and no fragment is refreshed.
        if (!running) {
            return;
        }

        // Views and fragments may only be touched on the main thread.
        runOnUiThread(() -> hideLoadingAndRefresh(animation));
    }

    private void hideLoadingAndRefresh(Animation animation) {
        for (InstalledAppsFragment fragment : fragments.values()) {
            if (fragment.isAdded()) {
                fragment.refresh();
            }
        }
        // The animation is cancelled and reset, and then cleared from the view, so the loading
        // image stops rotating before its container is hidden.
        animation.cancel();
        animation.reset();

        loadingImage.clearAnimation();

        loadingContainer.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
    }

    private void startLoading() {
        // Each load starts from an empty list, so apps from an earlier load are not kept.
        apps = Collections.synchronizedList(new ArrayList<>());

        loadingContainer.setVisibility(View.VISIBLE);
        // The pager is made INVISIBLE rather than GONE, so it keeps its place in the layout while
        // the loading view covers it.
        pager.setVisibility(View.INVISIBLE);

        // The image turns through 360 degrees every 1000 ms until hideLoadingAndRefresh cancels
        // the animation.
        Animation animation = ViewAnimations.rotate(
                loadingImage, 360, 1000, true);

        new Thread(() -> loadApps(animation)).start();
    }

    private void deleteSelectedApps() {
        // Iterating a synchronized list needs its own lock, as in the receiver.
        synchronized (apps) {
            for (SelectableApp app : apps) {
                if (app.checked) {
                    // Checked entries stay in the list here. They leave it only when the receiver
                    // sees the package-removed broadcast.
                    InstalledApps.uninstallApp(this, app.info.getPackageName());
                }
            }
        }
    }

    private void onDeleteClicked(View view) {
        // The loop runs on a worker thread. Because it holds the list lock, the receiver waits
        // until every uninstall request has been issued.
        new Thread(this::deleteSelectedApps).start();
    }

    /**
     * Returns 0 for an empty list or when nothing is checked, which makes updateToolbar show the
     * plain toolbar state.
     */
    private Integer getSelectedCount() {
        int count = 0;

        for (SelectableApp app : apps) {
            if (app.checked) {
                count += 1;
            }
        }

        return count;
    }

    /**
     * Sums the megabyte sizes of the checked apps. For example, checked apps of 12.5 and 3.0 MB
     * give 15.5.
     */
    private Double getSelectedSize() {
        double size = 0;

        for (SelectableApp app : apps) {
            if (app.checked) {
                size += app.info.getSizeMb();
            }
        }

        return size;
    }

    public void updateToolbar() {
        if (getSelectedCount() > 0) {
            toolbarText.setText(getString(R.string.appmanager_toolbar_selected,
                    getSelectedCount()));
            deleteButton.setEnabled(true);
            deleteButton.setText(getString(R.string.appmanager_btn_delete_size,
                    getSelectedSize()));
        } else {
            toolbarText.setText(R.string.appmanager_toolbar);
            deleteButton.setEnabled(false);
            deleteButton.setText(R.string.appmanager_btn_delete);
        }
    }

    /**
     * Position 0 gets isSystem false and position 1 gets true; the fragment reads this flag in
     * onCreateView.
     */
    private static class AppsPagerAdapter extends FragmentStateAdapter {

        AppsPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new InstalledAppsFragment();
            Bundle args = new Bundle();

            args.putBoolean("isSystem", position != 0);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    /**
     * Only positions 0 and 1 occur because the adapter reports two items, so the switch needs no
     * other case.
     */
    private static void configureTab(TabLayout.Tab tab, int position) {
        switch (position) {
            case 0:
                tab.setText(R.string.appmanager_tab_installed);
                break;
            case 1:
                tab.setText(R.string.appmanager_tab_system);
                break;
        }
    }

    private void setupTabs() {
        AppsPagerAdapter adapter = new AppsPagerAdapter(this);
        TabLayout layout = findViewById(R.id.apps_tabs);

        // A null ripple colour turns off the ripple effect on tab presses.
        layout.setTabRippleColor(null);
        pager.setAdapter(adapter);

        // The mediator creates one tab per pager page and keeps the selected tab and the shown
        // page in step.
        new TabLayoutMediator(layout, pager, AppManagerActivity::configureTab).attach();
    }

    /**
     * Returns the live shared list, not a copy, so checked flags set by the fragments are read
     * here.
     */
    public List<SelectableApp> getApps() {
        return apps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);

        loadingContainer = findViewById(R.id.loading_container);
        loadingImage = findViewById(R.id.img_loading);
        pager = findViewById(R.id.apps_pager);
        deleteButton = findViewById(R.id.btn_delete_apps);
        toolbarText = findViewById(R.id.toolbar_text);

        // The views must be found first, because setupTabs and startLoading use the pager, the
        // loading image and the loading container.
        initToolbar();
        setToolbarColor("#ffffff");
        setupTabs();
        getWindow().setStatusBarColor(Color.parseColor("#336DD6"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        startLoading();

        deleteButton.setOnClickListener(this::onDeleteClicked);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The removal broadcast carries a "package:" data URI, and it only matches a filter that
        // names that scheme.
        intentFilter.addDataScheme("package");

        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        // This is paired with the registration in onStart, so removals that happen while the
        // activity is stopped are not seen.
        unregisterReceiver(receiver);
        super.onStop();
    }
}
