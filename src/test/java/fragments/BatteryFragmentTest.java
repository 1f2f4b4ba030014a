/*
 * Checks the battery tab of MainActivity under Robolectric: the readings and icon it shows, the
 * unit change picked up on resume, the saver switch starting and stopping BatterySaverService, the
 * optimize button opening the cooler, and the service's own foreground notification. The UI tests
 * reach the tab through the drawer and drain the main looper so that posted work runs before they
 * assert.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;

import solbevel.fixbugsandproblems.MainActivity;
import solbevel.fixbugsandproblems.Phone;
import solbevel.fixbugsandproblems.R;
import solbevel.fixbugsandproblems.batterysaver.BatterySaverService;
import solbevel.fixbugsandproblems.memorycleaner.MemoryCleanerActivity;

@RunWith(RobolectricTestRunner.class)
public class BatteryFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        Phone.setUp();
    }

    private void openBatteryTab() {
        // setup() takes the activity through create, start and resume. The drawer click then moves
        // the pager to the battery page, and idle() lets the fragment attach and fill its views.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.drawer_battery_saver).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the switch: its change reaches the listener when the animation ends. */
    private static void toggle(SwitchButton saver) {
        // toggle() only starts the switch animation; idling the looper for a second lets the
        // animation end so the change is delivered.
        saver.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheReadingsInTheChosenUnit() {
        openBatteryTab();
        assertEquals("85%", text(R.id.txt_battery_charge));
        assertEquals("Charging, 90 min left", text(R.id.txt_battery_status));
        assertEquals("Plugged in: AC", text(R.id.txt_battery_plugged));
        assertEquals("4200 mV", text(R.id.txt_battery_voltage));
        assertEquals("Health good", text(R.id.txt_battery_health));
        assertEquals("Li-ion", text(R.id.txt_battery_tech));
        assertEquals("31°C", text(R.id.txt_battery_temp));
        // Only the unit suffix is checked, because the test does not fix the number.
        assertTrue(text(R.id.txt_battery_capacity).endsWith(" mA"));
        // 85 % lies in the 81..90 band.
        ImageView icon = activity.findViewById(R.id.img_battery);
        assertEquals(R.drawable.battery_charging_80, shadowOf(icon.getDrawable()).getCreatedFromResId());

        Phone.app().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putInt("units", 1).commit();
        // Back from Settings: the tab resumes and shows 31.8 °C in the new unit.
        controller.pause().resume();
        // Celsius showed 31 for 31.8, so the value is cut, not rounded. In Fahrenheit, 31.8 × 9/5
        // + 32 = 89.24, which gives 89.
        assertEquals("89°F", text(R.id.txt_battery_temp));
    }

    @Test
    public void saverSwitchStartsAndStopsTheServiceAndOptimizeOpensTheCooler() {
        openBatteryTab();
        SwitchButton saver = activity.findViewById(R.id.switch_saver);
        toggle(saver);
        // getNextStartedService returns the oldest recorded start, so the first tap must have
        // started the saver.
        assertEquals(BatterySaverService.class.getName(),
                shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(Phone.app(), BatterySaverService.class);
        // The shadow ActivityManager now lists the service as running, matching the state after
        // the first tap, before the switch is turned off.
        shadowOf(Phone.app().getSystemService(ActivityManager.class))
                .setServices(Collections.singletonList(running));
        toggle(saver);
        assertEquals(BatterySaverService.class.getName(),
                shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());

        activity.findViewById(R.id.btn_optimize).performClick();
        Intent cooler = shadowOf(activity).getNextStartedActivity();
        assertEquals(MemoryCleanerActivity.class.getName(), cooler.getComponent().getClassName());
        // The optimize button reuses MemoryCleanerActivity, which is told apart only by the
        // "cooler" type.
        assertEquals("cooler", cooler.getStringExtra("type"));
    }

    @Test
    public void serviceRunsInTheForegroundWithItsNotification() throws Exception {
        // The arguments are the start flags, 0, and the start id, 1.
        ServiceController<BatterySaverService> controller =
                Robolectric.buildService(BatterySaverService.class).create().startCommand(0, 1);
        // The service's worker thread posts the notification after it records it as foreground.
        NotificationManager manager = Phone.app().getSystemService(NotificationManager.class);
        // Polls up to 100 times with 20 ms waits, about two seconds in all, until the notification
        // appears.
        for (int i = 0; i < 100 && manager.getActiveNotifications().length == 0; i++)
            Thread.sleep(20);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(131, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals("BATTERY_SAVER_NOTIFICATION", notification.getChannelId());
        // Exactly one active notification means the foreground one is the only one posted.
        assertEquals(1, manager.getActiveNotifications().length);
        controller.destroy();
        // Destroying the service removes its notification.
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
