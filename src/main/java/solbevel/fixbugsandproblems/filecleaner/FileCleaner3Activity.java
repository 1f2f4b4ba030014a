/*
 * Deletes a set of directories passed in by the calling screen, then counts the freed size down
 * before handing over to the success screen. onCreate starts the spinning loading image and a
 * worker thread. The worker sums the cache and file byte counts into megabytes, shows that figure,
 * deletes each listed path, and posts the countdown to the main-thread handler. When the countdown
 * ends, the views fade out and the success screen replaces this one.
 */
package solbevel.fixbugsandproblems.filecleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;

import base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import appinfo.StorageInfoProvider;
import appinfo.ViewAnimations;

import solbevel.fixbugsandproblems.R;
import solbevel.fixbugsandproblems.SuccessActivity;

public class FileCleaner3Activity extends BaseActivity {

    private ImageView loadingImage;
    private ShimmerFrameLayout centerContainer;
    private TextView progressText;

    /**
     * Bound to the main looper, so runnables posted from the worker thread run on the UI thread,
     * where the ValueAnimator has to be started.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_file_cleaner3);

        this.loadingImage = findViewById(R.id.img_loading);
        this.centerContainer = findViewById(R.id.img_center_container);
        this.progressText = findViewById(R.id.txt_progress);

        this.initToolbar();
        ViewAnimations.rotate(this.loadingImage, 2160, 3000, true);

        this.startCleaningThread();
    }


    private void startCleaningThread() {
        // The deletion runs off the UI thread, so onCreate returns while the loading image spins.
        new Thread(this::cleanInBackground).start();
    }


    private void updateProgressText(ValueAnimator animation) {
        // The animator is built with ofInt, so the value is an Integer and prints as, for example,
        // 37MB.
        this.progressText.setText(animation.getAnimatedValue().toString() + "MB");
    }

    private void animateProgressFromSize(int sizeMb) {
        // Counts from the total down to zero, so the label shrinks as the space is shown being
        // freed.
        this.animateProgress(sizeMb, 0);
    }

    /**
     * Runs on a worker thread, so the view is set on the UI thread. Both extras default to 0 when
     * absent, so a missing size shows as 0MB.
     */
    private void cleanInBackground() {
        Intent intent = this.getIntent();
        long cacheBytes = intent.getLongExtra("KEY_CACHE", 0);
        long fileBytes = intent.getLongExtra("KEY_FILES", 0);
        // Each byte count is divided by one million as a double and the sum is truncated:
        // 2,500,000 cache bytes and 1,700,000 file bytes give 2.5 + 1.7 = 4.2, shown as 4MB.
        int sizeMb = (int) (cacheBytes / 1e6 + fileBytes / 1e6);
        this.runOnUiThread(() -> this.progressText.setText(sizeMb + "MB"));

        ArrayList<String> dirs = intent.getStringArrayListExtra("KEY_DIRS");
        if (dirs == null) {
            // Without a directory list, the screen closes without deleting anything, animating or
            // opening the success screen.
            this.finish();
            return;
        }

        for (String dir : dirs) {
            StorageInfoProvider.deleteFile(new File(dir));
        }

        // Goes through the main-looper handler because this method is still on the worker thread;
        // the one-second pause lets the starting figure show before the countdown.
        this.handler.postDelayed(() -> this.animateProgressFromSize(sizeMb), 1000);
    }

    public void animateProgress(int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(this::updateProgressText);

        // When animation ends, hide clean views and open success activity
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // hide clean views
                handler.postDelayed(this::hideCleanViews, 300);

                // open success activity
                handler.postDelayed(this::openSuccessScreen, 700);
            }

            private void hideCleanViews() {
                ViewAnimations.scaleAndFade(loadingImage, 2000, 400);
                ViewAnimations.scaleAndFade(centerContainer, 2000, 400);
                ViewAnimations.fadeOut(progressText, 400);
            }

            private void openSuccessScreen() {
                // Inside the listener, this refers to the listener, so the activity is named
                // explicitly.
                SuccessActivity.launch(FileCleaner3Activity.this, getString(R.string.filecleaner_success));
                FileCleaner3Activity.this.finish();
            }
        });
        valueAnimator.start();
    }
}
