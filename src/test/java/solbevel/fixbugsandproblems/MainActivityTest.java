/*
 * Drives MainActivity under Robolectric: its four tabs and their pages, the rate dialog shown on
 * every second page change and on back, the storage and memory figures on the system page, and the
 * screens its buttons and drawer entries open. Each test builds a fresh activity after Phone.setUp
 * and drains the main looper so posted work has run before it asserts.
 */
package solbevel.fixbugsandproblems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fragments.BatteryFragment;
import fragments.SystemFragment;
import fragments.TestsFragment;
import fragments.ToolsFragment;
import solbevel.fixbugsandproblems.filecleaner.FileCleaner1Activity;
import solbevel.fixbugsandproblems.fulltest.ActivityFullTest;
import solbevel.fixbugsandproblems.hiddenapps.HiddenAppsActivity;
import solbevel.fixbugsandproblems.memorycleaner.MemoryCleanerActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        Phone.setUp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent clickAndNext(int id) {
        activity.findViewById(id).performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only the start
        // this click caused.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsFourTabsEachOpeningItsPage() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager2 pager = activity.findViewById(R.id.viewpager);
        String[] names = {"System", "Battery", "Tools", "Tests"};
        Class<?>[] pages = {SystemFragment.class, BatteryFragment.class, ToolsFragment.class,
                TestsFragment.class};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText());
            assertNotNull(tabs.getTabAt(i).getIcon());
            tabs.getTabAt(i).select();
            idle();
            assertEquals(i, pager.getCurrentItem());
            // ViewPager2's adapter tags each page fragment "f" plus its item id, which by default
            // is its position.
            assertTrue(pages[i].isInstance(
                    activity.getSupportFragmentManager().findFragmentByTag("f" + i)));
        }
    }

    @Test
    public void everySecondPageChangeShowsTheRateDialog() {
        // The first page shown counts as the first change.
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // The first page shown is change 1, and tabs 1 to 3 make changes 2, 3 and 4. The dialog
        // shows on changes 2 and 4, so the count goes 1, 1, 2.
        int[] shownAfter = {1, 1, 2};
        for (int tab = 1; tab <= 3; tab++) {
            tabs.getTabAt(tab).select();
            idle();
            assertEquals(shownAfter[tab - 1], ShadowDialog.getShownDialogs().size());
        }
    }

    @Test
    public void systemPageShowsStorageAndMemoryAndOpensItsScreens() {
        assertEquals("49 GB / 66 GB", text(R.id.txt_storage_mb));
        assertEquals("75% used", text(R.id.txt_storage_percent));
        assertEquals("5.0 GB / 8.0 GB", text(R.id.txt_memory_mb));
        assertEquals("62% used", text(R.id.txt_memory_percent));

        assertEquals(ActivityFullTest.class.getName(),
                clickAndNext(R.id.btn_repair).getComponent().getClassName());
        assertEquals("CPU", text(R.id.btn_cpu));
        // CPU and boost open the same MemoryCleanerActivity; only the "type" extra, "cpu" or
        // "booster", differs.
        Intent cpu = clickAndNext(R.id.btn_cpu);
        assertEquals(MemoryCleanerActivity.class.getName(), cpu.getComponent().getClassName());
        assertEquals("cpu", cpu.getStringExtra("type"));
        assertEquals("booster", clickAndNext(R.id.btn_boost).getStringExtra("type"));
        assertEquals(FileCleaner1Activity.class.getName(),
                clickAndNext(R.id.btn_junk).getComponent().getClassName());
    }

    @Test
    public void drawerEntriesAndSettingsButtonDoWhatTheySay() {
        ViewPager2 pager = activity.findViewById(R.id.viewpager);
        // The battery saver and device info drawer entries switch pages in place, to 1 and 3,
        // without starting an activity.
        activity.findViewById(R.id.drawer_battery_saver).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.drawer_device_info).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(FileCleaner1Activity.class.getName(),
                clickAndNext(R.id.drawer_junk_cleaner).getComponent().getClassName());
        assertEquals(HiddenAppsActivity.class.getName(),
                clickAndNext(R.id.drawer_hidden_apps).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(),
                clickAndNext(R.id.btn_settings).getComponent().getClassName());
        // Rate us shows the dialog directly, apart from the every-second-change rule.
        activity.findViewById(R.id.drawer_rate_us).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backShowsTheRateDialogThenLeaves() {
        // Back first shows the rate dialog instead of leaving.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Dismissing the dialog is what lets the activity finish; idle() runs the dismiss handling
        // that Dialog posts to the looper.
        dialog.dismiss();
        idle();
        assertTrue(activity.isFinishing());
    }
}
