/*
 * Checks the hidden-apps screen, which lists apps without a launcher entry, largest first. As rows
 * are checked, uninstalled and removed, the screen must keep the count, total size, toolbar
 * selection text and delete button in step. A package-removed broadcast must drop both the row and
 * its selection.
 */
package solbevel.fixbugsandproblems.hiddenapps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static solbevel.fixbugsandproblems.Phone.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import solbevel.fixbugsandproblems.R;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsActivityTest {

    private static String text(HiddenAppsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void listsAppsWithoutLauncherEntrySelectsAndUninstallsTheChecked() throws Exception {
        setUp();
        addUninstaller(Intent.ACTION_UNINSTALL_PACKAGE);

        HiddenAppsActivity a = Robolectric.buildActivity(HiddenAppsActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.hidden_apps_list);
        // Rows exist only once the list is laid out. Positions 0 and 1 are the two hidden apps.
        waitFor(() -> list.isShown() && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("2 hidden apps", text(a, R.id.txt_num_apps));
        // 2 MiB plus 1 MiB gives 3.0.
        assertEquals("3.0", text(a, R.id.txt_total_size));
        Button delete = a.findViewById(R.id.btn_delete_apps);

        // Largest first: System UI (2 MiB), then Sync (1 MiB).
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("1 selected", text(a, R.id.toolbar_text));
        assertEquals("Delete (1.0 MB)", delete.getText().toString());
        assertTrue(delete.isEnabled());
        delete.performClick();
        ShadowActivity shadow = shadowOf(a);
        Intent uninstall = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + SYNC, uninstall.getDataString());
        // Only the checked Sync app got an uninstall request; no second one was started.
        assertNull(shadow.getNextStartedActivity());

        CheckBox all = a.findViewById(R.id.chk_check_all);
        all.setChecked(true);
        assertEquals("2 selected", text(a, R.id.toolbar_text));
        assertEquals("Delete (3.0 MB)", delete.getText().toString());

        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + SYNC)));
        // Idling the main looper delivers the broadcast before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1 hidden apps", text(a, R.id.txt_num_apps));
        assertEquals("2.0", text(a, R.id.txt_total_size));
        assertEquals("1 selected", text(a, R.id.toolbar_text));
        // Only System UI's 2 MiB remains, and it stays selected.
        assertEquals("Delete (2.0 MB)", delete.getText().toString());
        all.setChecked(false);
        assertEquals("Hidden apps", text(a, R.id.toolbar_text));
        assertEquals("Delete", delete.getText().toString());
        // With nothing selected, the toolbar shows its title and delete is disabled.
        assertFalse(delete.isEnabled());
    }
}
