package peldetro.app.blocker.advance.screenblock;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The screen block's timer and settings, kept in preferences.
 */
public class Data {
    private final SharedPreferences preferences;

    private Data(Context context) {
        preferences = context.getSharedPreferences("screenblock", Context.MODE_PRIVATE);
    }

    public static Data newInstance(Context context) {
        return new Data(context);
    }

    /**
     * A timer is active and has time left.
     */
    public boolean timerReadyToStart() {
        return preferences.getBoolean("timerActive", false) && getRemainingTime() > 0;
    }

    public void setTimerActive(boolean active) {
        preferences.edit().putBoolean("timerActive", active).apply();
    }

    public long getEndMilliseconds() {
        return preferences.getLong("endMilliseconds", 0);
    }

    public void setEndMilliseconds(long endMilliseconds) {
        preferences.edit().putLong("endMilliseconds", endMilliseconds).apply();
    }

    public long getRemainingTime() {
        return getEndMilliseconds() - System.currentTimeMillis();
    }

    /**
     * Packages, besides the dialers, under which the overlay steps aside.
     */
    public Set<String> getWhiteListPackages() {
        return preferences.getStringSet("whiteListPackages", new HashSet<String>());
    }

    public boolean statusBarOn() {
        return preferences.getBoolean("statusBarOn", true);
    }

    public boolean finishSoundOn() {
        return preferences.getBoolean("finishSoundOn", true);
    }

    /**
     * The make-calls purchase: nothing in the app sells it, so it stays false.
     */
    public boolean makeCallsPurchased() {
        return preferences.getBoolean("makeCallsPurchased", false);
    }
}
