/*
 * Turns a set of blocked package names into JSON with Gson and stores the minutes left of a lock
 * in the default shared preferences.
 */
package peldetro.app.blocker.advance.appblocker.LockService;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.Set;

class LockServiceInteractorImpl implements LockServiceInteractor {
    private Context context;

    LockServiceInteractorImpl(Context context) {
        this.context = context;
    }

    @Override
    public String generateJson(Set<String> blockedApps) {
        return new Gson().toJson(blockedApps);
    }

    // The code names no server to send to, so nothing is sent.
    @Override
    public void sendJsonToServer(String json) {
    }

    @Override
    public void saveTimeLeft(int minutesLeft) {
        // Stored under the key "timeLeft"; apply updates the in-memory preferences at once and
        // writes to disk later.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("timeLeft", minutesLeft).apply();
    }
}
