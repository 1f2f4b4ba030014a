/*
 * Scans launcher apps on a worker thread, one every 200 ms, and records in the static scanResults
 * list the apps that hold non-normal permissions. Each step posts to the UI thread, which animates
 * the bar from the previous percentage to the new one over the same 200 ms. At the end it opens
 * the success screen when nothing was found, or otherwise PermissionThreatActivity, which reads
 * scanResults, and then finishes. The scan start time is stored in preferences before the thread
 * starts.
 */
package solbevel.fixbugsandproblems.permissionscanner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.BaseActivity;

import java.util.ArrayList;

import model.ThreatEntry;

import appinfo.AppInfo;
import appinfo.InstalledApps;

import solbevel.fixbugsandproblems.R;
import solbevel.fixbugsandproblems.SuccessActivity;

public class PermissionScannerActivity extends BaseActivity {
  /**
   * Static so PermissionThreatActivity can read it; each scan replaces it with a new list.
   */
  public static ArrayList<ThreatEntry> scanResults;
  private TextView appInfoText;
  private TextView percentText;
  private ProgressBar progressBar;
  /**
   * Last percentage shown and the start point of the next animation; it is only read and written
   * on the UI thread.
   */
  private int lastProgress = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_permission_scanner);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    percentText = findViewById(R.id.txt_progress);
    appInfoText = findViewById(R.id.txt_app_info);
    progressBar = findViewById(R.id.progress);
    initToolbar();
    startScan();
  }

  private void updateProgress(ValueAnimator animation) {
    progressBar.setProgress((Integer) animation.getAnimatedValue());
    percentText.setText(animation.getAnimatedValue().toString() + "%");
  }

  private void showScanProgress(int progress, int position, int count, AppInfo app) {
    animateProgress(lastProgress, progress);
    appInfoText.setText(getString(R.string.appscanner_status, position, count, app.getName(),
      app.getPackageName()));
    lastProgress = progress;
  }
  private void showScanResult() {
    if (scanResults.isEmpty()) {
      SuccessActivity.launch(PermissionScannerActivity.this, getString(R.string.permission_success));
    } else {
      startActivity(new Intent(PermissionScannerActivity.this, PermissionThreatActivity.class));
    }
    finish();
  }

  // Runs on a worker thread; collects apps that hold non-normal permissions
  private void runScan() {
    running = true;
    ArrayList<AppInfo> userApps = InstalledApps.getLauncherApps(this, 1, true);
    scanResults = new ArrayList<ThreatEntry>();
    int totalApps = userApps.size();
    int counter = 1;
    for (AppInfo app : userApps) {
      if (!running) {
        return;
      }
      // Integer math, so 3 apps give 33, 66 and 100, and the last step always reaches 100. With no
      // apps the loop body never runs, there is no division by zero, and the empty result leads to
      // the success screen.
      final int progress = 100 * counter / totalApps;
      // Copied into a final because the lambda posted to the UI thread can only capture
      // effectively final values.
      final int position = counter;

      runOnUiThread(() -> showScanProgress(progress, position, totalApps, app));
      if (InstalledApps.hasNonNormalPermissions(app)) {
        scanResults.add(new ThreatEntry(app, InstalledApps.getNonNormalPermissions(app)));
      }
      try {
        // Paces the scan to match the 200 ms bar animation; an interrupt only cuts the pause
        // short.
        Thread.sleep(200L);
      } catch (InterruptedException ignore) {
      }
      counter++;
    }
    // If the flag was cleared during the last app, no result screen is shown.
    if (!running) {
      return;
    }
    runOnUiThread(() -> showScanResult());
  }

  private void startScan() {
    PermissionScannerActivity.saveLastScanTime(this, System.currentTimeMillis());
    new Thread(() -> runScan()).start();
  }

  public static void saveLastScanTime(final Context context, final long time) {
    SharedPreferences.Editor editor = context.getSharedPreferences("permission_scanner", Context.MODE_PRIVATE).edit();
    editor.putLong("last_scan", time);
    // commit writes synchronously, so the time is stored before the scan thread starts.
    editor.commit();
  }
  public void animateProgress(int from, int to) {
    ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
    valueAnimator.setDuration(200);
    valueAnimator.addUpdateListener(animation -> updateProgress(animation));
    valueAnimator.start();
  }
}
