/*
 * Checks the lock service end to end. setUp marks the first run as done, blocks a single game
 * package and reports that game as the app in the foreground through usage stats. Each test starts
 * a lock either from the main screen's time dialog or from a widget tap, then hands the captured
 * service intent to run(). Afterwards it moves the main looper clock forward to check the
 * remaining-time text, the foreground notification, the launches of the home screen, the toasts
 * and the preferences the service writes.
 */
package peldetro.app.blocker.advance.appblocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import peldetro.app.blocker.advance.ProcessStatics;
import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.LockService.LockService;
import peldetro.app.blocker.advance.appblocker.Main.MainViewImpl;
import peldetro.app.blocker.advance.appblocker.Widget.WidgetProvider;

/** The lock, started from the main screen or the widget, with usage stats reporting the foreground app. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Incremented on every foreground() call, so the package added last always has the highest
     * last-used time of all the usage entries.
     */
    private long lastUsed;

    @Before
    public void setUp() throws Exception {
        // Clears static state kept from earlier tests so each test starts from a fresh process.
        ProcessStatics.reset();
        prefs.edit().putBoolean("isFirstTime", false)
                .putStringSet("blockedPackages", Collections.singleton("com.example.game")).apply();
        foreground("com.example.game");
    }

    private void foreground(String packageName) {
        // The entry spans 0 to Long.MAX_VALUE, so it falls inside any time range a usage query
        // asks for.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(++lastUsed).build());
    }

    private static void idle(int seconds) {
        // idle(0) runs only the tasks that are already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private LockService run(Intent started) {
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());
        // create() followed by startCommand(flags 0, startId 1) mirrors a normal start. Idling
        // afterwards runs the work the service posted on start.
        LockService service = Robolectric.buildService(LockService.class, started).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void mainScreenLockRunsUntilTimeIsUp() {
        MainViewImpl main = Robolectric.buildActivity(MainViewImpl.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) picker.findViewById(R.id.timeSeekBar)).setProgress(Utils.fromMinutesToProgress(90));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The second positive button confirms the lock in the dialog that follows the time picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // Discards the activities launched so far, so the check on the home intent below only sees
        // what the service itself launched.
        shadowOf(app).clearNextStartedActivities();

        LockService service = run(shadowOf(app).getNextStartedService());
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(locked.isShowing());
        assertEquals("1 hour and 30 minutes", shadowOf(locked).getMessage().toString());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("1 hour and 30 minutes left", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The blocked game is in the foreground, so the service sends the user to the home screen
        // and shows a single toast.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(1, ShadowToast.shownToastCount());

        // Blanked so that the later check can show the service writes it again while the lock is
        // running.
        prefs.edit().putString("lockLastTime", "").apply();
        // The notes app is not blocked, so after 3 s no home launch and no second toast are
        // expected.
        foreground("com.example.notes");
        idle(3);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNotEquals("", prefs.getString("lockLastTime", ""));

        // 30 minutes into the 90-minute lock, the dialog shows 1 hour left. After another hour (90
        // min 3 s in total) the service has stopped itself.
        idle(30 * 60);
        assertEquals("1 hour", shadowOf(locked).getMessage().toString());
        idle(60 * 60);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The default value is null, so reading an empty string proves the service wrote it empty
        // on stop. Likewise the default of true for isLockedDown proves it was written false.
        assertEquals("", prefs.getString("lockLastTime", null));
        assertFalse(prefs.getBoolean("isLockedDown", true));
        assertFalse(locked.isShowing());
    }

    @Test
    public void widgetTapLocksAndReEnablesTheWidgetWithTheLengthSavedMeanwhile() {
        // A lock length of 1 minute is what lets the test end the lock after 33 + 28 = 61 seconds.
        prefs.edit().putInt("lockLength", 1).apply();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View button = widgets.getViewFor(widgets.createWidget(WidgetProvider.class, R.layout.widget_layout))
                .findViewById(R.id.mainButton);
        // The background is told apart by the drawable resource it was created from: enabled
        // before the tap, disabled while the lock runs.
        assertEquals(R.drawable.widget_background_enabled, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        idle(0);
        assertEquals(R.drawable.widget_background_disabled, shadowOf(button.getBackground()).getCreatedFromResId());
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started.getBooleanExtra("isWidget", false));

        LockService service = run(started);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        idle(33);
        // 33 s into a 1-minute lock, 27 s remain, and the notification shows these as less than a
        // minute.
        assertEquals("Less than a minute left", shadowOf(service).getLastForegroundNotification()
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        prefs.edit().putInt("lockLength", 2).apply(); // chosen on the main screen during the lock
        // After 61 s in total the 1-minute lock has ended, so the service stops and the widget is
        // enabled again.
        idle(28);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(R.drawable.widget_background_enabled, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        idle(0);
        // The second tap must leave the value of 2, set during the lock, in place rather than the
        // length the widget started with.
        assertEquals(2, prefs.getInt("lockLength", 0));
    }

    @Test
    public void googleAppIsNeverClosedEvenWhenBlocked() {
        prefs.edit().putStringSet("blockedPackages", Collections.singleton("com.google.android.googlequicksearchbox")).apply();
        foreground("com.google.android.googlequicksearchbox");
        // Started directly with a plain intent, without the main screen or the widget, because
        // only the service's reaction to the foreground app is under test.
        run(new Intent(app, LockService.class));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
