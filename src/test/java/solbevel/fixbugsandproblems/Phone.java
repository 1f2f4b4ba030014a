/*
 * Builds one fixed simulated phone for Robolectric tests through framework shadows: a sticky
 * battery broadcast with battery properties, memory figures, storage counts for the data
 * directory, and four packages backed by real files of set sizes. setUp must run inside a
 * Robolectric test and before the screen under test is built, since activities read this state as
 * they start. install and addUninstaller can add to the package manager later. waitFor lets
 * background work finish while it drives the main looper.
 */
package solbevel.fixbugsandproblems;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Sets the device's state as a phone holds it: battery, memory, storage and installed apps.
 */
public final class Phone {

    /** Two user apps with a launcher entry, one without, and a system app without. */
    public static final String NOTES = "com.example.notes", GAME = "com.example.game",
            SYNC = "com.example.sync", SYSTEM_UI = "com.example.systemui";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setUp() {
        Application app = app();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 318)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // Sticky, so registering for ACTION_BATTERY_CHANGED later returns this intent at once.
        // Temperature is in tenths of a degree Celsius, so 318 is 31.8 °C, and voltage is in
        // millivolts.
        app.sendStickyBroadcast(battery);
        shadowOf(app.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 85);
        // Charge time is in milliseconds: 5 400 000 ms is 90 minutes.
        shadowOf(app.getSystemService(BatteryManager.class)).setChargeTimeRemaining(5_400_000L);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 8 000 000 000 total and 3 000 000 000 available bytes leave 5 000 000 000 in use, which
        // is 62.5 %.
        memory.totalMem = 8_000_000_000L;
        memory.availMem = 3_000_000_000L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        // 16 000 000 blocks of 4096 bytes, a quarter of them free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 4_000_000, 4_000_000);

        // User apps total 3 + 5 + 1 = 9 MiB and the system app 2 MiB; the size totals the tests
        // expect follow from these.
        install(NOTES, "Notes", 3, false, true);
        install(GAME, "Game", 5, false, true);
        install(SYNC, "Sync", 1, false, false);
        install(SYSTEM_UI, "System UI", 2, true, false);
    }

    /** Installs an app whose APK file is sizeMb MiB, with or without a launcher activity. */
    public static PackageInfo install(String packageName, String label, int sizeMb, boolean system,
            boolean launcher, String... permissions) {
        File apk = new File(app().getFilesDir(), packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // Multiplying in long keeps sizes above 2047 MiB from overflowing int; 3 MiB gives a
            // file of 3 145 728 bytes without writing any data.
            file.setLength(sizeMb * 1024L * 1024L);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.lastUpdateTime = 1_700_000_000_000L;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        // No flag but FLAG_SYSTEM is ever set on these apps.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app().getPackageManager()).installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            // The MAIN/LAUNCHER filter is what makes getLaunchIntentForPackage resolve this
            // package to packageName.Main; without it the app has no launch entry.
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
        return info;
    }

    /** Makes uninstall requests of the action (ACTION_UNINSTALL_PACKAGE or ACTION_DELETE) resolve. */
    public static void addUninstaller(String action) {
        ComponentName uninstaller = new ComponentName(app(), "Uninstaller");
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity starts resolve only to filters with CATEGORY_DEFAULT, and the package
        // scheme matches data such as package:com.example.notes.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(uninstaller);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(uninstaller, filter);
    }

    /** Idles the main looper while worker threads run, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, while idleFor advances only Robolectric's simulated
        // clock.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // The real sleep gives worker threads time to run. Idling then delivers what they
            // posted to the main thread and fires timers due within the next 100 simulated ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
