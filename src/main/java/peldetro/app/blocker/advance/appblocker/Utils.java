/*
 * Static helpers for an API-level check, for turning a minute count into readable text, and for
 * mapping a seek bar position to a lock length in minutes and back.
 */
package peldetro.app.blocker.advance.appblocker;

import android.content.Context;

import peldetro.app.blocker.advance.R;

public class Utils {


    /**
     * True from API 21 on.
     */
    public static boolean shouldUseNewMethod() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * From 60 up, the count is split into hours and leftover minutes: 135 gives 2 with the hours
     * string, the joining word and 15 minutes, while 60 gives only the one-hour string. Below 60,
     * 0 gives the less-than-a-minute string, 1 gives the one-minute string, and anything else,
     * negatives included, gives the number with the minutes string.
     */
    public static String formatMinutes(Context context, int minutes) {
        String toReturn;

        if (minutes >= 60) {
            int hours = minutes / 60;
            minutes -= hours * 60;

            if (minutes == 0) {
                if (hours == 1) {
                    toReturn = context.getString(R.string.time_one_hour);
                } else {
                    toReturn = hours + " " + context.getString(R.string.time_hours);
                }
            } else {
                if (hours == 1) {
                    toReturn = context.getString(R.string.time_one_hour) + " " +
                            context.getString(R.string.time_and) + " " +
                            minutes + " " + context.getString(R.string.time_minutes);
                } else {
                    toReturn = hours + " " + context.getString(R.string.time_hours) + " " +
                            context.getString(R.string.time_and) + " " +
                            minutes + " " + context.getString(R.string.time_minutes);
                }
            }
        } else if (minutes == 0) {
            toReturn = context.getString(R.string.time_less_than_one_minute);
        } else if (minutes == 1) {
            toReturn = context.getString(R.string.time_one_minute);
        } else {
            toReturn = minutes + " " + context.getString(R.string.time_minutes);
        }

        return toReturn;
    }

    /**
     * The scale grows in steps. Positions 0 to 5 give 10 to 60 minutes in steps of 10, 6 to 9 give
     * 75 to 120 in steps of 15, 10 to 13 give 150 to 240 in steps of 30, and 14 to 17 give 300 to
     * 480 in steps of 60. After that each step adds 120, so position 18 gives 600.
     */
    public static int fromProgressToMinutes(int progress) {
        progress++;

        if (progress <= 6) {
            return progress * 10;
        } else if (progress <= 10) {
            progress -= 6;
            return 60 + progress * 15;
        } else if (progress <= 14) {
            progress -= 10;
            return 120 + progress * 30;
        } else if (progress <= 18) {
            progress -= 14;
            return 240 + progress * 60;
        } else {
            progress -= 18;
            return 480 + progress * 120;
        }
    }

    /**
     * Inverts fromProgressToMinutes for values on the scale: 75 gives (75-60)/15+6-1 = 6. Values
     * between steps round down through integer division, so 70 maps to 5, which stands for 60
     * minutes, and 0 to 9 minutes map to -1.
     */
    public static int fromMinutesToProgress(int minutes) {
        if (minutes <= 60) {
            return minutes / 10 - 1;
        } else if (minutes <= 120) {
            return (minutes-60) / 15 + 6 - 1;
        } else if (minutes <= 240) {
            return (minutes-120) / 30 + 10 - 1;
        } else if (minutes <= 480) {
            return (minutes-240) / 60 + 14 - 1;
        } else {
            return (minutes-480) / 120 + 18 - 1;
        }

    }
}
