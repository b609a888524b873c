/*
 * Drives the lock flow through LockActivity and OverlayService under Robolectric. The seek bar and
 * Start button produce the service intent, and the test runs that intent through create and
 * startCommand itself. The shadow window manager then shows the full-screen timer overlay and the
 * InterceptViewGroup strip windows the service adds. Because the Choreographer is paused, the
 * tests advance the main looper in 20 ms steps. That lets them observe the fade-in, the countdown,
 * the end handling, usage-stats dialer detection, the call and ad buttons, repeated starts and the
 * missing overlay permission path. setUp grants the overlay permission and registers a dialer
 * activity with both DIAL and launcher filters, and the call button test depends on that.
 */
package peldetro.app.blocker.advance.screenblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.ads.Ads_FirstActivity;
import peldetro.app.blocker.advance.screenblock.Layouts.InterceptViewGroup;

@RunWith(RobolectricTestRunner.class)
public class ScreenBlockTest {
    private static final String DIALER = "com.example.dialer";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LockActivity> lock;

    @Before
    public void setUp() {
        // Granted so that Start goes straight to the service; the permission test turns it off
        // again before building its activity.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowChoreographer.setPaused(true); // the clock moves only when the test idles
        ComponentName dialer = new ComponentName(DIALER, DIALER + ".Dial");
        // The dialer gets an ACTION_DIAL filter plus a MAIN/LAUNCHER filter, so it is both found
        // as the dialer and launchable; the call button test later drops the launcher filter to
        // reach the ACTION_DIAL fallback.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, new IntentFilter(Intent.ACTION_DIAL));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, launcher);
    }

    /** The user picks 2 minutes on LockActivity, taps Start; the system runs the service it starts. */
    private ServiceController<OverlayService> startTwoMinutes() {
        // Seek bar progress 1 is the 2-minute choice, which matches the 120000 ms end time checked
        // in the first test.
        lock = Robolectric.buildActivity(LockActivity.class).setup();
        ((SeekBar) lock.get().findViewById(R.id.timeSeekBar)).setProgress(1);
        lock.get().findViewById(R.id.startButton).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OverlayService.class.getName(), started.getComponent().getClassName());
        // Calls create and then onStartCommand with startId 1, as the system would; the
        // repeat-start test later sends startId 2 to the same service.
        return Robolectric.buildService(OverlayService.class, started).create().startCommand(0, 1);
    }

    /**
     * These are the windows currently added through the WindowManager; views the service removes
     * disappear from this list.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * The main overlay is the only window that holds the timer label, so null means the overlay
     * has been removed.
     */
    private View overlay() {
        for (View v : windows()) if (v.findViewById(R.id.timerLabel) != null) return v;
        return null;
    }

    /**
     * Counts the strip windows separately from the overlay, so the tests can check that exactly
     * one strip exists and that it is removed.
     */
    private int strips() {
        int n = 0;
        for (View v : windows()) if (v instanceof InterceptViewGroup) n++;
        return n;
    }

    /** Lets time pass in frame-sized steps, so animations see each frame. */
    private static void idle(long ms) {
        // The time is rounded up to whole 20 ms steps; for example idle(30) idles for 40 ms.
        for (long t = 0; t < ms; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private String label() {
        return ((TextView) overlay().findViewById(R.id.timerLabel)).getText().toString();
    }

    @Test
    public void startCoversScreenAndCountsDown() {
        OverlayService service = startTwoMinutes().get();
        View overlay = overlay();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
        assertEquals(1, strips());
        // The overlay starts fully transparent, and after one idle second it is opaque, so it
        // fades in.
        assertEquals(0f, overlay.getAlpha(), 0f);
        // A second may tick between the start and this read, so both 0:02:00 and 0:01:5x are
        // accepted.
        assertTrue(label(), label().matches("0:0(2:00|1:5\\d)"));
        long end = Data.newInstance(app).getEndMilliseconds(); // app code reads the real clock
        // The end should be 120000 ms after the real time now; the 10 s margin covers real time
        // passing while the test runs.
        assertTrue(Math.abs(end - 120_000 - System.currentTimeMillis()) < 10_000);
        // The end label uses the device's time format for the saved end time.
        assertEquals(app.getString(R.string.end_text, android.text.format.DateFormat.getTimeFormat(app).format(new Date(end))),
                ((TextView) overlay.findViewById(R.id.endLabel)).getText().toString());

        idle(1000);
        assertEquals(1f, overlay.getAlpha(), 0f);
        // After 31 s of idling, 120 - 31 = 89 s remain, which shows as 0:01:29; the pattern
        // accepts 0:01:10 to 0:01:39.
        idle(30_000);
        assertTrue(label(), label().matches("0:01:[123]\\d"));
        // 89 of 120 seconds is about 74 percent, so the bar shows the remaining share, and 70 to
        // 80 percent is accepted.
        int progress = ((ProgressBar) overlay.findViewById(R.id.progress)).getProgress();
        assertTrue("progress " + progress, progress > 70 && progress < 80);

        // The foreground notification carries the NOTIFICATION_TITLE string as its content text,
        // and tapping it opens LockActivity.
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.NOTIFICATION_TITLE), shadowOf(n).getContentText());
        assertEquals(LockActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dialerInForegroundShrinksOverlayAndAnotherAppRestoresIt() {
        startTwoMinutes();
        // Pausing and stopping LockActivity leaves the usage stats below as the only thing that
        // can decide which app is in front.
        lock.pause().stop();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis(); // the usage stats helper reads the real clock
        // The dialer is marked as used now, and within 2 idle seconds the overlay shrinks to 0 by
        // 0 so the dialer can be used.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName(DIALER).setFirstTimeStamp(now - 600_000).setLastTimeStamp(now + 600_000).setLastTimeUsed(now).build());
        idle(2000);
        assertEquals(0, overlay().getLayoutParams().width);
        assertEquals(0, overlay().getLayoutParams().height);

        // Another package used 2 s later becomes the most recent app, and within one more idle
        // second the overlay is full screen again.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.other").setFirstTimeStamp(now - 600_000).setLastTimeStamp(now + 600_000)
                .setLastTimeUsed(now + 2000).build());
        idle(1000);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay().getLayoutParams().width);
    }

    @Test
    public void callButtonStartsDialerOrDialsWhenItHasNoLauncherEntry() {
        startTwoMinutes();
        // While the dialer has a launcher entry, the call button starts an activity in the
        // dialer's package.
        overlay().findViewById(R.id.callButton).performClick();
        assertEquals(DIALER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        ComponentName dialer = new ComponentName(DIALER, DIALER + ".Dial");
        // This leaves only the DIAL filter, so the dialer has no launcher entry and the button
        // must send ACTION_DIAL instead.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, new IntentFilter(Intent.ACTION_DIAL));
        overlay().findViewById(R.id.callButton).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void adButtonOpensAdScreen() {
        startTwoMinutes();
        // The button with id whiteListButton opens the ad screen, Ads_FirstActivity.
        overlay().findViewById(R.id.whiteListButton).performClick();
        assertEquals(Ads_FirstActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void endShowsFinishedPlaysSoundOpensLockScreenAndRemovesOverlay() {
        // Every media source gets a duration of 100 ms and no preparation delay, so the end sound
        // can finish inside the idle time.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each player that is created, so the test can check that exactly one sound was
        // made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ServiceController<OverlayService> controller = startTwoMinutes();
        TextView timerLabel = overlay().findViewById(R.id.timerLabel);
        // 122 s covers the 120 s countdown plus 2 s for the end steps to run.
        idle(122_000);
        assertEquals(app.getString(R.string.LABEL_FINISHED), timerLabel.getText().toString());
        assertEquals(1, players.size());
        // END is the state after release(), so the player was released after it played.
        assertEquals(State.END, players.get(0).getState());
        Intent lockScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), lockScreen.getComponent().getClassName());
        assertEquals("TIMER_ENDED", lockScreen.getAction());
        // The service stopped itself, but Robolectric does not destroy it on its own, so the test
        // destroys it and then checks that the overlay and strip windows are gone.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        controller.destroy();
        assertNull(overlay());
        assertEquals(0, strips());
    }

    @Test
    public void repeatStartOrStartWithoutTimerStopsWithoutSecondOverlay() {
        ServiceController<OverlayService> running = startTwoMinutes();
        idle(1000);
        // A second start with startId 2 while the timer runs makes the service stop itself and
        // adds neither a second strip nor a second overlay.
        running.startCommand(0, 2);
        assertTrue(shadowOf(running.get()).isStoppedBySelf());
        assertEquals(1, strips());
        assertNotNull(overlay());
        assertFalse(Data.newInstance(app).timerReadyToStart());

        running.destroy();
        // Built with no intent after the old service is destroyed, the new service stops itself at
        // once and shows no overlay.
        OverlayService fresh = Robolectric.buildService(OverlayService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(fresh).isStoppedBySelf());
        assertNull(overlay());
        idle(122_000); // the stopped countdown no longer ends
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutOverlayPermissionStartOpensOverlayActivityWhichOpensSetting() {
        // With the permission denied, Start starts no service and opens OverlayActivity to explain
        // the permission instead.
        ShadowSettings.setCanDrawOverlays(false);
        LockActivity activity = Robolectric.buildActivity(LockActivity.class).setup().get();
        activity.findViewById(R.id.startButton).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OverlayActivity.class.getName(), next.getComponent().getClassName());

        OverlayActivity explain = Robolectric.buildActivity(OverlayActivity.class, next).setup().get();
        explain.findViewById(R.id.openSettingsButton).performClick();
        Intent setting = shadowOf(explain).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.getAction());
        // The settings intent points at this app through a "package:" data URI, so the settings
        // page opens for this app.
        assertEquals("package:" + app.getPackageName(), setting.getDataString());
    }
}
