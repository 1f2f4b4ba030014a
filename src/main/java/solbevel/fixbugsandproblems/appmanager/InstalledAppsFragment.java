/*
 * Shows one tab of the app manager. It filters the activity's shared app list to system or
 * non-system apps, following the "isSystem" argument, and fills a RecyclerView with them along
 * with the app count and total size. In onCreateView the fragment registers itself with the
 * activity so that the activity can call refresh after loading or after a package is removed.
 * Checkbox changes are written onto the shared SelectableApp objects, and the activity's toolbar
 * is then updated.
 */
package solbevel.fixbugsandproblems.appmanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import appinfo.AppListAdapter;
import appinfo.SelectableApp;

import solbevel.fixbugsandproblems.R;

public class InstalledAppsFragment extends Fragment {

    private AppManagerActivity activity;
    private AppListAdapter adapter;

    private boolean isSystemApps;

    private TextView totalSizeText;
    private TextView appCountText;

    @Keep
    public InstalledAppsFragment() {}

    /**
     * The check-all box applies only to this tab's adapter, and the toolbar then recounts across
     * both tabs.
     */
    private void onCheckAllChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.setAllChecked(isChecked);
        activity.updateToolbar();
    }

    /**
     * A click anywhere on a row toggles that row's checkbox. The new state is stored on the shared
     * SelectableApp, so the activity's count and size totals see it.
     */
    private void onAppChecked(View view, int position) {
        CheckBox checkBox = view.findViewById(R.id.chk_app);

        checkBox.setChecked(!checkBox.isChecked());

        adapter.getItem(position).checked = checkBox.isChecked();
        activity.updateToolbar();
    }

    void refresh() {
        List<SelectableApp> apps = activity.getApps();

        // If the list is empty, the method returns early and the adapter and labels keep whatever
        // they showed before.
        if (apps.isEmpty()) {
            return;
        }

        List<SelectableApp> filteredApps = new ArrayList<>();

        for (SelectableApp app : apps) {
            // This keeps apps whose isSystem matches the tab's flag; && binds tighter than ||, so
            // each side is one whole case.
            if (isSystemApps && app.info.isSystem() || !isSystemApps &&
                    !app.info.isSystem()) {
                filteredApps.add(app);
            }
        }

        adapter.setApps(filteredApps);
        appCountText.setText(activity.getString(R.string.appmanager_txt_app_count,
                adapter.getItemCount()));
        // The size is shown with one decimal in the default locale, so 15.46 shows as "15.5", or
        // "15,5" in locales that use a decimal comma.
        totalSizeText
                .setText(String.format(Locale.getDefault(), "%.1f", adapter.getTotalSize()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_installed_apps, parent, false);

        // A missing argument defaults to the installed-apps tab.
        isSystemApps = getArguments().getBoolean("isSystem", false);

        activity = (AppManagerActivity) getActivity();

        // Without a host activity, the bare view is returned with no adapter and no registration.
        if (activity == null) {
            return root;
        }

        activity.fragments.put(isSystemApps, this);

        totalSizeText = root.findViewById(R.id.txt_total_size);
        appCountText = root.findViewById(R.id.txt_num_apps);

        ((CheckBox) root.findViewById(R.id.chk_check_all)).setOnCheckedChangeListener(
                this::onCheckAllChanged);

        RecyclerView recyclerView = root.findViewById(R.id.installed_apps_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new AppListAdapter(getContext());

        adapter.setOnItemClickListener(this::onAppChecked);
        recyclerView.setAdapter(adapter);

        // If loading has already finished, this fills the list at once; otherwise the activity
        // refreshes the fragment later.
        refresh();
        return root;
    }
}
