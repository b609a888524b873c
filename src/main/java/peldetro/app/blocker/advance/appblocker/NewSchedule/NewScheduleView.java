package peldetro.app.blocker.advance.appblocker.NewSchedule;

public interface NewScheduleView {
    void setDayLabels(String[] dayLabels);

    void setName(String name);

    void setDate(String date);

    void setTime(String time);

    /**
     * duration is formatted text, and progress is the value from Utils.fromMinutesToProgress.
     */
    void setDuration(String duration, int progress);

    void setRepeating(boolean isRepeating);

    /**
     * index is in displayed label order, which begins on Sunday when the locale does.
     */
    void selectDay(int index);

    void showDeleteButton();
}
