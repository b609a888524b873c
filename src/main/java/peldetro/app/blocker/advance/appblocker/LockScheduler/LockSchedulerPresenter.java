/*
 * What the schedule list needs from its presenter: a reload on resume, a pro check, and
 * locale-aware formatting of dates, times and days.
 */
package peldetro.app.blocker.advance.appblocker.LockScheduler;

public interface LockSchedulerPresenter {

    boolean isUserPro();

    void onViewResume();

    String formatDate(long date);

    String formatStartTime(long dateLong);

    String formatEndTime(long startTime, int duration);

    String formatDays(boolean recurring, boolean[] days);
}
