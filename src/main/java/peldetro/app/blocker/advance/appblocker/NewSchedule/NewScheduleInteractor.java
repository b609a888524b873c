/*
 * Contract for saving, updating, deleting and reading lock sessions and keeping their alarms
 * armed. It also reports the locale's first weekday and today's weekday index, so callers can map
 * day arrays for display.
 */
package peldetro.app.blocker.advance.appblocker.NewSchedule;

import java.util.Date;

import peldetro.app.blocker.advance.appblocker.LockScheduler.LockSession;
import peldetro.app.blocker.advance.appblocker.LockScheduler.OnListLoadedListener;

public interface NewScheduleInteractor {
    void saveLockSession(String name, boolean repeating, boolean[] days, Date startTime, int
            duration);

    void updateLockSession(int id, String name, boolean repeating, boolean[] days, Date startTime, int
            duration);

    void deleteSessionWithId(int id);

    void renewAlarm(int id);

    void renewAllAlarms();

    void loadLockSessionsList(OnListLoadedListener listener);

    boolean isWeekStartingOnSunday();

    int getDayOfWeek();

    LockSession getSessionWithId(int id);
}
