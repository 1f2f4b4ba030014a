/*
 * Shows the settings screen and owns the stored temperature unit: the int "units" in the private
 * "preferences" file. There, 1 means Fahrenheit and any other value, including the missing default
 * of 0, means Celsius. The switch is checked for Fahrenheit, and flipping it toggles the stored
 * value and recreates the screen. The static helpers read the same preference so other screens can
 * format temperatures in the chosen unit.
 */
package solbevel.fixbugsandproblems;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.suke.widget.SwitchButton;

import base.BaseActivity;

import rating.RateDialog;

import java.util.Locale;

public class SettingsActivity extends BaseActivity {

    private SwitchButton unitSwitch;

    /*** On Create ***/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initToolbar();

        unitSwitch = findViewById(R.id.switch_degree);
        initUnitSwitch();

        findViewById(R.id.settings_feedback).setOnClickListener(this::openPolicyLink);
        findViewById(R.id.settings_tos).setOnClickListener(this::openPolicyLink);
        findViewById(R.id.settings_privacy).setOnClickListener(this::openPolicyLink);
        findViewById(R.id.settings_rateus).setOnClickListener(this::onRateUsClick);
    }

    /*** Initialize temperature unit switch ***/
    private void initUnitSwitch() {
        // Checked means Fahrenheit. The listener is attached only after setChecked, so setting the
        // initial state cannot fire onUnitSwitched.
        unitSwitch.setChecked(!isCelsius(this));
        unitSwitch.setOnCheckedChangeListener(this::onUnitSwitched);
    }
    /*** Whether Temperature unit is Celsius or not ***/
    public static boolean isCelsius(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int units = prefs.getInt("units", 0);
        return units != 1;
    }

    /*** Event that triggered by clicking temperature unit switch ***/
    private void onUnitSwitched(SwitchButton view, boolean isChecked) {
        SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        // The new value is the flip of the stored one, not isChecked, so a stored value other than
        // 0 or 1 becomes 1.
        int units = prefs.getInt("units", 0);
        if(units == 1) e.putInt("units", 0);
        else e.putInt("units", 1);
        e.apply();

        // recreate rebuilds the activity, and initUnitSwitch then reads the new value.
        recreate();
    }

    /*** Event that triggered by clicking about category like "feedback" or "privacy" ***/
    private void openPolicyLink(View view) {
        // All three about entries open the same policy URL. If no app can handle the view intent,
        // the click does nothing.
        Uri url = Uri.parse(getString(R.string.url_policy));
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        if(intent.resolveActivity(getPackageManager()) == null)
            return;
        startActivity(intent);
    }

    /*** Event that triggered by clicking rate-us link ***/
    private void onRateUsClick(View view) {
        RateDialog.show(this, false, null);
    }

    /*** Get Unit-Symbol that user-selected formatted temper ***/
    public static String getTemperatureUnitSymbol(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int units = prefs.getInt("units", 0);
        if(units == 1)
            return "°F";

        return "°C";
    }

    /*** Format temper that user-selected value of degree-unit ***/
    public static String formatTemperature(Context context, double temperature) {
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int units = prefs.getInt("units", 0);
        // Fahrenheit is C × 1.8 + 32 truncated toward zero: 36.6 gives 97.88 and formats as
        // "97°F". Celsius is truncated the same way, so 36.6 becomes "36°C".
        if(units == 1)
            return String.format(Locale.getDefault(), "%1$d%2$s", (int)(temperature * 1.8 + 32), getTemperatureUnitSymbol(context));

        return String.format(Locale.getDefault(), "%1$d%2$s", (int)temperature, getTemperatureUnitSymbol(context));
    }
}
