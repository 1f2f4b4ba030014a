/*
 * Second file-cleaner screen. It shows the cache and file sizes from the KEY_CACHE and KEY_FILES
 * extras in decimal megabytes, starting the running total at both sizes combined. Tapping either
 * row flips its checkbox and adds or subtracts that size, and the delete button shows the
 * truncated total. On delete it forwards the incoming extras to FileCleaner3Activity, or closes
 * the screen when the total truncates to zero.
 */
package solbevel.fixbugsandproblems.filecleaner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import solbevel.fixbugsandproblems.R;

public class FileCleaner2Activity extends BaseActivity {

  private RelativeLayout cachesContainer;
  private RelativeLayout filesContainer;
  private CheckBox cacheCheck, fileCheck;
  private Button deleteButton;
  /**
   * Kept in megabytes as a double so that toggling adds and subtracts the exact sizes; only the
   * label and the zero check truncate it to int.
   */
  double totalSize = 0;

  /**
   * Two instances of the same slide animation get different durations. Both start together after a
   * 5 ms post, so the files row finishes 300 ms after the caches row.
   */
  private void animateEntrance() {
    final Animation cacheAnimation = AnimationUtils.loadAnimation(
      this,
      R.anim.slide_in_slow
    );
    final Animation fileAnimation = AnimationUtils.loadAnimation(
      this,
      R.anim.slide_in_slow
    );
    cacheAnimation.setDuration(900);
    fileAnimation.setDuration(1200);
    new Handler(Looper.getMainLooper())
      .postDelayed(
        () -> startSlideAnimations(cacheAnimation, fileAnimation),
        5
      );
  }

  /**
   * The button shows the truncated total: 12.8 MB displays as 12.
   */
  private void updateTotal() {
    deleteButton.setText(
      getString(R.string.filecleaner_btn_clean, (int) totalSize)
    );
  }

  private void startSlideAnimations(
    Animation cacheAnimation,
    Animation fileAnimation
  ) {
    cachesContainer.startAnimation(cacheAnimation);
    filesContainer.startAnimation(fileAnimation);
  }

  /**
   * The click lands on the whole container, so the checkbox is flipped in code and its new state
   * decides whether to add or subtract. Example: with a total of 12.8 and a cache size of 4.3,
   * unchecking gives 8.5 and checking again gives 12.8.
   */
  private void toggleCaches(double cacheSize, View v) {
    cacheCheck.setChecked(!cacheCheck.isChecked());
    totalSize =
      cacheCheck.isChecked() ? totalSize + cacheSize : totalSize - cacheSize;
    updateTotal();
  }

  private void toggleFiles(double fileSize, View v) {
    fileCheck.setChecked(!fileCheck.isChecked());
    totalSize =
      fileCheck.isChecked() ? totalSize + fileSize : totalSize - fileSize;
    updateTotal();
  }

  /**
   * A total that truncates to 0, such as 0.7 MB, closes the screen without going on. Otherwise the
   * incoming extras are copied to the next screen as they are; the checkbox state is not passed
   * on.
   */
  private void proceedToDelete(Intent intent, View v) {
    if ((int) totalSize != 0) {
      Intent newIntent = new Intent(this, FileCleaner3Activity.class);
      newIntent.putStringArrayListExtra(
        "KEY_DIRS",
        intent.getStringArrayListExtra("KEY_DIRS")
      );
      newIntent.putExtra(
        "KEY_CACHE",
        intent.getExtras().getLong("KEY_CACHE", 0)
      );
      newIntent.putExtra(
        "KEY_FILES",
        intent.getExtras().getLong("KEY_FILES", 0)
      );
      startActivity(newIntent);
      overridePendingTransition(R.anim.from_right, R.anim.to_left);
      finish();
    } else {
      finish();
      overridePendingTransition(R.anim.from_right, R.anim.to_left);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_file_cleaner2);

    cachesContainer = findViewById(R.id.container_caches);
    filesContainer = findViewById(R.id.container_files);
    TextView cacheSize = cachesContainer.findViewById(R.id.txt_caches_size);
    TextView fileSize = filesContainer.findViewById(R.id.txt_files_size);
    TextView totalSizeTxt = findViewById(R.id.txt_total_clean_size);
    cacheCheck = cachesContainer.findViewById(R.id.chk_caches);
    fileCheck = filesContainer.findViewById(R.id.chk_files);
    deleteButton = findViewById(R.id.btn_delete_files);
    initToolbar();
    animateEntrance();

    final Intent intent = getIntent();

    long cacheBytes = intent.getLongExtra("KEY_CACHE", 0);
    long fileBytes = intent.getLongExtra("KEY_FILES", 0);
    // Decimal megabytes: 2,345,678 bytes becomes 2.345678, shown as "2.3MB". String.format uses
    // the default locale, so the decimal separator may be a comma.
    double cacheSizeInMb = cacheBytes / 1E06;
    double fileSizeInMb = fileBytes / 1E06;
    totalSize = cacheSizeInMb + fileSizeInMb;

    cacheSize.setText(
      String.format("%.1f", cacheSizeInMb) +
      "MB"
    );
    fileSize.setText(
      String.format("%.1f", fileSizeInMb) +
      "MB"
    );
    // The total label truncates: 2.3 + 0.9 = 3.2 is shown as "3MB".
    totalSizeTxt.setText(
      ((int) totalSize) + "MB"
    );

    View.OnClickListener cacheListener = v ->
      toggleCaches(cacheSizeInMb, v);
    View.OnClickListener fileListener = v -> toggleFiles(fileSizeInMb, v);
    cachesContainer.setOnClickListener(cacheListener);
    filesContainer.setOnClickListener(fileListener);

    // onDeleteClick
    deleteButton.setOnClickListener(v -> proceedToDelete(intent, v));

    // Sets the button text from the full starting total before any toggle.
    updateTotal();
  }
}
