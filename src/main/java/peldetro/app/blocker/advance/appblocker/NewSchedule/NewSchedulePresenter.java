/*
 * Contract the schedule editor calls into: set up the view, react to a picked date and time, parse
 * shown strings back into numbers, save and delete.
 */
package peldetro.app.blocker.advance.appblocker.NewSchedule;

public interface NewSchedulePresenter {
    void onViewCreate();

    void onStartDateSet(int year, int month, int day);

    void onStartTimeSet(int hour, int minute);

    void saveNewSchedule(String name, boolean isRepeating, boolean[] days, String startDay,
                         String startTime, int duration);

    int[] getDate(String date);

    int[] getTime(String time);

    void setId(int id);

    void deleteSession();
}
