/*
 * Runs one of four cleaning screens, chosen by the "type" intent extra, with ram used when the
 * extra is absent. onCreate sets the picture and texts, then a worker thread kills the background
 * processes of the listed apps. One second later the main-looper handler starts a 1.5 s progress
 * animation from 0 to 100. When it ends, the picture and percentage fade out at 300 ms, and at 700
 * ms the success screen opens if the running flag is still set, and this screen finishes. The type
 * field is read again at that point to choose the success message.
 */
package solbevel.fixbugsandproblems.memorycleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.List;

import base.BaseActivity;

import appinfo.ViewAnimations;
import appinfo.AppInfo;
import appinfo.InstalledApps;

import solbevel.fixbugsandproblems.R;
import solbevel.fixbugsandproblems.SuccessActivity;

public class MemoryCleanerActivity extends BaseActivity {
  private ProgressBar progressBar;
  private Handler handler;
  private TextView progressText;
  private TextView statusText;
  private TextView toolbarText;
  private ImageView centerImage;
  private ShimmerFrameLayout shimmerLayout;
  private String type = "ram";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_task_manager);
    initToolbar();
    // Bound to the main looper, so delayed posts made from the worker thread run on the UI thread.
    handler = new Handler(Looper.getMainLooper());
    centerImage = findViewById(R.id.img_center);
    shimmerLayout = findViewById(R.id.img_center_container);
    progressText = findViewById(R.id.txt_progress);
    statusText = findViewById(R.id.txt_status);
    toolbarText = findViewById(R.id.toolbar_text);
    progressBar = findViewById(R.id.progress);
    type = getIntent().getStringExtra("type");
    // A null type would make both switch statements throw, so it falls back to ram here.
    if (type == null) {
      type = "ram";
    }
    // An unmatched type keeps the layout's own image and texts; ram replaces only the image.
    switch (type) {
      default: break;
      case "ram":
        centerImage.setImageDrawable(getDrawable(R.drawable.ram_big));
        break;
      case "cpu":
        centerImage.setImageDrawable(getDrawable(R.drawable.cpu_big));
        statusText.setText(R.string.memorycleaner_status3);
        toolbarText.setText(R.string.memorycleaner_toolbar3);
        break;
      case "cooler":
        centerImage.setImageDrawable(getDrawable(R.drawable.fan_big));
        statusText.setText(R.string.memorycleaner_status2);
        toolbarText.setText(R.string.memorycleaner_toolbar2);
        break;
      case "booster":
        centerImage.setImageDrawable(getDrawable(R.drawable.shuttle_big));
        statusText.setText(R.string.memorycleaner_status3);
        toolbarText.setText(R.string.memorycleaner_toolbar3);
        break;
    }
    startCleanThread();
  }
  private void startCleanThread() {
    new Thread(() -> runCleaning()).start();
  }
  // Kills the background processes of every listed app, ignoring failures
  private void killBackgroundApps() {
    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    final List<AppInfo> apps = InstalledApps.getInstalledApps(this, 3, true);
    for (AppInfo app : apps) {
      try {
        am.killBackgroundProcesses(app.getPackageName());
      } catch (Exception ignore) {
      }
    }
  }
  /**
   * Called on every animation frame; the animated value is an Integer because the animator is
   * built with ofInt.
   */
  private void updateProgress(ValueAnimator animation) {
    progressBar.setProgress((Integer) animation.getAnimatedValue());
    progressText.setText(animation.getAnimatedValue().toString() + "%");
  }
  private void startProgressAnimation() {
    animateProgress(0, 100);
  }

  private void runCleaning() {
    // Runs on the worker thread; this flag is checked again before the success screen opens.
    running = true;
    killBackgroundApps();
    // Posted through the main-looper handler because the animator and the views must be used on
    // the UI thread.
    handler.postDelayed(() -> startProgressAnimation(), 1000L);
  }

  /**
   * With the call above, the bar moves from 0 to 100 over 1500 ms, slow at both ends; the end
   * listener then schedules two steps, 300 ms and 700 ms after the end.
   */
  public void animateProgress(int from, int to) {
    ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
    valueAnimator.setDuration(1500L);
    valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    valueAnimator.addUpdateListener(animation -> updateProgress(animation));
    valueAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(final Animator animation) {
        // The handler already runs on the main looper, so runOnUiThread here runs the block at
        // once.
        handler.postDelayed(() -> runOnUiThread(() -> {
          ViewAnimations.scaleAndFade(shimmerLayout, 2000, 400);
          ViewAnimations.fadeOut(progressText, 400);
        }), 300L);
        handler.postDelayed(() -> {
          String message = "";
          switch (type) {
            case "ram":
              message = getString(R.string.memorycleaner_success);
              break;
            case "cpu":
              message = getString(R.string.memorycleaner_success3);
              break;
            case "cooler":
              message = getString(R.string.memorycleaner_success2);
              break;
            case "booster":
              message = getString(R.string.memorycleaner_success3);
              break;
          }
          // finish runs whether or not the success screen is launched.
          if (running) {
            SuccessActivity.launch(MemoryCleanerActivity.this, message);
          }
          finish();
        }, 700L);
      }
    });
    valueAnimator.start();
  }
}
