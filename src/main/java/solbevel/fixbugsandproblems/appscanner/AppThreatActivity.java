package solbevel.fixbugsandproblems.appscanner;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import appinfo.InstalledApps;

import base.BaseActivity;

import threat.AppThreat;

import solbevel.fixbugsandproblems.R;

/**
 * Shows the apps passed in under the "threats" extra as a serializable ArrayList, lets the user
 * toggle each one, and asks to uninstall the checked ones. The adapter and the delete handler
 * share the same list object, so checked flags set by row clicks are the ones the delete loop
 * reads.
 */
public class AppThreatActivity extends BaseActivity {

    private ThreatAppsAdapter threatAdapter;

    private void onCloseClicked(View view) {
        finish();
    }

    private void onItemClicked(View view, int position) {
        CheckBox checkBox = view.findViewById(R.id.chk_app);

        // A click anywhere on a row flips the checkbox, and the new state is copied onto the
        // threat at that position.
        checkBox.setChecked(!checkBox.isChecked());
        threatAdapter.getThreat(position).checked = checkBox.isChecked();
    }

    private void onDeleteThreats(ArrayList<AppThreat> threats, View view) {
        for (AppThreat threat : threats) {
            if (threat.checked) {
                // An uninstall request is issued for each checked app, and the screen closes
                // straight after the loop.
                InstalledApps.uninstallApp(this, threat.getApp().getPackageName());
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_threat);

        getWindow().setStatusBarColor(Color.parseColor("#F34D4D"));

        findViewById(R.id.img_close).setOnClickListener(this::onCloseClicked);

        // This unchecked cast relies on the sender having put an ArrayList of AppThreat under
        // "threats".
        ArrayList<AppThreat> threats = (ArrayList) getIntent().getSerializableExtra("threats");

        RecyclerView threatList = findViewById(R.id.threat_apps_list);

        threatList.setLayoutManager(new LinearLayoutManager(this));
        threatAdapter = new ThreatAppsAdapter(this, threats);
        threatAdapter.setItemClickListener(this::onItemClicked);
        threatList.setAdapter(threatAdapter);
        findViewById(R.id.btn_delete_threats)
                .setOnClickListener((view) -> onDeleteThreats(threats, view));
    }
}
