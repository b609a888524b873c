/*
 * Robolectric tests of the launch path. The splash asks the per-test ad service, fills the ad ids
 * and, after at least five seconds, opens the ad screen or home. Which one opens depends on the
 * service's answer, or on the service being unreachable. Further tests check that each home entry
 * opens its screen and that the help screen names each feature.
 */
package peldetro.app.blocker.advance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adservice.AdServiceStandIn;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import nl.dionsegijn.konfetti.KonfettiView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import peldetro.app.blocker.advance.ads.Ads_FirstActivity;
import peldetro.app.blocker.advance.ads.Peldetro_Const;
import peldetro.app.blocker.advance.appblocker.Main.MainViewImpl;
import peldetro.app.blocker.advance.screenblock.LockActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashAndHomeTest {
    private static final String PKG = "peldetro.app.blocker.advance";
    /**
     * Same order as the screen classes in eachHomeEntryOpensItsScreen.
     */
    private static final int[] ENTRIES = {R.id.homeAppBlocker, R.id.homeScreenBlock, R.id.homeHideApps,
            R.id.homeAppGrid, R.id.homeHowToUse};
    private final AdServiceStandIn service = new AdServiceStandIn();

    @Before
    public void setUp() throws Exception {
        // Clears process singletons left from an earlier test before this one builds screens.
        ProcessStatics.reset();
        // The splash talks to the address this service returns, and the ids are emptied so each
        // test sees the splash fill them.
        Peldetro_Const.HOST_URL = service.start();
        Peldetro_Const.AD_SCREEN_VISIBLE = Peldetro_Const.FB_NATIVE_PUB_ID_1 = Peldetro_Const.START_APP_ID = "";
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void splashSetsAdIdsCountsFirstLaunchOnlyAndOpensHomeAfterDelay() throws Exception {
        // A NO answer for this package sends the splash to home; YES sends it to the ad screen.
        service.put(PKG, "NO");
        Activity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progress).getVisibility());
        KonfettiView konfetti = splash.findViewById(R.id.konfettiView);
        // Tapping the confetti view should set it running.
        konfetti.performClick();
        assertTrue(konfetti.isActive());

        Intent next = next(splash);
        assertTrue(splash.isFinishing());
        assertEquals("f_native_ad_id1:" + PKG, Peldetro_Const.FB_NATIVE_PUB_ID_1);
        assertEquals("start_app_id:" + PKG, Peldetro_Const.START_APP_ID);
        // The download is counted on the first launch only; the second launch leaves the count at
        // 1.
        assertEquals(1, service.downloadCount(PKG));
        next(launch());
        assertEquals(1, service.downloadCount(PKG));

        Activity home = open(next);
        assertTrue(home instanceof HomeActivity);
        for (int id : ENTRIES) {
            TextView entry = home.findViewById(id);
            // Each home entry must be visible and have text.
            assertTrue(entry.isShown() && entry.getText().length() > 0);
        }
    }

    @Test
    public void adScreenOpensWhenServiceAsksAndLeadsOnToHome() throws Exception {
        service.put(PKG, "YES");
        Activity ads = open(next(launch()));
        assertTrue(ads instanceof Ads_FirstActivity);
        ads.findViewById(R.id.continueButton).performClick();
        assertTrue(open(shadowOf(ads).getNextStartedActivity()) instanceof HomeActivity);
    }

    @Test
    public void homeOpensAfterDelayWhenServiceIsUnreachable() throws Exception {
        // Opening and closing a socket on a free loopback port gives an address nobody listens on,
        // so the splash's request fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Peldetro_Const.HOST_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        // Even with the request failing, the splash still opens home.
        assertTrue(open(next(launch())) instanceof HomeActivity);
    }

    @Test
    public void eachHomeEntryOpensItsScreen() throws Exception {
        Class<?>[] screens = {MainViewImpl.class, LockActivity.class, ManageApps.class, AllApps.class, HowToUse.class};
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (int i = 0; i < ENTRIES.length; i++) {
            home.findViewById(ENTRIES[i]).performClick();
            Activity screen = open(shadowOf(home).getNextStartedActivity());
            assertEquals(screens[i], screen.getClass());
        }
    }

    @Test
    public void helpScreenShowsHowEachFeatureIsUsed() {
        Activity help = Robolectric.buildActivity(HowToUse.class).setup().get();
        // The content view's first child is a scroll container whose first child is the help text.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        TextView text = (TextView) scroll.getChildAt(0);
        String shown = text.getText().toString();
        for (String feature : new String[] {"App blocker", "Screen block", "Hide apps", "App grid"}) {
            assertTrue(feature, text.isShown() && shown.contains(feature));
        }
    }

    private static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Launching through the launcher intent lets the manifest decide which activity starts
        // first.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static Activity open(Intent intent) throws Exception {
        // Builds whatever activity class the intent names, with the intent attached, and runs it
        // to resumed.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /** Lets the splash's request and delay pass; checks that at least the delay went by. */
    private static Intent next(Activity splash) throws Exception {
        long start = SystemClock.uptimeMillis();
        // Each of up to 300 rounds sleeps 20 ms of real time for the network reply and idles 100
        // ms of looper time, so the 5000 ms check can pass after about 50 rounds.
        for (int i = 0; i < 300; i++) {
            Intent intent = shadowOf(splash).getNextStartedActivity();
            if (intent != null) {
                assertTrue(SystemClock.uptimeMillis() - start >= 5000);
                return intent;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // If no screen starts after 300 rounds, the test fails.
        throw new AssertionError("no screen started");
    }
}
