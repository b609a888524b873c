/*
 * Covers lock schedules across the main screen's schedule section, the editor, the alarms set for
 * each session and the boot broadcast that restores them. setUp pins the locale to US and the time
 * zone to UTC so formatted days, times and alarm waits are predictable. It also chooses section 1
 * so the main screen opens on schedules, and marks the user as pro so the FAB opens the editor.
 * Helpers open the editor from the intent the main screen launched, fill in and save a
 * Monday/Wednesday/Friday session, and resume the main screen to reload the list. Alarms are read
 * back through ShadowAlarmManager, with each one identified by the session id in its intent data.
 */
package peldetro.app.blocker.advance.appblocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;


import com.android.vending.billing.BillingStandIn;

import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import peldetro.app.blocker.advance.ProcessStatics;
import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.LockScheduler.LockSchedulerPresenterImpl;
import peldetro.app.blocker.advance.appblocker.LockService.LockService;
import peldetro.app.blocker.advance.appblocker.Main.MainViewImpl;
import peldetro.app.blocker.advance.appblocker.NewSchedule.NewScheduleInteractorImpl;
import peldetro.app.blocker.advance.appblocker.NewSchedule.NewScheduleViewImpl;

/** Lock schedules: the list in the app blocker's main screen, the editor, the lock alarm and boot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class ScheduleTest {
    /**
     * Row text as rows() builds it: name, days summary and time range, separated by " | ".
     */
    private static final String STUDY = "Study | Every Mon, Wed and Fri | From 9:00 AM till 10:30 AM";
    /**
     * The default zone and locale are saved here and restored in tearDown, because setUp changes
     * both for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private Application app;
    private ActivityController<MainViewImpl> main;

    @Before
    public void setUp() throws Exception {
        ProcessStatics.reset();
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before the main screen is built
        // below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("sectionSelected", 1).commit();
        BillingStandIn.setPurchased(IsUserProManager.SKU_PRO, true);
        main = Robolectric.buildActivity(MainViewImpl.class).setup();
        idle();
    }

    @After
    public void tearDown() {
        BillingStandIn.setPurchased(IsUserProManager.SKU_PRO, false);
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void noSessionShowsPlaceholder() {
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.noSessionLayout).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.scheduleList).getVisibility());
    }

    @Test
    public void newSchedulePreselectsToday() {
        // DAY_OF_WEEK counts Sunday as 1, so subtracting SUNDAY gives the 0-based index in the
        // editor's day row, which starts on Sunday in en_US.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        assertEquals(List.of(today), selectedDays(openNew()));
    }

    @Test
    public void recurringScheduleIsListedAndSetsExactAlarm() {
        save(openNew(), "Study");
        assertEquals(List.of(STUDY), rows());
        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // Starts from 09:00 UTC today and steps forward a day until the time is still ahead and
        // the day is Monday, Wednesday or Friday (ISO values 1, 3, 5). For example, on a Tuesday
        // at 10:00 the result is Wednesday at 09:00, a wait of 23 hours.
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC), next = now.truncatedTo(ChronoUnit.DAYS).withHour(9);
        while (!next.isAfter(now) || !List.of(1, 3, 5).contains(next.getDayOfWeek().getValue())) {
            next = next.plusDays(1);
        }
        assertWait(Duration.between(now, next).toMillis(), alarm);
    }

    @Test
    public void oneOffWithoutNameIsListedUnderItsDay() {
        // Saved without a name or any changes, so it is a one-off on today's preselected day.
        shadowOf(openNew()).clickMenuItem(R.id.action_save);
        back();
        // %tA gives the full weekday name, matching the day shown for a one-off session.
        String today = String.format(Locale.US, "%tA", Calendar.getInstance());
        // Removes the time range so that only the name and the day are compared.
        assertEquals(app.getString(R.string.new_schedule_no_name) + " | " + today, rows().get(0).replaceAll(" \\| From.*", ""));
    }

    @Test
    public void editShowsSessionSavesInPlaceAndDeletes() {
        save(openNew(), "Study");
        NewScheduleViewImpl editor = openEdit();
        assertEquals("Study", text(editor.findViewById(R.id.nameEditText)));
        assertTrue(((Switch) editor.findViewById(R.id.recurringSwitch)).isChecked());
        assertEquals(List.of(1, 3, 5), selectedDays(editor));
        assertEquals("9:00 AM", text(editor.findViewById(R.id.startTimeTextView)));
        assertEquals("1 hour and 30 minutes", text(editor.findViewById(R.id.durationTextView)));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.deleteButton).getVisibility());

        ((EditText) editor.findViewById(R.id.nameEditText)).setText("Exam");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        back();
        assertEquals(List.of(STUDY.replace("Study", "Exam")), rows());
        // Saving an edit keeps the session id, so there is still one alarm, with id 1, not a new
        // one.
        assertEquals(List.of("1"), alarmIds());

        editor = openEdit();
        editor.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        back();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.noSessionLayout).getVisibility());
        // Deleting the session also cancels its alarm.
        assertEquals(List.of(), alarmIds());
    }

    @Test
    public void firedAlarmStartsLockAndSetsNextAlarm() throws Exception {
        save(openNew(), "Study");
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        alarms().fireAlarm(alarm);
        idle();
        // The fired alarm stores the session's 90 minutes as the lock length before starting the
        // service.
        assertEquals(90, PreferenceManager.getDefaultSharedPreferences(app).getInt("lockLength", 0));
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Alarm 1 is pending again, as the next occurrence of the recurring session.
        assertEquals(List.of("1"), alarmIds());
    }

    @Test
    public void bootRenewsEveryAlarm() throws Exception {
        save(openNew(), "Study");
        // A second session, a one-off on today, gets id 2.
        shadowOf(openNew()).clickMenuItem(R.id.action_save);
        assertEquals(List.of("1", "2"), alarmIds());
        // a reboot drops every alarm
        alarms().getScheduledAlarms().forEach(alarm -> app.getSystemService(AlarmManager.class).cancel(alarm.operation));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(List.of("1", "2"), alarmIds());
    }

    @Test
    public void daySummaries() {
        // formatDays gets its day arrays Monday first, so indexes 5 and 6 are Saturday and Sunday.
        LockSchedulerPresenterImpl presenter = new LockSchedulerPresenterImpl(app, null);
        assertEquals("Every day", presenter.formatDays(true, days(0, 1, 2, 3, 4, 5, 6)));
        assertEquals("Every weekend", presenter.formatDays(true, days(5, 6)));
        assertEquals("Every weekday", presenter.formatDays(true, days(0, 1, 2, 3, 4)));
        assertEquals("Every Tuesday and Sunday", presenter.formatDays(true, days(1, 6)));
        // A one-off with Tuesday and Sunday selected is summarised by Tuesday alone.
        assertEquals("Tuesday", presenter.formatDays(false, days(1, 6)));
    }

    @Test
    public void startTimeAlreadyReachedWaitsForTheNextChosenDayAndNoDaySetsNoAlarm() {
        NewScheduleInteractorImpl interactor = new NewScheduleInteractorImpl(app);
        Calendar minute = Calendar.getInstance();
        // Only the seconds are cleared, so the start time is the current minute, which has already
        // been reached. Any leftover milliseconds fall inside assertWait's tolerance.
        minute.set(Calendar.SECOND, 0);
        interactor.saveLockSession("daily", true, days(0, 1, 2, 3, 4, 5, 6), minute.getTime(), 60_000);
        // Because today's start has passed, a daily session waits a full day. Selecting only
        // today's index makes the weekly session wait 7 days, and selecting no day sets no alarm
        // at all.
        assertWait(24 * 3_600_000L, alarms().getNextScheduledAlarm());
        interactor.saveLockSession("weekly", true, days(interactor.getDayOfWeek()), minute.getTime(), 60_000);
        assertWait(7 * 24 * 3_600_000L, alarms().getNextScheduledAlarm());
        interactor.saveLockSession("never", true, days(), minute.getTime(), 60_000);
        assertNull(alarms().peekNextScheduledAlarm());
    }

    private static boolean[] days(int... mondayFirst) {
        // Indexes are Monday first. A repeated index just sets the same day again, and one outside
        // 0..6 throws.
        boolean[] days = new boolean[7];
        for (int day : mondayFirst) {
            days[day] = true;
        }
        return days;
    }

    private static void assertWait(long expected, ScheduledAlarm alarm) {
        // Alarms are ELAPSED_REALTIME_WAKEUP, so the wait is measured against elapsedRealtime. The
        // tolerance of under 61 s covers the seconds lost to truncation and test run time; an
        // expected 86,400,000 ms accepts 86,339,001 to 86,460,999.
        long wait = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue(wait + " ms instead of " + expected, Math.abs(wait - expected) < 61_000);
    }

    private NewScheduleViewImpl openNew() {
        main.get().findViewById(R.id.fab).performClick();
        return started();
    }

    private NewScheduleViewImpl openEdit() {
        ((RecyclerView) main.get().findViewById(R.id.scheduleList)).getChildAt(0).findViewById(R.id.editImageButton).performClick();
        return started();
    }

    private NewScheduleViewImpl started() {
        // Building the editor from the launched intent passes its extras along, which is how
        // openEdit's editor receives the session to edit.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NewScheduleViewImpl.class.getName(), intent.getComponent().getClassName());
        NewScheduleViewImpl editor = Robolectric.buildActivity(NewScheduleViewImpl.class, intent).setup().get();
        idle();
        return editor;
    }

    /** Names the session, makes it recurring on Monday, Wednesday and Friday at 9:00 for 90 minutes, and saves it. */
    private void save(NewScheduleViewImpl editor, String name) {
        ((EditText) editor.findViewById(R.id.nameEditText)).setText(name);
        // The switch starts off for a new session, so a single click makes it recurring.
        editor.findViewById(R.id.recurringSwitch).performClick();
        ViewGroup days = editor.findViewById(R.id.daysLayout);
        for (int i = 0; i < 7; i++) {
            // Monday, Wednesday and Friday in the displayed order, which starts on Sunday in en_US
            if (days.getChildAt(i).isSelected() != (i == 1 || i == 3 || i == 5)) {
                days.getChildAt(i).performClick();
            }
        }
        editor.findViewById(R.id.startTimeTextView).performClick();
        TimePickerDialog timeDialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timeDialog.updateTime(9, 0);
        timeDialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        editor.findViewById(R.id.durationTextView).performClick();
        idle();
        AlertDialog durationDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) durationDialog.findViewById(R.id.timeSeekBar)).setProgress(Utils.fromMinutesToProgress(90));
        durationDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // A successful save finishes the editor.
        assertTrue(editor.isFinishing());
        back();
    }

    /** Back on the main screen, which reloads the list when it resumes. */
    private void back() {
        // Pausing and resuming the main screen makes it reload the list the way returning from the
        // editor would.
        main.pause().resume();
        idle();
    }

    private List<String> rows() {
        RecyclerView list = main.get().findViewById(R.id.scheduleList);
        assertEquals(View.VISIBLE, list.getVisibility());
        return IntStream.range(0, list.getChildCount()).mapToObj(list::getChildAt).map(row -> text(row.findViewById(R.id.nameTextView))
                + " | " + text(row.findViewById(R.id.timeTextView)) + " | " + text(row.findViewById(R.id.durationTextView)))
                .collect(Collectors.toList());
    }

    private static List<Integer> selectedDays(NewScheduleViewImpl editor) {
        ViewGroup days = editor.findViewById(R.id.daysLayout);
        return IntStream.range(0, 7).filter(i -> days.getChildAt(i).isSelected()).boxed().collect(Collectors.toList());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Session ids (data) of the pending alarms */
    private List<String> alarmIds() {
        // Each alarm's PendingIntent holds the session id as its data. Sorting gives a stable
        // order to compare.
        return alarms().getScheduledAlarms().stream().map(alarm -> shadowOf(alarm.operation).getSavedIntent().getDataString())
                .sorted().collect(Collectors.toList());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
