package peldetro.app.blocker.advance.screenblock.Misc;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class Functions {

    /**
     * Time left as h:mm:ss, e.g. 7325000 gives 2:02:05.
     */
    public static String convertLongToTimestamp(long milliseconds) {
        long seconds = milliseconds / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A point in time as the device shows a time of day.
     */
    public static String convertLongToDatestamp(long milliseconds) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(milliseconds));
    }

    /**
     * Whether this app may draw over other apps; before Android 6 it always may.
     */
    public static boolean overlaysAccepted(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
