/*
 * Checks the settings screen and the rating dialog on the simulated phone. It covers the
 * temperature-unit switch, links that open only when some installed app can view them, and the
 * dialog's store and later choices.
 */
package solbevel.fixbugsandproblems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import rating.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndRatingTest {

    private SharedPreferences prefs;

    @Before
    public void start() {
        Phone.setUp();
        // This is the same private file the app writes, so the tests can see the rated flag the
        // dialog stores.
        prefs = Phone.app().getSharedPreferences("preferences", Activity.MODE_PRIVATE);
    }

    /** Makes an app on the device handle ACTION_VIEW of the scheme. */
    private static void installViewer(String scheme) {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        // Implicit activity starts match only filters with CATEGORY_DEFAULT, so without it nothing
        // would resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(Phone.app().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(Phone.app().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void unitSwitchIsKeptAndLinksOpenWhenSomethingResolvesThem() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchButton unit = settings.findViewById(R.id.switch_degree);
        // The switch starts unchecked; after one toggle, checked means Fahrenheit, since isCelsius
        // then returns false.
        assertFalse(unit.isChecked());
        unit.toggle();
        // Idling one simulated second lets anything the toggle posted run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(SettingsActivity.isCelsius(settings));
        // 31 °C is 87.8 °F; the expected text drops the fraction, giving 87°F.
        assertEquals("87°F", SettingsActivity.formatTemperature(settings, 31));

        // Nothing handles the link yet, so the click does nothing.
        settings.findViewById(R.id.settings_privacy).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());
        installViewer("https");
        settings.findViewById(R.id.settings_feedback).performClick();
        // The feedback row's link is the url_policy string, and it is started only once an https
        // viewer exists.
        assertEquals(Uri.parse(settings.getString(R.string.url_policy)),
                shadowOf(settings).getNextStartedActivity().getData());

        settings.findViewById(R.id.settings_rateus).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateOpensTheStorePageAndIsRemembered() {
        installViewer("market");
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A one-element array lets the lambda set a flag, since captured locals must be
        // effectively final.
        boolean[] closed = {false};
        RateDialog.show(activity, true, () -> closed[0] = true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed[0]);
        // The store link uses the market scheme, which resolves only because a market viewer was
        // installed first.
        assertEquals("market://details?id=solbevel.fixbugsandproblems",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("rated", false));

        // Rated already: nothing shows and the callback runs at once.
        closed[0] = false;
        RateDialog.show(activity, true, () -> closed[0] = true);
        assertTrue(closed[0]);
        // Still only one dialog has been shown in this test, so the second call opened none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterOnlyClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A null callback is accepted when the dialog is declined.
        RateDialog.show(activity, false, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("rated", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
