package com.sdk.onboardlibrary;

import android.app.Activity;

/**
 * Stand-in for the onboarding library, which can't be had here: it shows no onboarding pages and
 * calls the callback at once, as the library does when its flow ends.
 */
public final class Onboard {

    private Onboard() {}

    public static void show(Activity activity, Runnable onDone) {
        onDone.run();
    }
}
