/*
 * Lists the installed apps that have launcher entries and gives each row a popup to launch the
 * app, share a store link or share a copy of its APK. onCreate wires the list to a BackupAdapter
 * and calls startLoadingAnimation, which spins the loading image and loads the apps on a worker
 * thread. loadApps posts the result back to the UI thread, where showApps fills the adapter, stops
 * the spinner and swaps the loading container for the list. shareApk copies each shared APK into
 * the app's external files directory and records it in backupFiles, so onDestroy can delete the
 * copies unless the activity is only being recreated.
 */
package solbevel.fixbugsandproblems.backuping;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import appinfo.AppInfo;
import appinfo.InstalledApps;
import appinfo.ViewAnimations;

import solbevel.fixbugsandproblems.R;

public class BackupActivity extends BaseActivity {

  private RecyclerView backupList;
  private BackupAdapter adapter;
  private RelativeLayout loadingContainer;
  private ImageView loadingImage;

  /**
   * Every APK copied by shareApk, so onDestroy can delete it. Static, so a new instance after a
   * configuration change still holds the copies made before it.
   */
  private static List<File> backupFiles = new ArrayList<>();

  /**
   * True when the package manager can supply a launcher intent for the package; showPopupMenu uses
   * it to hide the launch item for apps that have none.
   */
  private boolean hasLaunchIntent(String packageName) {
    return (
      getPackageManager().getLaunchIntentForPackage(packageName) != null
    );
  }

  /**
   * Streams src into dst in 1 KB chunks, creating or overwriting dst. Try-with-resources closes
   * both streams even when a read or write throws, and the IOException still reaches the caller.
   */
  private void copyFile(File src, File dst) throws IOException {
    try (InputStream in = new FileInputStream(src);
         OutputStream out = new FileOutputStream(dst)) {
      byte[] buf = new byte[1024];
      int len;
      // read returns -1 at end of stream, which ends the loop.
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    }
  }

  /**
   * Copies the installed APK found at the package's sourceDir to <package>.apk in the app's
   * external files directory and returns that file. Returns null when the package is no longer
   * installed or the copy fails. A second export of the same package overwrites the earlier copy.
   */
  private File exportApk(AppInfo app) {
    try {
      ApplicationInfo ai = getPackageManager()
        .getApplicationInfo(app.getPackageName(), 0);
      File srcFile = new File(ai.sourceDir);
      File dstFile = new File(
        getExternalFilesDir(null),
        app.getPackageName() + ".apk"
      );
      copyFile(srcFile.getAbsoluteFile(), dstFile.getAbsoluteFile());
      return dstFile;
    } catch (IOException | PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /**
   * Runs on the UI thread. It hands the list to the adapter, then cancels and clears the rotation
   * so the spinner does not keep running behind the hidden container.
   */
  private void showApps(List<AppInfo> apps, Animation animation) {
    adapter.setApps(apps);
    Log.d("MYTAG", "Len: " + apps.size());

    animation.cancel();
    animation.reset();
    loadingImage.clearAnimation();
    loadingContainer.setVisibility(View.GONE);
    backupList.setVisibility(View.VISIBLE);
  }

  /**
   * Runs on the worker thread started by startLoadingAnimation, so the installed-app query does
   * not block the UI. The adapter and views are touched only after the switch back through
   * runOnUiThread.
   */
  private void loadApps(Animation animation) {
    List<AppInfo> apps = InstalledApps.getLauncherApps(
      this,
      3,
      false
    );
    runOnUiThread(() -> showApps(apps, animation));
  }

  /**
   * Returns true for the three handled items so the popup treats the click as consumed; any other
   * id returns false.
   */
  private boolean handleMenuItem(String pkgName, AppInfo app, MenuItem item) {
    switch (item.getItemId()) {
      case R.id.launch:
        launchApp(pkgName);
        return true;
      case R.id.share_link:
        shareLink(app);
        return true;
      case R.id.share_apk:
        shareApk(app);
        return true;
    }
    return false;
  }

  /**
   * Builds the menu for the app at the clicked adapter position. Items are hidden rather than
   * removed: launch when the app has no launcher intent, and both share items for system apps. The
   * package name and AppInfo are captured here, so the click handler acts on this app even if the
   * list changes while the menu is open.
   */
  private void showPopupMenu(View view, int position) {
    PopupMenu popup = new PopupMenu(this, view, Gravity.END);
    popup.getMenuInflater().inflate(R.menu.backup_menu, popup.getMenu());
    Menu menu = popup.getMenu();

    AppInfo selectedApp = adapter.getApp(position);
    String pkgName = selectedApp.getPackageName();

    if (!hasLaunchIntent(pkgName)) {
      menu.findItem(R.id.launch).setVisible(false);
    }

    if (selectedApp.isSystem()) {
      menu.findItem(R.id.share_link).setVisible(false);
      menu.findItem(R.id.share_apk).setVisible(false);
    }

    popup.setOnMenuItemClickListener(item -> handleMenuItem(pkgName, selectedApp, item));
    popup.show();
  }

  /**
   * The launcher intent is fetched again here, and the null check covers an app that lost its
   * launcher entry after the menu opened. FLAG_ACTIVITY_NEW_TASK starts the app in its own task.
   */
  private void launchApp(String pkgName) {
    Intent launchIntent = getPackageManager()
      .getLaunchIntentForPackage(pkgName);
    if (launchIntent != null) {
      launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(launchIntent);
      overridePendingTransition(R.anim.from_right, R.anim.to_left);
    }
  }

  /**
   * The rotation starts on the UI thread before the worker begins. The same Animation object is
   * passed through loadApps to showApps so it can be cancelled there.
   */
  private void startLoadingAnimation() {
    Animation animation = ViewAnimations.rotate(
      loadingImage,
      360,
      1000,
      true
    );

    new Thread(() -> loadApps(animation)).start();
  }

  /**
   * Shares the exported APK through a FileProvider content URI rather than a raw file path. If the
   * export returns null, nothing is shared.
   */
  private void shareApk(AppInfo app) {
    File apkFile = exportApk(app);
    if (apkFile == null) return;

    // Cleanup is registered twice: deleteOnExit covers normal JVM exit, and backupFiles covers
    // onDestroy.
    apkFile.deleteOnExit();
    backupFiles.add(apkFile);

    // The authority is this app's package name plus ".provider", and it must match a FileProvider
    // declared with that authority, or getUriForFile throws.
    Uri contentUri = FileProvider.getUriForFile(
      this,
      getPackageName() + ".provider",
      apkFile
    );

    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("application/vnd.android.package-archive");
    share.putExtra(Intent.EXTRA_STREAM, contentUri);
    share.putExtra(Intent.EXTRA_SUBJECT, app.getName());
    share.putExtra(Intent.EXTRA_TEXT, app.getName());
    // The read-grant flag applies to the intent's data and ClipData URIs. That is why the same
    // content URI is also placed in the ClipData set below.
    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    ClipData clip = new ClipData(
      getString(R.string.backup_share_title),
      new String[] { "application/vnd.android.package-archive" },
      new ClipData.Item(contentUri)
    );
    share.setClipData(clip);

    startActivity(
      Intent.createChooser(share, getString(R.string.backup_share_title))
    );
    overridePendingTransition(R.anim.from_right, R.anim.to_left);
  }

  /**
   * Shares plain text holding the store page address built from the package name; no file or
   * permission grant is involved.
   */
  private void shareLink(AppInfo app) {
    Intent share = new Intent();
    share.setAction(Intent.ACTION_SEND);
    share.putExtra(Intent.EXTRA_SUBJECT, app.getName());
    share.putExtra(
      Intent.EXTRA_TEXT,
      "https://play.google.com/store/apps/details?id=" + app.getPackageName()
    );
    share.setType("text/plain");
    startActivity(Intent.createChooser(share, null));
    overridePendingTransition(R.anim.from_right, R.anim.to_left);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_backup);
    initToolbar();
    setBarsColor("#141414");

    loadingContainer = findViewById(R.id.loading_container);
    loadingImage = findViewById(R.id.img_loading);

    backupList = findViewById(R.id.backup_apps_list);
    backupList.setLayoutManager(new LinearLayoutManager(this));

    adapter = new BackupAdapter(this);
    adapter.setOnItemClickListener(this::showPopupMenu);
    backupList.setAdapter(adapter);

    startLoadingAnimation();
  }

  @Override
  public void onDestroy() {
    // isChangingConfigurations is true when the activity is torn down only to be recreated, for
    // example on rotation. In that case the copies stay in the static list for the new instance;
    // otherwise each file is deleted and the list is emptied.
    super.onDestroy();
    if (!isChangingConfigurations()) {
      for (File f : backupFiles) f.delete();
      backupFiles.clear();
    }
  }
}
