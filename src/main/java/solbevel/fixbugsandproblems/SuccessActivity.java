/*
 * Shows a completion screen whose message comes from the "extra_text" extra that launch puts into
 * the intent. onCreate fills in the message, colors the status bar, wires the buttons and starts
 * the header's slide-in animation shortly after. Every button finishes this screen, and all but
 * close first start a follow-up screen, so going back skips it.
 */
package solbevel.fixbugsandproblems;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.BaseActivity;

import solbevel.fixbugsandproblems.hiddenapps.HiddenAppsActivity;
import solbevel.fixbugsandproblems.memorycleaner.MemoryCleanerActivity;
import solbevel.fixbugsandproblems.permissionscanner.PermissionScannerActivity;

public class SuccessActivity extends BaseActivity {

    /**
     * Passes a "type" extra of "cpu" to the memory cleaner, then finishes so that going back does
     * not return here.
     */
    private void openMemoryCleaner(View view) {
        Intent intent = new Intent(this, MemoryCleanerActivity.class);
        intent.putExtra("type", "cpu");
        startActivity(intent);

        finish();
    }

    private void openPermissionScanner(View view) {
        Intent intent = new Intent(this, PermissionScannerActivity.class);
        startActivity(intent);

        finish();
    }

    private void openHiddenApps(View view) {
        Intent intent = new Intent(this, HiddenAppsActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * MainActivity reads the "fragment" extra of 3 in onCreate and switches to the tests tab.
     */
    private void openTestsTab(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fragment", 3);
        startActivity(intent);

        finish();
    }

    private void closeSuccess(View view) {
        finish();
    }

    private static void startLayoutAnimation(RelativeLayout layout, Animation layoutAnim) {
        layout.startAnimation(layoutAnim);
    }

    private void showExtraText() {
        //getting the bundle back from the intent
        Bundle b = getIntent().getExtras();

        //if there is bundle
        if (b != null) {
            //getting the string back
            String str = b.getString("extra_text");

            //display it to the textView
            TextView textViewSuccess = findViewById(R.id.txt_success);
            // Without any extras, the view keeps the text from its layout.
            textViewSuccess.setText(str);
        }
    }

    /**
     * Pairs with showExtraText, which reads the same "extra_text" key.
     */
    public static void launch(Context context, String extraText) {
        //creating an intent object
        Intent intent = new Intent(context, SuccessActivity.class);

        //putting the string to show in the intent
        intent.putExtra("extra_text", extraText);

        //starting the activity
        context.startActivity(intent);
    }

    /*** On Create ***/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        // Runs right after setContentView, because it looks up txt_success in that layout.
        showExtraText();

        getWindow().setStatusBarColor(Color.parseColor("#4BB581"));
        int flags =  getWindow().getDecorView().getSystemUiVisibility();
        // Clearing only the light-status-bar bit keeps the status bar icons light against the
        // green. The mask leaves the other visibility flags as they were.
        flags = flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flags);

        findViewById(R.id.btn_cpu).setOnClickListener(this::openMemoryCleaner);
        findViewById(R.id.btn_permission).setOnClickListener(this::openPermissionScanner);
        findViewById(R.id.btn_hidden).setOnClickListener(this::openHiddenApps);
        findViewById(R.id.btn_test).setOnClickListener(this::openTestsTab);
        findViewById(R.id.img_close).setOnClickListener(this::closeSuccess);

        // prepare animation
        Handler handler = new Handler(Looper.getMainLooper());
        RelativeLayout layout = findViewById(R.id.success_header);
        Animation layoutAnim = AnimationUtils.loadAnimation(this, R.anim.from_bottom);
        layoutAnim.setDuration(800);
        // The animation is posted 10 ms later on the main looper instead of being started inline.
        // The 800 ms set above replaces the duration from the resource.
        handler.postDelayed(() -> startLayoutAnimation(layout, layoutAnim), 10);
    }

}
