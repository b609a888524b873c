/*
 * Both fades animate the view's alpha to 1 or 0 with its property animator and run the given
 * action when that animation ends.
 */
package peldetro.app.blocker.advance.screenblock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Fades a view in or out over the given time, then runs the given action.
 */
public class Animations {

    public static void fadeIn(View view, int milliseconds, Runnable after) {
        fade(view, 1f, milliseconds, after);
    }

    public static void fadeOut(View view, int milliseconds, Runnable after) {
        fade(view, 0f, milliseconds, after);
    }

    private static void fade(View view, float alpha, int milliseconds, final Runnable after) {
        // onAnimationEnd also fires after a cancel, so after runs then too; after must not be
        // null.
        view.animate().alpha(alpha).setDuration(milliseconds).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                after.run();
            }
        });
    }
}
