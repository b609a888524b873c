/*
 * Walks the app from its launcher activity to the home screen under Robolectric and prints every
 * screen it reaches along the way. start() registers an answer for the app's package with the
 * local ad service and points the app's ad host at it. It then alternates between printing the
 * current activity and calling next() to build the activity that one launched. next() polls the
 * started-activity queue while moving the main looper's clock forward, so launches that are posted
 * with a delay still show up. The walk stops at HomeActivity, or when no further launch appears.
 */
package peldetro.app.blocker.advance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adservice.AdServiceStandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import peldetro.app.blocker.advance.ads.Ads_SplashActivity;
import peldetro.app.blocker.advance.ads.Peldetro_Const;

/**
 * The start (README): Robolectric hosts the app as Android would. It opens the launcher activity,
 * lets its delay pass and prints each screen it reaches, up to the home screen. The ad request
 * goes to the ad service stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AdServiceStandIn adService = new AdServiceStandIn();
        adService.put("peldetro.app.blocker.advance", "NO");
        // HOST_URL is a static field, so it has to be set before the splash activity is built for
        // the ad request made during setup to reach this local service.
        Peldetro_Const.HOST_URL = adService.start();

        Activity screen = Robolectric.buildActivity(Ads_SplashActivity.class).setup().get();
        // A null screen means next() gave up waiting, so the loop also ends when the chain of
        // launches stops before the home screen.
        while (screen != null) {
            print(screen);
            if (screen instanceof HomeActivity) {
                break;
            }
            screen = next(screen);
        }
        adService.stop();
    }

    /**
     * Tries up to 200 rounds. Each round sleeps 50 ms of real time and advances 100 ms of looper
     * time, so it gives up after about 10 s of real time and 20 s of simulated time.
     */
    private static Activity next(Activity screen) throws Exception {
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null) {
                // Building with the received intent passes its extras to the new activity;
                // asSubclass throws if the named class is not an Activity.
                return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            }
            // The real sleep lets work on other threads, such as the ad request, make progress,
            // because idling the looper alone does not.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Skipping a view that is not shown also skips its whole subtree, so only text visible on
     * screen is printed, in depth-first child order.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
