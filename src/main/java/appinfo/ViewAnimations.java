/*
 * Static helpers that start fade, rotate and scale animations on a view. Fading, finite rotation
 * and scaling use the view's ViewPropertyAnimator. Infinite rotation uses a RotateAnimation, and
 * the fade in scaleAndFade runs on a separate ObjectAnimator.
 */
package appinfo;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

public class ViewAnimations {


    public static void fadeOut(View view, int duration) {
        // The property animator starts on its own on the next frame; the view reaches alpha 0 but
        // keeps its place in layout.
        view.animate().alpha(0.0f).setDuration(duration);
    }

    public static Animation rotate(
            View view, int degrees, int time, boolean infinite) {

        if (infinite) {
            // The pivot is at the view's centre, half of its own width and height.
            RotateAnimation animation = new RotateAnimation(
                    0.0f, degrees, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            animation.setDuration(time);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            // Both fill flags keep the rotation transform applied before the start and after the
            // end.
            animation.setFillAfter(true);
            animation.setFillBefore(true);
            view.startAnimation(animation);
            return animation;
        } else {
            view.animate().rotation(degrees)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .setDuration(time);
            // The property animator is not an Animation, so this returns whatever Animation the
            // view already had, which may be null.
            return view.getAnimation();
        }
    }

    public static void scaleAndFade(View view, int scaleTime, int fadeTime) {
        // Grows the view to 150% on both axes.
        view.animate().scaleX(1.5f)
                .scaleY(1.5f)
                .setDuration(scaleTime)
                .setInterpolator(new DecelerateInterpolator());
        // view.animate() returns the same animator, so the fade runs on its own to keep its time.
        ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f).setDuration(fadeTime).start();
    }
}
