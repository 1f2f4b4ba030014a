/*
 * Checks the hardware-test screen, one activity that runs the test named by its test extra. It
 * covers drawing, speaker and vibration behaviour, and checks that closing, back or a refused
 * volume change leaves no timer behind. Time moves only on Robolectric's simulated main-looper
 * clock through looper. An empty queue after ten more simulated seconds shows that nothing
 * repeats.
 */
package solbevel.fixbugsandproblems;

import static android.media.AudioManager.STREAM_NOTIFICATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private static TestActivity start(Intent intent) {
        return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
    }

    private static TestActivity start(String test) {
        return start(new Intent(Phone.app(), TestActivity.class).putExtra("test", test));
    }

    /**
     * Advances the simulated clock by ms, running each task that falls due, and returns the looper
     * so callers can inspect what is still scheduled; 0 runs only what is already due.
     */
    private static ShadowLooper looper(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(ms));
        return looper;
    }

    private static String drawn(View view) {
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A text record of what was drawn, so two renderings can be compared as strings.
        return shadowOf(bitmap).getDescription();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are 0 with no meta state, and the event goes straight to the
        // view, not through a parent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void testsTabOpensEachTestAndCloseEndsIt() {
        Phone.setUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("fragment", 3)).setup().get();
        looper(0);
        int[] buttons = {R.id.btn_test_sensor, R.id.btn_test_rgb, R.id.btn_test_dynamic,
                R.id.btn_test_vibration, R.id.btn_test_black};
        // Parallel to buttons: entry i is the test extra that button i must send.
        String[] tests = {"sensor", "rgb", "dynamic", "vibration", "black"};
        for (int i = 0; i < tests.length; i++) {
            main.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(tests[i], intent.getStringExtra("test"));
            TestActivity test = start(intent);
            if (i == 0) {
                // A stroke stays drawn in the canvas once the finger is lifted.
                View canvas = ((ViewGroup) test.findViewById(R.id.container)).getChildAt(0);
                // The drawing surface is the container's first child, and its rendering before any
                // touch is the baseline.
                String blank = drawn(canvas);
                touch(canvas, MotionEvent.ACTION_DOWN, 10, 10);
                touch(canvas, MotionEvent.ACTION_MOVE, 60, 80);
                touch(canvas, MotionEvent.ACTION_UP, 60, 80);
                assertNotEquals(blank, drawn(canvas));
            }
            test.findViewById(R.id.btn_close).performClick();
            // The test name labels which screen failed.
            assertTrue(tests[i], test.isFinishing());
        }
    }

    @Test
    public void speakerTestRaisesNotificationVolumeAndRingsUntilClosed() {
        AudioManager audio = Phone.app().getSystemService(AudioManager.class);
        // Starting from 1 shows that the activity itself raises the notification stream to its
        // maximum.
        audio.setStreamVolume(STREAM_NOTIFICATION, 1, 0);
        // The ringer is on (the notification sound plays on the ring stream); sounds last 100 ms.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // A zero preparation delay makes each player ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Collects the shadow of every player created, to count sounds and read their state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));

        TestActivity test = start("dynamic");
        assertEquals(audio.getStreamMaxVolume(STREAM_NOTIFICATION), audio.getStreamVolume(STREAM_NOTIFICATION));
        // Within 3.6 simulated seconds three sounds are created, and at 100 ms each all have
        // played to completion.
        looper(3600);
        assertEquals(3, sounds.size());
        for (ShadowMediaPlayer sound : sounds)
            assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, sound.getState());

        test.findViewById(R.id.btn_close).performClick();
        assertTrue(test.isFinishing());
        // An empty queue after ten more seconds, with still three players, means closing cancelled
        // the repeating ring.
        assertEquals(Duration.ZERO, looper(10_000).getNextScheduledTaskTime());
        assertEquals(3, sounds.size());
    }

    /**
     * Every volume change throws SecurityException; Config installs this shadow only for the test
     * that names it.
     */
    @Implements(AudioManager.class)
    public static class DoNotDisturbAudio extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setStreamVolume(int stream, int index, int flags) {
            throw new SecurityException("Do Not Disturb");
        }
    }

    @Test
    @Config(shadows = DoNotDisturbAudio.class)
    public void speakerTestWhereTheVolumeCannotBeSetSaysSoAndEnds() {
        TestActivity test = start("dynamic");
        // The refusal is reported with a toast, and the activity ends by itself without a close
        // click.
        assertEquals(test.getString(R.string.test_speaker_dnd), ShadowToast.getTextOfLatestToast());
        assertTrue(test.isFinishing());
        assertEquals(Duration.ZERO, looper(10_000).getNextScheduledTaskTime());
    }

    @Test
    public void vibrationTestPulsesUntilClosed() {
        TestActivity test = start("vibration");
        Vibrator vibrator = test.getSystemService(Vibrator.class);
        // At 550 ms a 500 ms pulse is running, at 1050 ms it has stopped, and by 1150 ms the next
        // pulse has begun.
        looper(550);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        looper(500);
        assertFalse(shadowOf(vibrator).isVibrating());
        looper(100);
        assertTrue(shadowOf(vibrator).isVibrating());

        test.findViewById(R.id.btn_close).performClick();
        assertTrue(test.isFinishing());
        assertEquals(Duration.ZERO, looper(10_000).getNextScheduledTaskTime());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void backEndsTheSpeakerAndVibrationTests() {
        for (String test : new String[] {"dynamic", "vibration"}) {
            ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class,
                    new Intent(Phone.app(), TestActivity.class).putExtra("test", test)).setup();
            // One simulated second lets the sound or pulse loop get going before back is pressed.
            looper(1000);
            controller.get().getOnBackPressedDispatcher().onBackPressed();
            // Robolectric does not run the remaining lifecycle on its own after back, so the
            // controller drives it to destroy.
            controller.pause().stop().destroy();
            assertEquals(test, Duration.ZERO, looper(10_000).getNextScheduledTaskTime());
        }
    }
}
