/*
 * Runs the memory cleaner once for each type extra. Each run must fill the bar to 100 and then
 * open the success screen with that type's message; cpu and booster share one message. Background
 * processes are killed during each run.
 */
package solbevel.fixbugsandproblems.memorycleaner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solbevel.fixbugsandproblems.Phone;
import solbevel.fixbugsandproblems.R;
import solbevel.fixbugsandproblems.SuccessActivity;

@RunWith(RobolectricTestRunner.class)
public class MemoryCleanerActivityTest {

    @Test
    public void killsBackgroundAppsRunsTheBarAndOpensSuccessWithTheTypesMessage() throws Exception {
        Phone.setUp();
        // No type counts as "ram".
        String[][] cases = {{"ram", "Memory cleaned"}, {"cpu", "Phone boosted"},
                {"cooler", "CPU cooled down"}, {"booster", "Phone boosted"}, {null, "Memory cleaned"}};
        for (String[] c : cases) {
            // A null type is still put, so the intent carries the key with no value.
            Intent intent = new Intent(Phone.app(), MemoryCleanerActivity.class).putExtra("type", c[0]);
            MemoryCleanerActivity activity =
                    Robolectric.buildActivity(MemoryCleanerActivity.class, intent).setup().get();
            Phone.waitFor(activity::isFinishing);

            assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(SuccessActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(c[1], next.getStringExtra("extra_text"));
        }
        // Apps are killed largest first, so the smallest one, a non-launcher app, is the last.
        assertEquals(Phone.SYNC,
                shadowOf(Phone.app().getSystemService(ActivityManager.class)).getBackgroundPackage());
    }
}
