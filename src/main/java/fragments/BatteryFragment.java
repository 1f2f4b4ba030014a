/*
 * Shows a live battery summary and lets the user switch a battery saver service on or off. Each
 * refresh takes one reading from BatteryReader and maps its status, plug, health and level codes
 * onto text, a progress bar and an icon. Refreshes happen when the view is created and again on
 * every resume. The switch only starts or stops BatterySaverService when the service's running
 * state differs from what the user asked for. A button opens MemoryCleanerActivity in its "cooler"
 * mode. Design capacity comes from a reflective call into an internal platform class.
 */
package fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.suke.widget.SwitchButton;

import appinfo.BatteryReader;

import solbevel.fixbugsandproblems.R;
import solbevel.fixbugsandproblems.SettingsActivity;
import solbevel.fixbugsandproblems.batterysaver.BatterySaverService;
import solbevel.fixbugsandproblems.memorycleaner.MemoryCleanerActivity;

public class BatteryFragment extends Fragment {

    /**
     * These views are bound in onViewCreated and are null until then, so updateBatteryInfo can run
     * only after that point; the Fragment lifecycle calls onResume after onViewCreated, so
     * onResume can rely on them.
     */
    private TextView chargeText, statusText, temperatureText, capacityText;
    private TextView healthText, pluggedText, technologyText, voltageText;
    private ImageView batteryImage;
    private ProgressBar chargeProgress;
    private SwitchButton saverSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        chargeText      = view.findViewById(R.id.txt_battery_charge);
        statusText      = view.findViewById(R.id.txt_battery_status);
        temperatureText = view.findViewById(R.id.txt_battery_temp);
        capacityText    = view.findViewById(R.id.txt_battery_capacity);
        healthText      = view.findViewById(R.id.txt_battery_health);
        voltageText     = view.findViewById(R.id.txt_battery_voltage);
        technologyText  = view.findViewById(R.id.txt_battery_tech);
        pluggedText     = view.findViewById(R.id.txt_battery_plugged);
        batteryImage    = view.findViewById(R.id.img_battery);
        chargeProgress  = view.findViewById(R.id.progress_battery);
        saverSwitch     = view.findViewById(R.id.switch_saver);

        view.findViewById(R.id.btn_optimize).setOnClickListener(this::openMemoryCooler);

        // Both calls use the views bound above, so they must run after the lookups. Readings are
        // taken when the view is created and again each time the tab resumes, so a unit chosen
        // in Settings shows on return.
        updateBatteryInfo();
        setupSaverSwitch();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBatteryInfo();
    }

    /**
     * MemoryCleanerActivity reads the "type" extra to choose its mode; SystemFragment launches the
     * same activity with "cpu" and "booster".
     */
    private void openMemoryCooler(View v) {
        Intent intent = new Intent(getContext(), MemoryCleanerActivity.class);
        intent.putExtra("type", "cooler");
        startActivity(intent);
    }

    /**
     * The requested state is checked against the service's actual state, so a repeated check does
     * not start the service twice and an uncheck does not stop a service that is not running.
     */
    private void onSaverToggled(SwitchButton button, boolean isChecked) {
        boolean isRunning = BatterySaverService.isServiceRunning(getContext());

        if (isChecked) {
            // Только запускаем если не запущен
            if (!isRunning) {
                startBatterySaver(getContext());
            }
        } else {
            // Только останавливаем если запущен
            if (isRunning) {
                getActivity().stopService(new Intent(getContext(), BatterySaverService.class));
            }
        }
    }

    /**
     * Each call takes a fresh snapshot and rewrites every view. In the status and plug switches, a
     * code that is not listed leaves that view's previous text in place.
     */
    private void updateBatteryInfo() {
        BatteryReader.BatteryStatus data = BatteryReader.readBatteryStatus(getContext());

        // Technology — отдельной строкой
        technologyText.setText(data.technology);

        // Charging status
        switch (data.chargeStatus) {
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                statusText.setText(R.string.batterymgr_unknown);
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                // A remaining time of -1 means there is no estimate. Otherwise the milliseconds
                // are divided by 60000 and truncated, so 5,430,000 ms shows as 90 minutes.
                if (data.chargeTimeRemaining != -1) {
                    int minutes = (int) data.chargeTimeRemaining / 60000;
                    statusText.setText(getString(R.string.batterymgr_charging_time, minutes));
                } else {
                    statusText.setText(R.string.batterymgr_charging);
                }
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                statusText.setText(R.string.batterymgr_discharging);
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                statusText.setText(R.string.batterymgr_not_charging);
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                statusText.setText(R.string.batterymgr_charged);
                break;
        }

        switch (data.plugType) {
            // A plug type of 0 means no power source is attached. Any other unlisted type keeps
            // the old text.
            case 0:
                pluggedText.setText(R.string.batterymgr_not_present);
                break;
            case BatteryManager.BATTERY_PLUGGED_AC:
                pluggedText.setText(R.string.batterymgr_plugged_ac);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                pluggedText.setText(R.string.batterymgr_plugged_usb);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                pluggedText.setText(R.string.batterymgr_plugged_wireless);
                break;
        }

        voltageText.setText(data.voltage + " mV");

        switch (data.health) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthText.setText(R.string.batterymgr_health_unknown);
                break;
            // The default case shares the GOOD branch, so any health code not listed here shows as
            // good.
            default:
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText.setText(R.string.batterymgr_health_good);
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText.setText(R.string.batterymgr_health_cold);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText.setText(R.string.batterymgr_health_dead);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText.setText(R.string.batterymgr_health_overvoltage);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText.setText(R.string.batterymgr_health_overheat);
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText.setText(R.string.batterymgr_health_failure);
                break;
        }

        // Charge %
        chargeText.setText(getString(R.string.batterymgr_charge, data.level));
        // The level is used directly as progress, which matches the bar only if the level is on
        // the bar's 0–100 scale.
        chargeProgress.setProgress(data.level);

        // Temperature — из SettingsActivity
        temperatureText.setText(SettingsActivity.formatTemperature(getContext(), data.temperature));

        // Battery icon
        if (data.level <= 30)
            batteryImage.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_20, null));
        else if (data.level <= 50)
            batteryImage.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_30, null));
        else if (data.level <= 60)
            batteryImage.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_50, null));
        else if (data.level <= 80)
            batteryImage.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_60, null));
        else if (data.level <= 90)
            batteryImage.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_80, null));
        else if (data.level <= 99)
            batteryImage.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_90, null));
        else
            batteryImage.setImageDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_full, null));

        // Shows "0 mA" whenever the reflective lookup fails.
        capacityText.setText(getBatteryCapacity(getContext()) + " mA");
    }

    /**
     * Инициализация переключателя состояния
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupSaverSwitch() {
        // Синхронизируем UI с реальным состоянием
        if (BatterySaverService.isServiceRunning(getContext())) {
            // The switch is checked before its listener is attached, so syncing it to a running
            // service does not trigger onSaverToggled. When the service is not running, the switch
            // keeps its default state.
            saverSwitch.setChecked(true);
        }

        saverSwitch.setOnCheckedChangeListener((view, isChecked) -> {
            onSaverToggled(view, isChecked);
        });
    }

    // Статический метод для запуска
    public static void startBatterySaver(Context context) {
        // Static so any Context can start the service. On API 26 and above a background start must
        // go through startForegroundService, and the service must then call startForeground soon
        // after.
        Intent serviceIntent = new Intent(context, BatterySaverService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    @SuppressLint("PrivateApi")
    public int getBatteryCapacity(Context context) {
        Object powerProfile = null;
        double batteryCapacity = 0;

        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class)
                    .newInstance(context);

            batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getBatteryCapacity")
                    .invoke(powerProfile);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return (int) batteryCapacity;
    }

}
