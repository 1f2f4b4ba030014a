/*
 * Checks the backup screen's per-app popup menu: which entries each app gets, launching, and
 * sharing a store link. It also checks sharing an APK copy through the app's content provider and
 * that the copy is removed when the activity is destroyed. menu taps a row by name and finds the
 * popup's ListView in the newest window; choose picks an entry by title.
 */
package solbevel.fixbugsandproblems.backuping;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static solbevel.fixbugsandproblems.Phone.*;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import solbevel.fixbugsandproblems.R;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    /**
     * Set in the test before menu is used; menu reads its rows.
     */
    private RecyclerView list;

    /** Taps the row showing name, then returns the items of the popup menu it shows. */
    private ListView menu(String name) {
        // Every row showing name is clicked, so names must be unique among the bound rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_app_name)).getText().toString().equals(name))
                row.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = WindowInspector.getGlobalWindowViews();
        // The popup is taken to be the last global window view, the one just added.
        return find(windows.get(windows.size() - 1));
    }

    private static ListView find(View v) {
        // Depth-first search that returns the first ListView found, or null if the tree has none.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> titles(ListView menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            titles.add(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString());
        return titles;
    }

    private static void choose(ListView menu, String title) {
        int i = titles(menu).indexOf(title);
        // The position also serves as the item id; idling then runs whatever the choice posted.
        menu.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowMenuLaunchesSharesLinkAndSharesApk() throws Exception {
        setUp();
        // A 1 MiB system app that still has a launch entry; its menu offers Launch only.
        install("com.example.camera", "Camera", 1, true, true);
        ActivityController<BackupActivity> controller = Robolectric.buildActivity(BackupActivity.class).setup();
        BackupActivity a = controller.get();
        list = a.findViewById(R.id.backup_apps_list);
        // Loading runs in the background, so the test waits until rows are bound.
        waitFor(() -> list.isShown() && list.getChildCount() > 0);
        assertEquals(List.of("Launch"), titles(menu("Camera")));
        choose(menu("Notes"), "Launch");
        Intent launch = shadowOf(a).getNextStartedActivity();
        // Phone.install gives every launcher app this class name.
        assertEquals(NOTES + ".Main", launch.getComponent().getClassName());

        choose(menu("Notes"), "Share link");
        // The started intent wraps the real share intent in EXTRA_INTENT, as a chooser does.
        Intent link = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, link.getAction());
        assertEquals("text/plain", link.getType());
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + NOTES));

        choose(menu("Game"), "Share APK");
        Intent apk = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("application/vnd.android.package-archive", apk.getType());
        Uri uri = apk.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The path is the authority package.provider, then backups, then the APK's file name.
        assertEquals("content://" + app().getPackageName() + ".provider/backups/" + GAME + ".apk", uri.toString());
        // The read grant lets the receiving app open the URI.
        assertTrue((apk.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider serves the copy, a whole 5 MiB, under that URI.
        try (Cursor c = a.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // 5 << 20 is 5 242 880 bytes, Game's 5 MiB file from Phone.install.
            assertEquals(5 << 20, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        File copy = new File(a.getExternalFilesDir(null), GAME + ".apk");
        assertTrue(copy.exists());
        controller.pause().stop().destroy();
        // Destroying the activity deletes the shared copy.
        assertFalse(copy.exists());
    }
}
