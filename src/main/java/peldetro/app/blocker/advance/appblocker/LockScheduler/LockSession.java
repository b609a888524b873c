/*
 * Holds one scheduled lock: its id, its name, whether it repeats, a Monday-first seven-day flag
 * array, a start time in epoch milliseconds and a duration in milliseconds. The days array is
 * stored and returned by reference, so changes made through getDays show up in the session.
 */
package peldetro.app.blocker.advance.appblocker.LockScheduler;

public class LockSession {
    private int id, duration;
    private String name;
    private long startTime;
    private boolean repeat;
    private boolean[] days;
    public LockSession(int id, String name, boolean repeat, boolean[] days,
                       long startTime, int duration) {
        this.id = id;
        this.name = name;
        this.repeat = repeat;
        this.days = days;
        this.startTime = startTime;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRecurring() {
        return repeat;
    }

    public boolean[] getDays() {
        return days;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }
}
