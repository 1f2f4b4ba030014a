package rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import solbevel.fixbugsandproblems.R;

/**
 * Asks the user to rate the app. Rate opens the app's store page and is remembered in the same
 * preferences file as the settings; Later only closes the dialog.
 */
public class RateDialog {

    /**
     * @param skipIfRated when true and the user has rated already, nothing shows and onClosed runs
     *                    at once
     * @param onClosed    runs once the dialog closes; may be null
     */
    public static void show(Activity activity, boolean skipIfRated, Runnable onClosed) {
        SharedPreferences prefs = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        if (skipIfRated && prefs.getBoolean("rated", false)) {
            if (onClosed != null)
                onClosed.run();
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_rate, (d, which) -> rate(activity, prefs))
                .setNegativeButton(R.string.rate_later, null)
                .create();
        if (onClosed != null)
            dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
    }

    private static void rate(Activity activity, SharedPreferences prefs) {
        prefs.edit().putBoolean("rated", true).apply();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
        // With no store app to handle the link, nothing opens.
        if (intent.resolveActivity(activity.getPackageManager()) != null)
            activity.startActivity(intent);
    }
}
