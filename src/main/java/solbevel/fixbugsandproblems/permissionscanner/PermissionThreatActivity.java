/*
 * Lists the apps found by the last permission scan and lets the user tick them for uninstall. The
 * tick state is kept in each ThreatEntry of PermissionScannerActivity.scanResults, and the delete
 * button is enabled only while at least one entry is ticked. Deleting runs on a worker thread that
 * calls the uninstall helper for each ticked app and then closes the screen.
 */
package solbevel.fixbugsandproblems.permissionscanner;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import base.BaseActivity;

import model.ThreatEntry;

import appinfo.InstalledApps;

import solbevel.fixbugsandproblems.R;

public class PermissionThreatActivity extends BaseActivity {
  private ThreatAdapter adapter;
  private Button deleteButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After the process is restarted no scan has run, so there is nothing to list.
    if (PermissionScannerActivity.scanResults == null) {
      finish();
      return;
    }
    setContentView(R.layout.activity_permission_threat);
    getWindow().setStatusBarColor(Color.parseColor("#8991cd"));

    deleteButton = findViewById(R.id.btn_delete_threats);
    findViewById(R.id.img_close).setOnClickListener(view -> onCloseClick(view));
    RecyclerView listView = findViewById(R.id.threat_apps_list);
    // Change animations are turned off so that notifyItemChanged, used to expand a row, rebinds
    // the row in place instead of cross-fading it.
    SimpleItemAnimator animator = (SimpleItemAnimator) listView.getItemAnimator();
    if (animator != null) {
      animator.setSupportsChangeAnimations(false);
    }
    listView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new ThreatAdapter(this, PermissionScannerActivity.scanResults);
    // The adapter reports only checkbox clicks here; row clicks toggle the sublist inside the
    // adapter.
    adapter.setOnItemClickListener((view, position) -> onThreatChecked(view, position));
    listView.setAdapter(adapter);
    deleteButton.setOnClickListener(view -> onDeleteClick(view));
  }
  private void onCloseClick(View view) {
    finish();
  }
  private boolean hasCheckedThreats() {
    for (ThreatEntry threatEntry : PermissionScannerActivity.scanResults) {
      if (threatEntry.checked) {
        return true;
      }
    }
    return false;
  }
  private void onThreatChecked(View view, int position) {
    // The view is always the CheckBox, because the holder registers its click listener only on it.
    CheckBox checkBox = (CheckBox) view;
    adapter.getItem(position).checked = checkBox.isChecked();
    // Rescans the whole list, so unticking the last ticked entry disables the button again.
    deleteButton.setEnabled(hasCheckedThreats());
  }
  private void deleteSelectedThreats() {
    for (ThreatEntry threatEntry : PermissionScannerActivity.scanResults) {
      if (threatEntry.checked) {
        InstalledApps.uninstallApp(this, threatEntry.getApp().getPackageName());
      }
    }
    finish();
  }
  private void onDeleteClick(View view) {
    // Uninstall requests run off the UI thread, and finish is called from that thread after the
    // loop.
    new Thread(() -> deleteSelectedThreats()).start();
  }
}
