/*
 * Runs a timed repair sequence on a worker thread and reflects each step in two progress bars, a
 * percentage label, a status line and a centre image. The sequence first scans every launcher app
 * for a known signature, stepping the bars by that app's share of 100. If any app matches, the
 * threat list screen replaces this one and the sequence stops. Otherwise it kills background
 * processes and plays a boost animation, then a fix animation, each followed by a state change. It
 * ends on the success screen. The inherited running flag is checked between steps, so clearing it
 * stops the sequence at the next check.
 */
package solbevel.fixbugsandproblems.fulltest;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import threat.AppThreat;

import base.BaseActivity;

import scanner.Signature;
import scanner.SignatureScanner;

import java.util.ArrayList;
import java.util.List;

import appinfo.AppInfo;
import appinfo.InstalledApps;

import solbevel.fixbugsandproblems.R;
import solbevel.fixbugsandproblems.SuccessActivity;
import solbevel.fixbugsandproblems.appscanner.AppThreatActivity;

public class ActivityFullTest extends BaseActivity {
    private ProgressBar lineProgressBar;
    private ProgressBar roundProgressBar;
    private ImageView centerImage;
    private TextView percentText;
    private TextView statusText;

    /**
     * Percentage reached by the previous per-app step; the next step animates from it. It is only
     * read and written on the UI thread.
     */
    private int lastProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_full_test);
        // Keeps the display on for the several seconds the sequence takes.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.initToolbar();

        this.centerImage = findViewById(R.id.img_center);
        this.percentText = findViewById(R.id.txt_progress);
        this.statusText = findViewById(R.id.txt_progress_app);
        this.lineProgressBar = findViewById(R.id.progress_line);
        this.roundProgressBar = findViewById(R.id.progress_round);

        this.startRepairThread();
    }

    private void updateProgressViews(ValueAnimator animation) {
        // ofInt animators give Integer values, so the cast unboxes them.
        this.lineProgressBar.setProgress((int) animation.getAnimatedValue());
        this.roundProgressBar.setProgress((int) animation.getAnimatedValue());
        this.percentText.setText(animation.getAnimatedValue().toString() + "%");
    }

    private void startRepairThread() {
        new Thread(this::runRepairSequence).start();
    }

    private void killBackgroundApps() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // ActivityManager.killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission.
        // Each returned package is passed to it from the worker thread.
        List<AppInfo> apps = InstalledApps.getInstalledApps(this, 3, true);
        for (AppInfo app : apps) {
            activityManager.killBackgroundProcesses(app.getPackageName());
        }
    }

    /**
     * Returns true only when a threat was found and the threat screen was opened. It returns false
     * when nothing matched or the run was stopped.
     */
    private boolean scanAndFixThreats() {
        List<AppInfo> apps = InstalledApps.getLauncherApps(this, 1, true);
        ArrayList<AppThreat> threats = new ArrayList<>();

        // With no apps the loop never runs, so the division below never sees a zero count.
        int totalApps = apps.size();
        int i = 1;
        for (AppInfo app : apps) {
            if (!running) return false;

            // Integer division. With 3 apps the steps are 33, 66 and 100; with 4 apps they are 25,
            // 50, 75 and 100, so the last app always reaches 100.
            int current = i * 100 / totalApps;
            // The lambda captures current and app, whose values are fixed for this pass.
            runOnUiThread(() -> updateAppProgress(current, app));

            // A null result means the package matched no known signature.
            Signature signature = SignatureScanner.detectPackage(app);
            if (signature != null) {
                // Add app info and virus name to threat list
                threats.add(new AppThreat(app, getString(R.string.appscanner_virus, signature.getName())));
            }

            try {
                // Wait 200ms for the progressbar animation
                Thread.sleep(200);
            } catch (InterruptedException e) {
                // An interrupted wait is only logged, and the scan moves on to the next app.
                e.printStackTrace();
            }

            i++;
        }

        // Checked again so that a stop during the last wait opens no further screen.
        if (!running) return false;

        if (threats.size() > 0) {
            // open activity to show threats
            Intent viewThreatsIntent = new Intent(this, AppThreatActivity.class);
            // The list travels as a Serializable extra, so every AppThreat in it must be
            // serializable.
            viewThreatsIntent.putExtra("threats", threats);
            this.startActivity(viewThreatsIntent);

            // close that activity
            this.finish();
            running = false;
            return true;
        }

        // there were no threats
        return false;
    }

    private void updateAppProgress(int progress, AppInfo app) {
        // With 4 apps, the second call animates 25 to 50 over 200 ms. lastProgress is stored after
        // starting, so the next call starts from 50.
        this.animateProgress(this.lastProgress, progress, 200);
        this.statusText.setText(getString(R.string.repair_fixing_app, app.getPackageName()));
        this.lastProgress = progress;
    }

    private void runRepairSequence() {
        running = true;
        // A one-second pause before the scan begins.
        this.sleepQuietly(1 * 1000);

        // Scan for threats
        if (this.scanAndFixThreats()) {
            // Threats detected, threat screen was opened
            return;
        }

        // Show "Boosting" text
        this.runOnUiThread(this::showBoostingState);
        // Each check only stops later steps; a UI update already posted with runOnUiThread still
        // runs.
        if (!running) return;

        this.sleepQuietly(1 * 1000);
        if (!running) return;

        // Remove running processes
        this.killBackgroundApps();
        if (!running) return;

        // Start first animation (Boost RAM)
        this.runOnUiThread(this::startBoostAnimation);
        if (!running) return;

        // Wait for the first animation to finish
        this.sleepQuietly(1500 /* 1.5 seconds */);
        if (!running) return;

        // Show "Fixing issues" text
        this.runOnUiThread(this::showFixingState);
        if (!running) return;

        this.sleepQuietly(1 * 1000);
        if (!running) return;

        // Start second animation (Fix junk files)
        this.runOnUiThread(this::startFixAnimation);
        if (!running) return;

        // Wait for the second animation to finish
        this.sleepQuietly(1500 /* 1.5 seconds */);

        // Show "All issues fixed" text
        this.runOnUiThread(this::showFinishedState);
        if (!running) return;

        // Wait 1.5 seconds before opening the success screen
        this.sleepQuietly(1500);

        // Open success screen
        this.runOnUiThread(this::openSuccessScreen);
    }

    private void showBoostingState() {
        // Only the label is reset; the bars keep the value the scan left until startBoostAnimation
        // restarts them from 0.
        this.percentText.setText("0%");
        this.statusText.setText(R.string.repair_boosting);
        this.centerImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ram_big, getTheme()));
    }

    private void startBoostAnimation() {
        this.animateProgress(0, 100, 1500 /* 1.5 seconds */);
    }

    private void showFixingState() {
        this.percentText.setText("0%");
        this.statusText.setText(R.string.repair_fixing);
        this.centerImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.trash_big, getTheme()));
    }

    private void startFixAnimation() {
        this.animateProgress(0, 100, 1500 /* 1.5 seconds */);
    }

    private void showFinishedState() {
        this.percentText.setText("0%");
        this.statusText.setText(R.string.repair_finished);
    }

    private void openSuccessScreen() {
        SuccessActivity.launch(this, getString(R.string.repair_success));
        // Finishing removes this screen from the back stack, so Back does not return to it.
        this.finish();
    }

    /**
     * An interrupt ends the pause early and is ignored, so the sequence continues with a shorter
     * wait.
     */
    private void sleepQuietly(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * No interpolator is set, so ValueAnimator's default ease-in-out applies. The method has to
     * run on a looper thread, which is why every caller here reaches it through runOnUiThread.
     */
    public void animateProgress(int start, int end, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(this::updateProgressViews);
        valueAnimator.start();
    }
}
