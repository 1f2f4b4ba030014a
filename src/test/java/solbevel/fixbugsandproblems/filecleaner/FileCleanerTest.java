/*
 * Drives the three-step junk cleaner under Robolectric. Step one asks for all-files access and
 * storage permission. Step two shows the measured cache and file sizes in groups that can be
 * unticked. Step three deletes and counts down, then opens the success screen. The tests write
 * files of known size to the app cache and shared storage, and register a storage manager that
 * resolves CLEAR_APP_CACHE. The measure helper needs addCacheClearer to have run first, because
 * without that resolver step one closes at once.
 */
package solbevel.fixbugsandproblems.filecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import solbevel.fixbugsandproblems.Phone;
import solbevel.fixbugsandproblems.R;
import solbevel.fixbugsandproblems.SuccessActivity;

@RunWith(RobolectricTestRunner.class)
public class FileCleanerTest {

    /**
     * This is passed back to step one's onRequestPermissionsResult, paired with a single grant or
     * deny result.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Sets the length of a new or existing file instead of writing content, so the sizes are
     * exact. Missing parent folders are created first.
     */
    private static File write(File dir, String path, long bytes) throws Exception {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
        return file;
    }

    /** Shared storage, and a storage manager that CLEAR_APP_CACHE resolves to. */
    private static void addCacheClearer() {
        ShadowEnvironment.addExternalDir("emulated");
        // All-files access starts out refused, so step one opens the settings screen that measure
        // expects.
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        ComponentName clearer = new ComponentName("com.android.storagemanager", "Clear");
        IntentFilter filter = new IntentFilter("android.os.storage.action.CLEAR_APP_CACHE");
        // Implicit activity intents only match filters that carry CATEGORY_DEFAULT, so without it
        // the clearer would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        Phone.install(clearer.getPackageName(), "Storage manager", 1, true, false);
        shadowOf(Phone.app().getPackageManager()).addActivityIfNotPresent(clearer);
        shadowOf(Phone.app().getPackageManager()).addIntentFilterForActivity(clearer, filter);
    }

    /**
     * Sets the external-storage app-op for this app's uid and package, so a test can switch
     * all-files access between refused and allowed.
     */
    private static void allFilesAccess(int mode) {
        shadowOf(Phone.app().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Phone.app().getApplicationInfo().uid,
                Phone.app().getPackageName(), mode);
    }

    /** Runs step one, which asks for all-files access, with storage granted as the system does. */
    private static Intent measure() throws Exception {
        FileCleaner1Activity one = Robolectric.buildActivity(FileCleaner1Activity.class).setup().get();
        IntentForResult access = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, access.intent.getAction());
        assertEquals(125, access.requestCode);
        // Storage is granted under request code 124, after which step one measures and finishes.
        one.onRequestPermissionsResult(124, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        Phone.waitFor(one::isFinishing);
        // This is the screen step one chose after measuring: step two, or success when there is
        // little junk.
        return shadowOf(one).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void measuresChoosesDeletesCountsDownAndSucceeds() throws Exception {
        Phone.setUp();
        addCacheClearer();
        File shared = Environment.getExternalStorageDirectory();
        // Caches come to 2.5 MB: the 1.5 MB own cache plus 1 MB in another app's cache folder.
        // Files come to the 2 MB thumbnail. The 1 MB file under files is in neither group.
        File own = write(Phone.app().getCacheDir(), "a.tmp", 1_500_000);
        File game = write(shared, "Android/data/com.example.game/cache/b.tmp", 1_000_000);
        File kept = write(shared, "Android/data/com.example.game/files/c.dat", 1_000_000);
        File thumb = write(shared, "DCIM/.thumbnails/d.jpg", 2_000_000);

        Intent toTwo = measure();
        assertEquals(FileCleaner2Activity.class.getName(), toTwo.getComponent().getClassName());
        Activity two = Robolectric.buildActivity(FileCleaner2Activity.class, toTwo).setup().get();
        assertEquals("2.5MB", text(two, R.id.txt_caches_size));
        assertEquals("2.0MB", text(two, R.id.txt_files_size));
        // 2.5 plus 2.0 is 4.5, but the total and the button read 4, so they drop the fraction.
        assertEquals("4MB", text(two, R.id.txt_total_clean_size));
        assertEquals("Clean 4 MB", text(two, R.id.btn_delete_files));
        two.findViewById(R.id.container_caches).performClick();
        // Only the 2 MB of files remains on the button.
        assertEquals("Clean 2 MB", text(two, R.id.btn_delete_files));
        // With nothing ticked, delete leaves without a next step.
        Activity none = Robolectric.buildActivity(FileCleaner2Activity.class, toTwo).setup().get();
        // Clears whatever this second copy started during setup, so the null check below concerns
        // only the delete click.
        shadowOf(none).clearNextStartedActivities();
        none.findViewById(R.id.container_caches).performClick();
        none.findViewById(R.id.container_files).performClick();
        none.findViewById(R.id.btn_delete_files).performClick();
        assertTrue(none.isFinishing());
        assertNull(shadowOf(none).getNextStartedActivity());

        two.findViewById(R.id.btn_delete_files).performClick();
        Intent toThree = shadowOf(two).getNextStartedActivity();
        assertEquals(FileCleaner3Activity.class.getName(), toThree.getComponent().getClassName());
        // Bundle has no equals, so the extras are compared through toString.
        assertEquals(toTwo.getExtras().toString(), toThree.getExtras().toString());
        Activity three = Robolectric.buildActivity(FileCleaner3Activity.class, toThree).setup().get();
        Phone.waitFor(three::isFinishing);

        assertEquals("0MB", text(three, R.id.txt_progress));
        Intent success = shadowOf(three).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("Junk files cleaned", success.getStringExtra("extra_text"));
        // The own cache file, the other app's cache file and the thumbnail are gone; the file
        // under files survives.
        assertFalse(own.exists() || game.exists() || thumb.exists());
        assertTrue(kept.exists());
    }

    @Test
    public void underOneMegabyteGoesStraightToSuccess() throws Exception {
        Phone.setUp();
        addCacheClearer();
        write(Phone.app().getCacheDir(), "a.tmp", 400_000);
        // 400,000 plus 500,000 bytes is 0.9 MB, under one megabyte, so step one skips step two.
        write(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails/b.jpg", 500_000);

        assertEquals(SuccessActivity.class.getName(), measure().getComponent().getClassName());
    }

    @Test
    public void stepOneFollowsTheSystemsAnswers() throws Exception {
        Phone.setUp();
        // Nothing resolves CLEAR_APP_CACHE.
        FileCleaner1Activity one = Robolectric.buildActivity(FileCleaner1Activity.class).setup().get();
        // Step one closes and starts nothing.
        assertTrue(one.isFinishing());
        assertNull(shadowOf(one).getNextStartedActivity());

        // All-files access refused, then granted.
        addCacheClearer();
        one = Robolectric.buildActivity(FileCleaner1Activity.class).setup().get();
        IntentForResult access = shadowOf(one).getNextStartedActivityForResult();
        // Cancelling while access is still refused closes step one.
        shadowOf(one).receiveResult(access.intent, Activity.RESULT_CANCELED, null);
        assertTrue(one.isFinishing());
        FileCleaner1Activity two = Robolectric.buildActivity(FileCleaner1Activity.class).setup().get();
        access = shadowOf(two).getNextStartedActivityForResult();
        // Access is allowed before the result arrives. With no junk written, step one then goes
        // straight to success.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(two).receiveResult(access.intent, Activity.RESULT_OK, null);
        Phone.waitFor(two::isFinishing);
        assertEquals(SuccessActivity.class.getName(),
                shadowOf(two).getNextStartedActivity().getComponent().getClassName());

        // Storage permission denied.
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        one = Robolectric.buildActivity(FileCleaner1Activity.class).setup().get();
        // With access refused again, a denied storage result closes step one.
        one.onRequestPermissionsResult(124, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(one.isFinishing());
    }
}
