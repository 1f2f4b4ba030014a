/*
 * Checks the app manager on the simulated phone: the user and system tabs with their counts and
 * size totals, and selection across both tabs feeding one toolbar count and one delete button. It
 * also checks uninstall requests for exactly the checked apps and the lists updating on a
 * package-removed broadcast. Loading runs off the main thread, so waitFor polls until views are
 * bound.
 */
package solbevel.fixbugsandproblems.appmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static solbevel.fixbugsandproblems.Phone.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import solbevel.fixbugsandproblems.R;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsListUserAndSystemAppsSelectAndUninstallTheChecked() throws Exception {
        setUp();
        // Only ACTION_DELETE resolves here, so uninstalling takes that fallback.
        addUninstaller(Intent.ACTION_DELETE);

        AppManagerActivity a = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // Ready means the pager is on screen, the user tab's fragment exists, and its list has
        // bound at least two rows, so position 1 can be clicked.
        waitFor(() -> a.findViewById(R.id.apps_pager).isShown() && a.fragments.get(false) != null
                && ((RecyclerView) a.fragments.get(false).getView()
                        .findViewById(R.id.installed_apps_list)).findViewHolderForAdapterPosition(1) != null);
        // fragments is keyed by the system flag: false holds the user tab.
        View user = a.fragments.get(false).getView();
        assertEquals("3 apps", text(user, R.id.txt_num_apps));
        // 3 + 5 + 1 MiB from Phone.setUp, shown as 9.0.
        assertEquals("9.0", text(user, R.id.txt_total_size));
        ((TabLayout) a.findViewById(R.id.apps_tabs)).getTabAt(1).select();
        // The system tab's fragment is awaited only after its tab is selected.
        waitFor(() -> a.fragments.get(true) != null && a.fragments.get(true).getView() != null);
        View system = a.fragments.get(true).getView();
        assertEquals("1 apps", text(system, R.id.txt_num_apps));
        assertEquals("2.0", text(system, R.id.txt_total_size));

        // Largest first: Game (5 MiB), Notes (3 MiB), Sync (1 MiB).
        RecyclerView userList = user.findViewById(R.id.installed_apps_list);
        userList.findViewHolderForAdapterPosition(1).itemView.performClick();
        Button delete = a.findViewById(R.id.btn_delete_apps);
        assertEquals("1 selected", text(a.getWindow().getDecorView(), R.id.toolbar_text));
        // Notes alone: 3 MiB, shown as 3.0 MB.
        assertEquals("Delete (3.0 MB)", delete.getText().toString());
        ((CheckBox) system.findViewById(R.id.chk_check_all)).setChecked(true);
        assertEquals("2 selected", text(a.getWindow().getDecorView(), R.id.toolbar_text));
        // Checking all on the system tab adds System UI: 3 + 2 = 5 MiB.
        assertEquals("Delete (5.0 MB)", delete.getText().toString());
        assertTrue(delete.isEnabled());

        delete.performClick();
        Set<String> uninstalled = new HashSet<>();
        // Each poll takes at most one recorded start, which must be ACTION_DELETE, the only
        // uninstall action made to resolve; polling stops once two distinct packages were
        // requested.
        waitFor(() -> {
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null) {
                assertEquals(Intent.ACTION_DELETE, i.getAction());
                uninstalled.add(i.getDataString());
            }
            return uninstalled.size() == 2;
        });
        assertEquals(Set.of("package:" + NOTES, "package:" + SYSTEM_UI), uninstalled);
        // A short real wait gives any extra request time to appear before checking that none
        // followed.
        Thread.sleep(100);
        assertNull(shadowOf(a).getNextStartedActivity());

        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NOTES)));
        // Idling delivers the broadcast on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 apps", text(user, R.id.txt_num_apps));
        // Notes leaves the user list, its 3 MiB gone leaving 5 + 1 = 6.0. It also leaves the
        // selection, which keeps only System UI at 2.0 MB.
        assertEquals("6.0", text(user, R.id.txt_total_size));
        assertEquals("1 selected", text(a.getWindow().getDecorView(), R.id.toolbar_text));
        assertEquals("Delete (2.0 MB)", delete.getText().toString());

        ((CheckBox) system.findViewById(R.id.chk_check_all)).setChecked(false);
        // With nothing selected the toolbar shows the plain title and delete is disabled.
        assertEquals("App manager", text(a.getWindow().getDecorView(), R.id.toolbar_text));
        assertFalse(delete.isEnabled());
    }
}
