/*
 * Drives the schedule editor. It fills the view with defaults for a new session or with the stored
 * values of an existing one, formats and parses the date and time strings it shows, and passes
 * saves and deletes to a NewScheduleInteractorImpl. The id field picks the mode, with -1 meaning a
 * new session; setId loads the session and must run before onViewCreate for an edit, because that
 * branch reads session. Day flags are stored Monday first but shown in the locale's week order, so
 * they are rotated on the way in and back on the way out.
 */
package peldetro.app.blocker.advance.appblocker.NewSchedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.LockScheduler.LockSession;
import peldetro.app.blocker.advance.appblocker.Utils;

@SuppressLint({"ResourceType,NewApi", "AppCompatCustomView"})
public class NewSchedulePresenterImpl implements NewSchedulePresenter {

    private int id = -1;
    private Context context;
    private NewScheduleView view;
    private NewScheduleInteractor interactor;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private LockSession session;

    public NewSchedulePresenterImpl(Context c, NewScheduleView view) {
        context = c;
        this.view = view;
        this.interactor = new NewScheduleInteractorImpl(c);
        // These locale-aware formats also parse the shown strings back in getDate, getTime and
        // joinDayAndTime, so display and parsing must use the same formats.
        dateFormat = android.text.format.DateFormat.getLongDateFormat(c);
        timeFormat = android.text.format.DateFormat.getTimeFormat(c);
    }

    public void onViewCreate() {
        view.setDate(dateFormat.format(new Date()));
        view.setTime(timeFormat.format(new Date()));

        // Labels in storage order, Monday first.
        String[] dayLabels = new String[]{
                context.getString(R.string.day_initial_monday),
                context.getString(R.string.day_initial_tuesday),
                context.getString(R.string.day_initial_wednesday),
                context.getString(R.string.day_initial_thursday),
                context.getString(R.string.day_initial_friday),
                context.getString(R.string.day_initial_saturday),
                context.getString(R.string.day_initial_sunday)
        };

        // For a Sunday-first week the Sunday label moves to the front and the rest shift right by
        // one.
        if (interactor.isWeekStartingOnSunday())
            view.setDayLabels(new String[]{
                    dayLabels[6],
                    dayLabels[0],
                    dayLabels[1],
                    dayLabels[2],
                    dayLabels[3],
                    dayLabels[4],
                    dayLabels[5]
            });
        else
            view.setDayLabels(dayLabels);

        if (id == -1) {
            // selectDay takes the displayed order, so today moves one place on a Sunday-first week.
            view.selectDay((interactor.getDayOfWeek() + (interactor.isWeekStartingOnSunday() ? 1 : 0)) % 7);
            // A new session defaults to 60 minutes, passed both as text and as the control's
            // progress value.
            view.setDuration(Utils.formatMinutes(context, 60), Utils.fromMinutesToProgress(60));
        } else {
            view.setName(session.getName());
            view.setRepeating(session.isRecurring());
            boolean[] days = session.getDays();
            // Same rotation as the labels, done in place on the array from getDays: index 6 goes
            // to 0 and indexes 0 to 5 shift to 1 to 6. The loop runs downward so no flag is
            // overwritten before it moves.
            if (interactor.isWeekStartingOnSunday()) {
                boolean sunday = days[6];
                for (int i = 5; i >= 0; i--)
                    days[i + 1] = days[i];
                days[0] = sunday;
            }
            for (int i = 0; i < 7; i++)
                if (days[i]) view.selectDay(i);
            view.setDate(dateFormat.format(new Date(session.getStartTime())));
            view.setTime(timeFormat.format(new Date(session.getStartTime())));
            // Stored duration is in milliseconds; dividing by 60 and then by 1000 gives minutes,
            // so 5400000 becomes 90.
            view.setDuration(Utils.formatMinutes(context, session.getDuration() / 60 / 1000),
                    Utils.fromMinutesToProgress(session.getDuration() / 60 / 1000));
            view.showDeleteButton();
        }
    }

    public void onStartDateSet(int year, int month, int day) {
        // month is zero-based, as in Calendar.
        view.setDate(dateFormat.format(new GregorianCalendar(year, month, day).getTime()));
    }

    public void onStartTimeSet(int hourOfDay, int minute) {
        // Only the hour and minute matter, because only the time part is formatted.
        view.setTime(timeFormat.format(new GregorianCalendar(0, 0, 0, hourOfDay, minute)
                .getTime()));
    }

    public void saveNewSchedule(String name, boolean isRepeating, boolean[] days, String startDate,
                                String startTime, int duration) {
        // An empty name is replaced by a localized placeholder.
        if (name.isEmpty())
            name = context.getString(R.string.new_schedule_no_name);

        // Stored days are Monday-first
        if (Calendar.getInstance().getFirstDayOfWeek() == Calendar.SUNDAY) {
            // Undoes the display rotation in place in the caller's array: the Sunday flag at 0
            // moves to 6, and the others shift left by one.
            boolean sunday = days[0];
            for (int i = 0; i < 6; i++)
                days[i] = days[i + 1];
            days[6] = sunday;
        }

        // Combines the picked date with the picked hour and minute; seconds come out as zero.
        Date startDay = joinDayAndTime(startDate, startTime);

        // The id from setId decides between inserting a row and updating the existing one; both
        // paths also re-arm the alarm.
        if (id == -1)
            interactor.saveLockSession(name, isRepeating, days, startDay, duration);
        else
            interactor.updateLockSession(id, name, isRepeating, days, startDay, duration);
    }

    // Returns year, zero-based month and day of month, or an empty array when the string does not
    // parse.
    public int[] getDate(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(date));
            return new int[]{
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH),
            };
        } catch (ParseException e) {
            return new int[0];
        }
    }

    // Returns the 24-hour hour and the minute, or an empty array when the string does not parse.
    public int[] getTime(String time) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(timeFormat.parse(time));
            return new int[]{
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE)
            };
        } catch (ParseException e) {
            return new int[0];
        }
    }

    // Switches to edit mode and loads the stored session that onViewCreate will show.
    public void setId(int id) {
        this.id = id;
        session = interactor.getSessionWithId(id);
    }

    public void deleteSession() {
        // Uses the id from setId; without a setId call it passes -1.
        interactor.deleteSessionWithId(id);
    }

    // Parses both strings with the same formats used to show them, and returns null if either one
    // fails.
    private Date joinDayAndTime(String date, String time) {
        try {
            Date parsedDate = dateFormat.parse(date);
            Date parsedTime = timeFormat.parse(time);
            Calendar startDate = Calendar.getInstance();
            Calendar startTime = Calendar.getInstance();
            startDate.setTime(parsedDate);
            startTime.setTime(parsedTime);
            return new GregorianCalendar(startDate.get(Calendar.YEAR),
                    startDate.get(Calendar.MONTH),
                    startDate.get(Calendar.DAY_OF_MONTH),
                    startTime.get(Calendar.HOUR_OF_DAY),
                    startTime.get(Calendar.MINUTE))
                    .getTime();
        } catch (ParseException e) {
            Log.e("Parsing dates", "We screwed up");
        }
        return null;
    }
}
