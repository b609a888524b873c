/*
 * Stores lock sessions in a SQLite table and keeps one AlarmManager alarm per session in step with
 * each row. Each database method initializes the ScheduleDbManager singleton with a new
 * ScheduleDbHelper, opens the database, runs its query or write, and closes it again before any
 * alarm work. Writes then call setAlarm, which asks getTimeFromNow for the delay until the next
 * selected weekday at the session's time of day and arms a broadcast to StartServiceReceiver. Day
 * arrays hold seven flags, Monday first, and durations are in milliseconds.
 */
package peldetro.app.blocker.advance.appblocker.NewSchedule;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import peldetro.app.blocker.advance.appblocker.LockScheduler.LockSession;
import peldetro.app.blocker.advance.appblocker.LockScheduler.OnListLoadedListener;
import peldetro.app.blocker.advance.appblocker.LockService.StartServiceReceiver;
import peldetro.app.blocker.advance.appblocker.ScheduleDbHelper;
import peldetro.app.blocker.advance.appblocker.ScheduleDbManager;

@SuppressLint({"ResourceType,NewApi", "AppCompatCustomView"})
public class NewScheduleInteractorImpl implements NewScheduleInteractor {

    Context context;
    AlarmManager alarmManager;

    public NewScheduleInteractorImpl(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void saveLockSession(String name, boolean repeating, boolean[] days, Date startTime, int
            duration) {
        ScheduleDbManager.initializeInstance(new ScheduleDbHelper(context));

        SQLiteDatabase db = ScheduleDbManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put(ScheduleDbHelper.COLUMN_NAME, name);
        values.put(ScheduleDbHelper.COLUMN_REPEATING, repeating);
        for (int i = 0; i < 7; i++)
            values.put(ScheduleDbHelper.COLUMNS_DAYS[i], days[i]);
        values.put(ScheduleDbHelper.COLUMN_STARTTIME, startTime.getTime());
        values.put(ScheduleDbHelper.COLUMN_DURATION, duration);

        // The row id returned by insert becomes both the alarm's request code and its intent data,
        // so later updates and removals find the same PendingIntent by id.
        int id = (int) db.insert(ScheduleDbHelper.TABLE_NAME, null, values);

        ScheduleDbManager.getInstance().closeDatabase();

        setAlarm(id, days, startTime, duration);
    }

    public void updateLockSession(int id, String name, boolean repeating, boolean[] days, Date startTime, int
            duration) {
        ScheduleDbManager.initializeInstance(new ScheduleDbHelper(context));

        SQLiteDatabase db = ScheduleDbManager.getInstance().openDatabase();

        ContentValues values = new ContentValues();
        values.put(ScheduleDbHelper.COLUMN_NAME, name);
        values.put(ScheduleDbHelper.COLUMN_REPEATING, repeating);
        for (int i = 0; i < 7; i++)
            values.put(ScheduleDbHelper.COLUMNS_DAYS[i], days[i]);
        values.put(ScheduleDbHelper.COLUMN_STARTTIME, startTime.getTime());
        values.put(ScheduleDbHelper.COLUMN_DURATION, duration);

        // Rows are matched on the _id column; every field is rewritten, and the alarm is then
        // re-armed, with FLAG_CANCEL_CURRENT replacing the earlier PendingIntent for this id.
        db.update(ScheduleDbHelper.TABLE_NAME, values, "_id = " + id, null);

        ScheduleDbManager.getInstance().closeDatabase();

        setAlarm(id, days, startTime, duration);
    }

    @Override
    public void deleteSessionWithId(int id) {
        ScheduleDbManager.initializeInstance(new ScheduleDbHelper(context));
        SQLiteDatabase db = ScheduleDbManager.getInstance().openDatabase();

        db.delete(ScheduleDbHelper.TABLE_NAME, "_id = " + id, null);

        ScheduleDbManager.getInstance().closeDatabase();

        // Cancelling after the delete stops an alarm that is still scheduled for a session that no
        // longer exists.
        removeAlarm(id);
    }

    // Re-reads the row and arms its next occurrence; if no row has this id, getSessionWithId
    // returns all days unset, so getTimeFromNow finds no next day and no alarm is armed.
    public void renewAlarm(int id) {
        LockSession session = getSessionWithId(id);

        setAlarm(id, session.getDays(), new Date(session.getStartTime()), session.getDuration());
    }

    // Re-arms every stored row from the current time, one alarm per session, using each row's own
    // id.
    public void renewAllAlarms() {
        List<LockSession> sessionList = getAllSessions();
        for (LockSession session : sessionList)
            setAlarm(session.getId(), session.getDays(), new Date(session.getStartTime()), session.getDuration());
    }

    // Reads every row synchronously and hands the list to the listener on the calling thread after
    // the database is closed; an empty table yields an empty list.
    @Override
    public void loadLockSessionsList(OnListLoadedListener listener) {
        ScheduleDbManager.initializeInstance(new ScheduleDbHelper(context));
        SQLiteDatabase db = ScheduleDbManager.getInstance().openDatabase();
        List<LockSession> returnList = new ArrayList<>();

        Cursor cursor = db.query(
                ScheduleDbHelper.TABLE_NAME,
                ScheduleDbHelper.COLUMNS,
                null,
                null,
                null,
                null,
                null
        );

        while (cursor.moveToNext()) {
            String name;
            boolean isRepeating;
            int id;
            long startTime;
            int duration;

            // Columns are read by position: 0 id, 1 name, 2 the repeating flag as an integer, 3 to
            // 9 the day flags, 10 the start in epoch milliseconds, 11 the duration in
            // milliseconds.
            id = cursor.getInt(0);
            name = cursor.getString(1);
            isRepeating = cursor.getInt(2) != 0;
            boolean[] days = new boolean[7];
            // Day columns start at index 3, Monday first
            for (int i = 0; i < 7; i++)
                days[i] = cursor.getInt(i + 3) != 0;
            startTime = cursor.getLong(10);
            duration = cursor.getInt(11);
            returnList.add(new LockSession(id,
                    name,
                    isRepeating,
                    days,
                    startTime,
                    duration));
        }

        cursor.close();

        ScheduleDbManager.getInstance().closeDatabase();

        listener.onListLoaded(returnList);
    }

    // Taken from the default locale's Calendar; the presenter uses it to rotate day labels and day
    // flags for display.
    public boolean isWeekStartingOnSunday() {
        return Calendar.getInstance().getFirstDayOfWeek() == Calendar.SUNDAY;
    }

    // Index of today in a Monday-first week
    public int getDayOfWeek() {
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            case Calendar.SUNDAY:
                return 6;
            default:
                return -1;
        }
    }

    public LockSession getSessionWithId(int id) {
        ScheduleDbManager.initializeInstance(new ScheduleDbHelper(context));
        SQLiteDatabase db = ScheduleDbManager.getInstance().openDatabase();

        Cursor cursor = db.query(
                ScheduleDbHelper.TABLE_NAME,
                ScheduleDbHelper.COLUMNS,
                "_id = " + id,
                null,
                null,
                null,
                null
        );

        // These defaults are returned when no row matches: id -1, empty name, no days, start 0 and
        // duration 0, so the method never returns null.
        int sessionId = -1;
        String name = "";
        boolean isRepeating = false;
        boolean[] days = new boolean[7];
        long startTime = 0;
        int duration = 0;

        if (cursor.moveToNext()) {
            sessionId = cursor.getInt(0);
            name = cursor.getString(1);
            isRepeating = cursor.getInt(2) != 0;
            for (int i = 0; i < 7; i++)
                days[i] = cursor.getInt(i + 3) != 0;
            startTime = cursor.getLong(10);
            duration = cursor.getInt(11);
        }

        cursor.close();

        ScheduleDbManager.getInstance().closeDatabase();

        return new LockSession(sessionId,
                name,
                isRepeating,
                days,
                startTime,
                duration);
    }

    // Uses the same positional reading as loadLockSessionsList but returns the list directly for
    // renewAllAlarms.
    private List<LockSession> getAllSessions() {
        ScheduleDbManager.initializeInstance(new ScheduleDbHelper(context));
        SQLiteDatabase db = ScheduleDbManager.getInstance().openDatabase();

        Cursor cursor = db.query(
                ScheduleDbHelper.TABLE_NAME,
                ScheduleDbHelper.COLUMNS,
                null,
                null,
                null,
                null,
                null
        );

        String name;
        boolean isRepeating;
        int id;
        long startTime;
        int duration;
        List<LockSession> returnList = new ArrayList<>();

        while (cursor.moveToNext()) {

            id = cursor.getInt(0);
            name = cursor.getString(1);
            isRepeating = cursor.getInt(2) != 0;
            boolean[] daysOfWeek = new boolean[7];
            for (int i = 0; i < 7; i++)
                daysOfWeek[i] = cursor.getInt(i + 3) != 0;
            startTime = cursor.getLong(10);
            duration = cursor.getInt(11);

            returnList.add(new LockSession(id,
                    name,
                    isRepeating,
                    daysOfWeek,
                    startTime,
                    duration));
        }

        cursor.close();

        ScheduleDbManager.getInstance().closeDatabase();

        return returnList;
    }

    // The intent has the same target class and data URI, and the request code is the id;
    // PendingIntent matching ignores extras, so this finds the alarm armed by setAlarm.
    private void removeAlarm(int id) {
        Intent intent = new Intent(context, StartServiceReceiver.class);
        intent.setData(Uri.parse(String.valueOf(id)));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        alarmManager.cancel(pendingIntent);
    }

    private void setAlarm(int id, boolean[] days, Date startTime, int duration) {
        Intent intent = new Intent(context, StartServiceReceiver.class);
        intent.setData(Uri.parse(String.valueOf(id)));
        // Duration arrives in milliseconds, and the receiver gets whole minutes: 5400000 ms
        // becomes 90.
        intent.putExtra("lockLength", duration / 1000 / 60);
        intent.putExtra("isAlarm", true);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for this id, so the new extras take
        // effect.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        // The delay is worked out from wall-clock time but added to SystemClock.elapsedRealtime
        // under ELAPSED_REALTIME_WAKEUP, so changing the device clock later does not move an armed
        // alarm.
        int deltaTime = getTimeFromNow(days, startTime);
        // With no day selected there is no next start, so no alarm is set.
        if (deltaTime < 0)
            return;
        // setExact is used above KitKat (API 19), and set otherwise.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                    deltaTime, pendingIntent);
        else
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() +
                    deltaTime, pendingIntent);
    }

    // Milliseconds until the start time on the next selected day, or -1 if no day is selected
    private int getTimeFromNow(boolean[] days, Date startTime) {
        // nowCalendar is the current instant; startTimeCalendar keeps the session's time of day
        // but is moved onto today's date below.
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(new Date());

        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTime(startTime);

        // Only year, month and day are replaced, so the stored hour, minute and seconds stay.
        startTimeCalendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH),
                nowCalendar.get(Calendar.DAY_OF_MONTH));

        // dayCounter walks forward from today's Monday-first index and is wrapped with % 7
        // whenever days is indexed.
        int dayCounter = getDayOfWeek();
        Log.d("Today is", "" + dayCounter);
        int daysUntilOperate = 0;

        // A start time of day that is not later than now, at minute precision, belongs to
        // tomorrow, so both the day index and the calendar move forward one day.
        if (isTimeBeforeNow(startTime)) {
            dayCounter++;
            startTimeCalendar.add(Calendar.DATE, 1);
        }

        // Each unselected day adds one day of delay; with no day selected, the loop gives up after
        // nine steps and returns -1.
        while (!days[dayCounter % 7]) {
            daysUntilOperate++;
            dayCounter++;
            if (daysUntilOperate > 8)
                return -1;
        }

        // Example: today is Wednesday (index 2) at 10:00, the start is 09:00 and only Friday is
        // set. The time has passed, so the calendar moves to Thursday 09:00 and dayCounter to 3.
        // Thursday is unset, so one day is added: 86400000 + 82800000 = 169200000 ms, which is 47
        // hours.
        return (daysUntilOperate * 24 * 60 * 60 * 1000) + (int) (startTimeCalendar.getTimeInMillis()
                - nowCalendar.getTimeInMillis());
    }

    // Compares zero-padded 24-hour HH:mm strings, whose text order matches time order; dates and
    // seconds are ignored, and a start in the current minute counts as already passed.
    private boolean isTimeBeforeNow(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("HH:mm");

        return f.format(date).compareTo(f.format(new Date())) <= 0;
    }
}
