/*
 * Tracks which of this process's activities is resumed by registering itself for activity
 * lifecycle callbacks. Only the resume and pause callbacks change state, and callers read the
 * result through getForegroundActivity.
 */
package peldetro.app.blocker.advance.screenblock;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The app's Application: it knows which of the app's activities is resumed now.
 */
public class AnalyticsApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private Activity foregroundActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration none of the callbacks below would run and the field would stay
        // null.
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * The app's activity that is resumed now, or null.
     */
    public Activity getForegroundActivity() {
        return foregroundActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only when the paused activity is the one recorded, so a late pause of another
        // activity can't wipe a newer resumed one.
        if (foregroundActivity == activity) {
            foregroundActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
