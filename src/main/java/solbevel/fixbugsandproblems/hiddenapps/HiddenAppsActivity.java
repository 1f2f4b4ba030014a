/*
 * Lists installed apps that have no launcher entry and lets the user pick several to uninstall. A
 * worker thread gathers the apps and their icons while a spinner turns, then hands them to the UI
 * thread, which fills the shared items list and shows it. Row taps and the check-all box update
 * selection flags. The toolbar and delete button are recomputed from items on each change.
 * Deleting only starts uninstalls; rows disappear when the package-removed broadcast arrives, and
 * that receiver is registered only between onStart and onStop.
 */
package solbevel.fixbugsandproblems.hiddenapps;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import appinfo.AppInfo;
import appinfo.AppListAdapter;
import appinfo.InstalledApps;
import appinfo.SelectableApp;
import appinfo.ViewAnimations;

import solbevel.fixbugsandproblems.R;

public class HiddenAppsActivity extends BaseActivity {
    private RelativeLayout listContainer;
    private RelativeLayout loadingContainer;
    private ImageView loadingImage;
    private Button deleteButton;
    private TextView toolbarText;
    private TextView totalSizeText;
    private TextView appCountText;

    private AppListAdapter adapter;

    /**
     * One receiver instance, registered in onStart and unregistered in onStop, so removals are
     * only seen while the screen is visible.
     */
    private PackageRemovedReceiver receiver = new PackageRemovedReceiver();

    /**
     * Source for the selected count, selected size and delete; filled once, after loading
     * finishes.
     */
    private List<SelectableApp> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_hidden_apps);

        this.loadingContainer = findViewById(R.id.loading_container);
        this.loadingImage = findViewById(R.id.img_loading);
        this.deleteButton = findViewById(R.id.btn_delete_apps);
        this.toolbarText = findViewById(R.id.toolbar_text);
        this.totalSizeText = findViewById(R.id.txt_total_size);
        this.appCountText = findViewById(R.id.txt_num_apps);
        this.listContainer = findViewById(R.id.list_hidden_apps);

        this.initToolbar();
        this.setToolbarColor("#ffffff");
        this.getWindow().setStatusBarColor(Color.parseColor("#336DD6"));
        // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears any system UI flags set earlier, such as
        // a light status bar.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        RecyclerView appList = findViewById(R.id.hidden_apps_list);
        appList.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new AppListAdapter(this);
        // Handles taps on a whole row and toggles that row's checkbox.
        this.adapter.setOnItemClickListener(this::onItemChecked);
        appList.setAdapter(this.adapter);

        ((CheckBox) findViewById(R.id.chk_check_all)).setOnCheckedChangeListener(this::onCheckAllChanged);

        // Load and display apps
        this.startLoading();

        // Register button click handler
        this.deleteButton.setOnClickListener(this::deleteSelected);
    }

    @Override
    public void onStart() {
        super.onStart();

        // set the receiver to get notified on removed apps
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // The removal broadcast carries a package: data URI. An intent filter without a data
        // scheme does not match intents that carry data, so it would never fire.
        filter.addDataScheme("package");
        this.registerReceiver(this.receiver, filter);
    }

    @Override
    public void onStop() {
        // Balances the registration made in onStart.
        unregisterReceiver(this.receiver);

        super.onStop();
    }

    private void onItemChecked(View view, int position) {
        // get checkbox
        CheckBox checkbox = view.findViewById(R.id.chk_app);

        // invert checked style
        checkbox.setChecked(!checkbox.isChecked());

        // change item state
        SelectableApp item = this.adapter.getItem(position);
        // The item's flag is copied from the checkbox after toggling, so the two stay in step.
        item.checked = checkbox.isChecked();

        // update app count and size
        this.updateToolbar();
    }

    private void onCheckAllChanged(CompoundButton buttonView, boolean isChecked) {
        // update list state
        this.adapter.setAllChecked(isChecked);

        // update app count and size
        this.updateToolbar();
    }

    /**
     * Hands each checked package name to uninstallApp. The list itself is not changed here;
     * entries leave only through PackageRemovedReceiver.
     */
    private void deleteSelected(View view) {
        for (SelectableApp app : this.items) {
            if (!app.checked) continue;
            InstalledApps.uninstallApp(this, app.info.getPackageName());
        }
    }

    private void startLoading() {
        this.loadingContainer.setVisibility(View.VISIBLE);
        this.listContainer.setVisibility(View.GONE);
        // start rotation animation
        Animation animation = ViewAnimations.rotate(this.loadingImage, 360, 1000, true);

        // start loading thread
        new Thread(() -> this.loadHiddenApps(animation)).start();
    }

    private void loadHiddenApps(Animation animation) {
        // If the flag is cleared while apps are being gathered, the check below drops the result
        // and the list is never shown.
        running = true;
        // collect the apps without launcher entry
        List<AppInfo> nonLauncherApps = InstalledApps.getNonLauncherApps(this);
        List<SelectableApp> loaded = new ArrayList<>();
        for (AppInfo app : nonLauncherApps) {
            // Icons are fetched here, on the worker thread, along with each app's info.
            loaded.add(new SelectableApp(app, app.getIcon(this)));
        }

        // abort if no longer running
        if (!running) {
            return;
        }

        // items is changed only on the UI thread, where the receiver and the taps read it too.
        this.runOnUiThread(() -> {
            this.items.addAll(loaded);
            this.showList(animation);
        });
    }

    private void showList(Animation animation) {
        // show items in recyclerview, on the UI thread
        this.adapter.setApps(this.items);
        // Cancelling, resetting and clearing the view's animation together stop the spin before
        // the loading container is hidden.
        animation.cancel();
        animation.reset();
        this.loadingImage.clearAnimation();
        this.loadingContainer.setVisibility(View.GONE);
        this.listContainer.setVisibility(View.VISIBLE);
        this.updateHeader();
    }

    private void updateHeader() {
        // calculate values
        this.appCountText.setText(getString(R.string.hiddenapps_total, this.adapter.getItemCount()));
        // With one decimal in the default locale, 123.456 becomes 123.5, or 123,5 where a comma is
        // the decimal sign.
        this.totalSizeText.setText(String.format(Locale.getDefault(), "%.1f", this.adapter.getTotalSize()));
    }


    /**
     * Enables delete only when at least one app is checked. For example, two checked apps of 12.3
     * MB and 4.0 MB put 2 in the toolbar text and 16.3 into the button text.
     */
    public void updateToolbar() {
        if (this.countSelected() > 0) {
            this.toolbarText.setText(getString(R.string.appmanager_toolbar_selected, this.countSelected()));
            this.deleteButton.setEnabled(true);
            this.deleteButton.setText(getString(R.string.appmanager_btn_delete_size, this.sumSelectedSize()));
        } else {
            this.toolbarText.setText(R.string.hiddenapps_toolbar);
            this.deleteButton.setEnabled(false);
            this.deleteButton.setText(R.string.appmanager_btn_delete);
        }
    }


    /**
     * Counts checked entries in items with a full pass on each call; updateToolbar calls it twice.
     * It returns a boxed value for the getString format arguments.
     */
    private Integer countSelected() {
        int total = 0;
        for (SelectableApp app : this.items) {
            if (!app.checked) continue;
            total++;
        }
        return total;
    }

    /**
     * Adds getSizeMb of every checked entry; it is 0 when nothing is checked.
     */
    private Double sumSelectedSize() {
        double total = 0d;
        for (SelectableApp app : this.items) {
            if (!app.checked) continue;
            total += app.info.getSizeMb();
        }
        return total;
    }



    /**
     * A receiver registered without a handler runs on the main thread, so it changes items on the
     * same thread as the taps.
     */
    private class PackageRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // get intent data
            String action = intent.getAction();
            Uri data = intent.getData();

            if(action != null && data != null && action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // get package name
                String packageName = data.getEncodedSchemeSpecificPart();

                // remove the uninstalled item from the list
                Iterator<SelectableApp> iterator = HiddenAppsActivity.this.items.iterator();
                while(iterator.hasNext()) {
                    SelectableApp item = iterator.next();

                    if(item.info.getPackageName().equals(packageName)) {
                        // Removing through the iterator avoids a ConcurrentModificationException,
                        // and the loop drops every entry with that name.
                        iterator.remove();
                    }
                }

                // refresh the list, its header and the toolbar
                HiddenAppsActivity.this.adapter.notifyDataSetChanged();
                HiddenAppsActivity.this.updateHeader();
                // Recounts the selection, so a removed checked app no longer counts toward the
                // delete button.
                HiddenAppsActivity.this.updateToolbar();
            }
        }
    }
}
