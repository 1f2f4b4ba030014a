/*
 * Checks the success screen that the cleaners open: its message comes from the launch intent, and
 * each control starts its target screen and finishes. clickOn needs main to be built first. It
 * also needs each launch and each click to record exactly one start, because every
 * getNextStartedActivity call consumes the next queued intent.
 */
package solbevel.fixbugsandproblems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solbevel.fixbugsandproblems.hiddenapps.HiddenAppsActivity;
import solbevel.fixbugsandproblems.memorycleaner.MemoryCleanerActivity;
import solbevel.fixbugsandproblems.permissionscanner.PermissionScannerActivity;

@RunWith(RobolectricTestRunner.class)
public class SuccessActivityTest {

    private MainActivity main;

    /** Launches the success screen as the cleaners do and clicks one of its controls. */
    private SuccessActivity clickOn(int id) {
        SuccessActivity.launch(main, "All clean");
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is replayed to build the screen.
        Intent launched = shadowOf(main).getNextStartedActivity();
        SuccessActivity success =
                Robolectric.buildActivity(SuccessActivity.class, launched).setup().get();
        assertEquals("All clean",
                ((TextView) success.findViewById(R.id.txt_success)).getText().toString());
        success.findViewById(id).performClick();
        assertTrue(success.isFinishing());
        return success;
    }

    private static Intent next(SuccessActivity success) {
        return shadowOf(success).getNextStartedActivity();
    }

    @Test
    public void showsItsMessageAndEachShortcutOpensItsScreenAndCloses() {
        Phone.setUp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The CPU shortcut opens the memory cleaner, told apart by the type extra cpu.
        Intent cpu = next(clickOn(R.id.btn_cpu));
        assertEquals(MemoryCleanerActivity.class.getName(), cpu.getComponent().getClassName());
        assertEquals("cpu", cpu.getStringExtra("type"));
        assertEquals(PermissionScannerActivity.class.getName(),
                next(clickOn(R.id.btn_permission)).getComponent().getClassName());
        assertEquals(HiddenAppsActivity.class.getName(),
                next(clickOn(R.id.btn_hidden)).getComponent().getClassName());
        Intent tests = next(clickOn(R.id.btn_test));
        // 3 is the index of the Tests page in the main pager.
        assertEquals(3, tests.getIntExtra("fragment", 0));

        // MainActivity opened that way shows the Tests page.
        ViewPager2 pager = Robolectric.buildActivity(MainActivity.class, tests).setup().get()
                .findViewById(R.id.viewpager);
        assertEquals(3, pager.getCurrentItem());
        // The close control only has to finish the screen, which clickOn checks.
        clickOn(R.id.img_close);
    }
}
