/*
 * Checks the two outcomes of the full test. Launcher user apps flagged by package name or by a
 * known signature inside their APK lead to the threat screen, with one threat per app and no
 * background process killed. A phone with no such apps gets background processes killed and opens
 * the success screen.
 */
package solbevel.fixbugsandproblems.fulltest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import scanner.SignatureScannerTest;
import solbevel.fixbugsandproblems.Phone;
import solbevel.fixbugsandproblems.SuccessActivity;
import solbevel.fixbugsandproblems.appscanner.AppThreatActivity;
import threat.AppThreat;

@RunWith(RobolectricTestRunner.class)
public class ActivityFullTestTest {

    @Test
    public void launcherUserAppsWithAKeywordOrAPatternOpenTheThreatScreen() throws Exception {
        Phone.setUp();
        Phone.install("com.dogbite.app", "Dog", 1, false, true);
        Phone.install("com.Security.Update", "Update", 1, false, true);
        // The returned package info gives the APK path, so the signature is written into the
        // installed file itself.
        String apk = Phone.install("com.example.player", "Player", 1, false, true)
                .applicationInfo.sourceDir;
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.seek(100);
            // ISO-8859-1 turns each character into exactly one byte, placed from offset 100.
            file.write(SignatureScannerTest.EICAR.getBytes(StandardCharsets.ISO_8859_1));
        }
        // Not scanned: a system app and an app without a launcher entry.
        Phone.install("com.dogbite.system", "Dog system", 1, true, true);
        // Both share the dogbite name with a flagged app, so leaving them out of the result shows
        // they were skipped before any name check.
        Phone.install("com.dogbite.hidden", "Dog hidden", 1, false, false);

        ActivityFullTest activity = Robolectric.buildActivity(ActivityFullTest.class).setup().get();
        Phone.waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppThreatActivity.class.getName(), next.getComponent().getClassName());
        Map<String, String> found = new HashMap<>();
        // Threats arrive as a serialized ArrayList. Keying them by package makes the comparison
        // ignore their order.
        for (AppThreat threat : (ArrayList<AppThreat>) next.getSerializableExtra("threats"))
            found.put(threat.getApp().getPackageName(), threat.getThreatName());
        assertEquals(Map.of("com.dogbite.app", "Threat: Android/DogoWar",
                "com.Security.Update", "Threat: Android/Notcompatible A",
                "com.example.player", "Threat: EICAR Virus Signature or EICAR Virus Test"), found);
        // Nothing was boosted.
        assertNull(shadowOf(Phone.app().getSystemService(ActivityManager.class)).getBackgroundPackage());
    }

    @Test
    public void withoutThreatsItBoostsFixesAndOpensTheSuccessScreen() throws Exception {
        Phone.setUp();
        ActivityFullTest activity = Robolectric.buildActivity(ActivityFullTest.class).setup().get();
        Phone.waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Your phone has been repaired", next.getStringExtra("extra_text"));
        // Robolectric records the last package passed to killBackgroundProcesses, so this shows
        // processes were killed.
        assertEquals(Phone.SYNC,
                shadowOf(Phone.app().getSystemService(ActivityManager.class)).getBackgroundPackage());
    }
}
