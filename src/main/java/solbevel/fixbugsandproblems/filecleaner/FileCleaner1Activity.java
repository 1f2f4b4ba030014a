/*
 * First step of the file cleaner, which measures cache and file sizes and animates the total.
 * Below Android 11, once storage permission is held, startMeasuring reads sizes from
 * StorageInfoProvider on a worker thread. After a one-second delay on the main looper, it counts
 * up to the megabyte total and then opens FileCleaner2Activity with the sizes and directories, or
 * SuccessActivity when nothing is found. From Android 11, with a cache-clear activity available
 * and storage-manager access held, it only plays a ten-second 0–100% run and then shows
 * SuccessActivity. Permission and activity results re-enter these paths.
 */
package solbevel.fixbugsandproblems.filecleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

import base.BaseActivity;

import appinfo.StorageInfoProvider;
import appinfo.StorageInfoProvider.StorageSizes;
import appinfo.ViewAnimations;

import solbevel.fixbugsandproblems.R;
import solbevel.fixbugsandproblems.SuccessActivity;

public class FileCleaner1Activity extends BaseActivity {

  private ProgressBar progressBar;
  private TextView progressText;
  private ShimmerFrameLayout shimmerLayout;

  /**
   * Receives the Integer 0..100 from playSuccessAnimation for both the bar and its percent label.
   */
  private void updateProgress(final ValueAnimator updatedAnimation) {
    progressBar.setProgress((Integer) updatedAnimation.getAnimatedValue());
    progressText.setText(updatedAnimation.getAnimatedValue().toString() + "%");
  }

  /**
   * Fed by animateCacheSize, so the value is whole megabytes.
   */
  private void updateSizeText(final ValueAnimator animation) {
    progressText.setText(animation.getAnimatedValue().toString() + "MB");
  }

  private void runDelayedAnimation(int mbSize, StorageSizes ss) {
    animateCacheSize(0, mbSize, ss);
  }

  /**
   * Runs on a worker thread. The byte sum is divided as a long by 1,000,000 and truncated:
   * 2,500,000 cache plus 700,000 file bytes gives 3. The animation is posted to the main looper,
   * delayed 1000 ms, because ValueAnimator and the views need the UI thread.
   */
  private void measureCaches() {
    StorageSizes ss = StorageInfoProvider.getStorageSizes(this);
    int mbSize = (int) ((ss.cacheBytes + ss.fileBytes) / 1000000);
    new Handler(Looper.getMainLooper()).postDelayed(
      () -> runDelayedAnimation(mbSize, ss),
      1000
    );
  }

  private void startMeasuring() {
    new Thread(this::measureCaches).start();
  }

  /**
   * Eased ten-second count from 0 to 100. When it ends, the shimmer starts 300 ms later, and
   * SuccessActivity opens and this screen finishes 700 ms later.
   */
  public void playSuccessAnimation() {
    ValueAnimator progressAnimator = ValueAnimator.ofInt(0, 100);
    progressAnimator.setDuration(10000);
    progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    progressAnimator.addUpdateListener(this::updateProgress);
    progressAnimator.addListener(
      new AnimatorListenerAdapter() {
        private void showShimmer() {
          ViewAnimations.scaleAndFade(shimmerLayout, 2000, 400);
        }

        private void finishWithSuccess() {
          SuccessActivity.launch(
            FileCleaner1Activity.this,
            getString(R.string.filecleaner_success)
          );
          finish();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          Handler handler = new Handler(Looper.getMainLooper());
          handler.postDelayed(this::showShimmer, 300);
          handler.postDelayed(this::finishWithSuccess, 700);
        }
      }
    );
    progressAnimator.start();
  }

  /**
   * Set an animator to animate entry of cache sizes
   * @param start = progress start
   * @param end = cache size in MB
   */
  public void animateCacheSize(int start, int end, StorageSizes ss) {
    // Counts from start to end over 1.5 s. ss is carried through to openNextStep, so the next
    // screen gets the same measured sizes that were animated.
    ValueAnimator progressAnimator = ValueAnimator.ofInt(start, end);
    progressAnimator.setDuration(1500);
    progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    progressAnimator.addUpdateListener(this::updateSizeText);
    progressAnimator.addListener(
      new AnimatorListenerAdapter() {
        private void showShimmer() {
          ViewAnimations.scaleAndFade(shimmerLayout, 2000, 400);
        }

        // A combined size under 1 MB (for example 400,000 + 500,000 bytes → 0.9 → 0) counts as
        // nothing to clean and goes straight to SuccessActivity. Otherwise the directories and
        // byte counts go to FileCleaner2Activity as KEY_DIRS, KEY_CACHE and KEY_FILES. Both
        // branches finish this screen.
        private void openNextStep(StorageSizes ss) {
          int size = (int) ((ss.fileBytes / 1E06) +
            (ss.cacheBytes / 1E06));
          if (size == 0) {
            SuccessActivity.launch(
              FileCleaner1Activity.this,
              getString(R.string.filecleaner_success)
            );
          } else {
            Intent intent = new Intent(
              FileCleaner1Activity.this,
              FileCleaner2Activity.class
            );
            intent.putStringArrayListExtra("KEY_DIRS", ss.getDirs());
            intent.putExtra("KEY_CACHE", ss.cacheBytes);
            intent.putExtra("KEY_FILES", ss.fileBytes);
            startActivity(intent);
            overridePendingTransition(R.anim.from_right, R.anim.stand_still);
          }

          finish();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          Handler handler = new Handler(Looper.getMainLooper());
          handler.postDelayed(this::showShimmer, 300);
          handler.postDelayed(() -> openNextStep(ss), 700);
        }
      }
    );
    progressAnimator.start();
  }

  @SuppressLint("MissingPermission")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_file_cleaner1);
    progressText = findViewById(R.id.txt_progress);
    progressBar = findViewById(R.id.progress);
    shimmerLayout = findViewById(R.id.txt_progress_container);
    initToolbar();
    // From Android 11, the screen closes at once when no activity handles ACTION_CLEAR_APP_CACHE.
    // Without storage-manager access, nothing starts here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      Intent clearCacheIntent = new Intent(StorageManager.ACTION_CLEAR_APP_CACHE);
      if (clearCacheIntent.resolveActivity(getPackageManager()) == null) {
        // No app able to clear cache
        finish();
      } else if (StorageInfoProvider.hasStorageManagerAccess(this)) {
        playSuccessAnimation();
      }
    } else {
      // Without the permission, nothing starts here; measuring begins from
      // onRequestPermissionsResult once the permission is granted.
      if (StorageInfoProvider.hasStoragePermission(this)) {
        startMeasuring();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(
    int requestCode,
    String[] permissions,
    int[] grantResults
  ) {
    super.onRequestPermissionsResult(
        requestCode,
        permissions,
        grantResults
      );
    if (requestCode == 124) {
      // An empty result array, which the system delivers when the request is interrupted, counts
      // as a denial and closes the screen.
      if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        finish();
      } else {
        startMeasuring();
      }
    }
  }

  @SuppressLint("MissingPermission")
  @Override
  protected void onActivityResult(
    int requestCode,
    int resultCode,
    Intent data
  ) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only two request codes are handled; any other returns without finishing. The first shows
    // SuccessActivity on RESULT_OK. The second plays the progress run if Android 11
    // storage-manager access is now held and a cache-clear activity resolves. Every handled case
    // that does not return early falls through to finish.
    if (requestCode == 235) {
      if (resultCode == RESULT_OK) {
        SuccessActivity.launch(
          this,
          getString(R.string.filecleaner_success)
        );
      }
    } else if (requestCode == 125) {
      if (
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) &&
          Environment.isExternalStorageManager()
      ) {
        Intent clearCacheIntent = new Intent(StorageManager.ACTION_CLEAR_APP_CACHE);
        if (clearCacheIntent.resolveActivity(getPackageManager()) != null) {
          playSuccessAnimation();
          return;
        }
      }
    } else {
      return;
    }
    finish();
  }
}
