/*
 * Takes a snapshot of battery state from the sticky ACTION_BATTERY_CHANGED broadcast and
 * BatteryManager properties, and copies it into a plain BatteryStatus. Registering a null receiver
 * returns the last sticky intent without subscribing, so there is nothing to unregister.
 */
package appinfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

/**
 * A helper class that obtains the overall battery health status
 */
public class BatteryReader {

    /**
     * Battery status data
     */
    public static class BatteryStatus {
        public boolean present;
        public float temperature;
        public int health;
        public int voltage;
        public int plugType;
        public boolean batteryLow;
        public int chargeStatus;
        public String technology;
        public int level;
        /**
         * Stays -1 below API 28.
         */
        public long chargeTimeRemaining;

        public BatteryStatus() {
            batteryLow = false;
        }
    }

    /**
     * Obtain battery data
     * @param context Application context
     * @return Battery data
     */
    public static BatteryStatus readBatteryStatus(Context context) {
        // Reading from the sticky ACTION_BATTERY_CHANGED intent
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

        // The level is the BATTERY_PROPERTY_CAPACITY percentage, not the intent's level and scale
        // extras.
        int percent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        BatteryStatus status = new BatteryStatus();
        status.level = percent;
        // The extra is in tenths of a degree Celsius, so 312 becomes 31.2.
        status.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
        // Millivolts as reported, with 0 if the extra is absent.
        status.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // A missing health extra is reported as good.
        status.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                BatteryManager.BATTERY_HEALTH_GOOD);
        status.plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // Defaults to unknown when the extra is absent.
        status.chargeStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        status.technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        // The battery is assumed present when the extra is absent.
        status.present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
        long chargeTime = -1;
        // EXTRA_BATTERY_LOW and computeChargeTimeRemaining both need API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            status.batteryLow = intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false);
            chargeTime = bm.computeChargeTimeRemaining();
        } else
            status.batteryLow = (percent <= 30);
        status.chargeTimeRemaining = chargeTime;
        return status;
    }
}
