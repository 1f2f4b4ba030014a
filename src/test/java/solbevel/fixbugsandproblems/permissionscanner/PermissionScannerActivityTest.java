/*
 * Checks the permission scanner. Apps that request dangerous permissions go to a threat list with
 * a count per app, an expandable sorted label list and checkboxes that gate delete; delete then
 * sends uninstall requests for the checked apps. When nothing is flagged, the scanner opens the
 * success screen instead. The results pass through a static field, so the threat screen closes
 * when that field is null.
 */
package solbevel.fixbugsandproblems.permissionscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solbevel.fixbugsandproblems.Phone;
import solbevel.fixbugsandproblems.R;
import solbevel.fixbugsandproblems.SuccessActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionScannerActivityTest {

    /**
     * Registers a permission with its label and protection level, so the scanner can tell
     * dangerous from normal ones.
     */
    private static void permission(String name, String label, int level) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.nonLocalizedLabel = label;
        info.protectionLevel = level;
        shadowOf(Phone.app().getPackageManager()).addPermissionInfo(info);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent scan() throws Exception {
        PermissionScannerActivity scanner =
                Robolectric.buildActivity(PermissionScannerActivity.class).setup().get();
        Phone.waitFor(scanner::isFinishing);
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void appsWithRiskyPermissionsAreListedExpandedCheckedAndUninstalled() throws Exception {
        Phone.setUp();
        Phone.addUninstaller(Intent.ACTION_UNINSTALL_PACKAGE);
        permission("p.ZOOM", "zoom", PermissionInfo.PROTECTION_DANGEROUS);
        permission("p.AUDIO", "Audio", PermissionInfo.PROTECTION_DANGEROUS);
        permission("p.VIBRATE", "Vibrate", PermissionInfo.PROTECTION_NORMAL);
        // Camera requests two dangerous permissions and one normal one; Mic requests one dangerous
        // permission.
        Phone.install("com.example.camera", "Camera", 1, false, true, "p.ZOOM", "p.VIBRATE", "p.AUDIO");
        Phone.install("com.example.mic", "Mic", 1, false, true, "p.AUDIO");

        Intent next = scan();
        assertEquals(PermissionThreatActivity.class.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(PermissionThreatActivity.class, next).setup().get();
        // Lets the list lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.threat_apps_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Camera", text(list.getChildAt(0), R.id.txt_app_name));
        // Only the two dangerous ones count; VIBRATE is normal.
        assertEquals("Risky permissions: 2", text(list.getChildAt(0), R.id.txt_threat_name));

        // A row click shows its permission labels, sorted.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.sublist_container).getVisibility());
        RecyclerView labels = list.getChildAt(0).findViewById(R.id.sublist_recycler);
        assertEquals("Audio", text(labels.getChildAt(0), R.id.txt_permission_label));
        // The labels are sorted, and the lowercase zoom label is shown capitalized.
        assertEquals("Zoom", text(labels.getChildAt(1), R.id.txt_permission_label));

        // Delete is enabled only while some row's checkbox is checked.
        View delete = activity.findViewById(R.id.btn_delete_threats);
        // Trace: tick Mic (enabled); untick Mic, leaving nothing checked (disabled); tick Camera
        // (enabled); tick Mic (enabled); untick Mic while Camera stays checked (enabled). Only
        // Camera is checked when delete is clicked.
        int[] rows = {1, 1, 0, 1, 1};
        boolean[] enabled = {true, false, true, true, true};
        for (int i = 0; i < rows.length; i++) {
            list.getChildAt(rows[i]).findViewById(R.id.chk_app).performClick();
            assertEquals(enabled[i], delete.isEnabled());
        }
        delete.performClick();
        Phone.waitFor(activity::isFinishing);
        assertEquals("com.example.camera",
                shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
        // Exactly one uninstall request was sent, and it was for Camera.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After a process restart there are no results, and the list closes.
        PermissionScannerActivity.scanResults = null;
        // Built from the same intent but with no stored results, the threat screen finishes during
        // setup.
        assertTrue(Robolectric.buildActivity(PermissionThreatActivity.class, next).setup().get().isFinishing());
    }

    @Test
    public void withoutRiskyPermissionsItOpensTheSuccessScreen() throws Exception {
        Phone.setUp();
        // With no dangerous permissions registered, nothing is flagged.
        Intent next = scan();
        assertEquals(SuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("No risky permissions found", next.getStringExtra("extra_text"));
    }
}
