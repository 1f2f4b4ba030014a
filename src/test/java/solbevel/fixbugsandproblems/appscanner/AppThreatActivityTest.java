/*
 * Checks that the threat list uninstalls only the rows left checked and then closes. A threat is
 * built for each app the app-info helper returns and passed to the screen in its threats extra.
 * Every recorded start afterwards must be an ACTION_UNINSTALL_PACKAGE request.
 */
package solbevel.fixbugsandproblems.appscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import appinfo.AppInfo;
import appinfo.InstalledApps;
import solbevel.fixbugsandproblems.Phone;
import solbevel.fixbugsandproblems.R;
import threat.AppThreat;

@RunWith(RobolectricTestRunner.class)
public class AppThreatActivityTest {

    @Test
    public void uninstallsExactlyTheCheckedThreats() {
        Phone.setUp();
        // Only ACTION_UNINSTALL_PACKAGE resolves here, so requests of that action are the ones
        // expected.
        Phone.addUninstaller(Intent.ACTION_UNINSTALL_PACKAGE);
        ArrayList<AppThreat> threats = new ArrayList<>();
        for (AppInfo app : InstalledApps.getInstalledApps(Phone.app(), 1, true))
            threats.add(new AppThreat(app, "Threat: " + app.getName()));
        Intent intent = new Intent(Phone.app(), AppThreatActivity.class).putExtra("threats", threats);
        AppThreatActivity activity =
                Robolectric.buildActivity(AppThreatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Rows 0 and 2 are checked; row 1 is checked and unchecked again.
        RecyclerView list = activity.findViewById(R.id.threat_apps_list);
        // One row per threat, kept in the order of threats, so row i shows threats.get(i).
        assertEquals(3, list.getChildCount());
        TextView threatName = list.getChildAt(0).findViewById(R.id.txt_threat_name);
        assertEquals("Threat: Game", threatName.getText().toString());
        // A click toggles a row, so clicking row 1 twice leaves it unchecked.
        for (int row : new int[] {0, 2, 1, 1})
            list.getChildAt(row).performClick();
        activity.findViewById(R.id.btn_delete_threats).performClick();

        Set<String> uninstalled = new HashSet<>();
        // Drains every recorded start; getNextStartedActivity returns null once the queue is
        // empty.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, next.getAction());
            // For package:name data the scheme-specific part is the package name.
            uninstalled.add(next.getData().getSchemeSpecificPart());
        }
        assertEquals(Set.of(threats.get(0).getApp().getPackageName(),
                threats.get(2).getApp().getPackageName()), uninstalled);
        assertTrue(activity.isFinishing());
    }
}
