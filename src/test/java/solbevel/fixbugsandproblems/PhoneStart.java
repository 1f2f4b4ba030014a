/*
 * Runs the app's launch path once under Robolectric from a plain main method. main starts JUnit on
 * the nested test class, prints each failure's stack trace, and exits with 0 on success or 1
 * otherwise, so scripts can check the result.
 */
package solbevel.fixbugsandproblems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric, the host here, creates the manifest's Application and launcher
 * activity on a phone with a battery, memory, storage and a few apps, lets the main looper
 * settle, and prints the resumed activity with the texts it shows.
 */
public class PhoneStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            Phone.setUp();
            // Needs a MAIN/LAUNCHER activity in the manifest; the class named there is then loaded
            // by reflection.
            Intent intent = Phone.app().getPackageManager()
                    .getLaunchIntentForPackage(Phone.app().getPackageName());
            // asSubclass fails with ClassCastException if that class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup drives create, start, resume and visibility, so the decor view is attached and
            // can report what is shown.
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Resumed: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            // A hidden or fully clipped view is skipped with its whole subtree, so only texts on
            // screen are printed.
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
                return;
            // Buttons and other TextView subclasses print too; empty texts are skipped.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println("  " + ((TextView) view).getText());
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
