/*
 * Implements MainInteractor over the default SharedPreferences, using the keys LockService writes.
 * When a listener is given, the constructor registers a local receiver for the service's update
 * action. That receiver forwards lock start, lock end and minutes left until unregisterListener is
 * called. isLockTime relies on the service's timestamp heartbeat, so a lock counts as over within
 * 5 seconds once ticks stop.
 */
package peldetro.app.blocker.advance.appblocker.Main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import peldetro.app.blocker.advance.appblocker.IsUserProManager;
import peldetro.app.blocker.advance.appblocker.LockService.LockService;

@SuppressLint({"ResourceType,NewApi", "AppCompatCustomView"})
public class MainInteractorImpl implements MainInteractor {
    private Context context;
    private SharedPreferences preferences;
    private BroadcastReceiver receiver;

    public MainInteractorImpl(Context context, final OnMainChangesListener listener) {
        this.context = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (listener != null) {
            // The isLockedDown extra is checked first; each broadcast from LockService carries
            // just one of the two extras.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.hasExtra("isLockedDown")) {
                        boolean isLockedDown = intent.getBooleanExtra("isLockedDown", false);
                        if (isLockedDown) {
                            listener.onLockStarted();
                        } else {
                            listener.onLockEnded();
                        }
                    } else if (intent.hasExtra("minutesLeft")) {
                        int timeLeft = intent.getIntExtra("minutesLeft", 0);
                        listener.onTimeLeftChanged(timeLeft);
                    }
                }
            };
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("com.clearproductivity.clearlock.ServiceUpdate"));
        }
    }


    @Override
    public void unregisterListener() {
        // When a listener was passed, this must run before its owner goes away; otherwise the
        // receiver stays registered and keeps calling into it.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public boolean isLockTime() {
        String jsonDate = preferences.getString("lockLastTime", "");

        // An empty value means no lock, whether none has started or LockService wrote it at the
        // end of one.
        if (jsonDate.equals("")) {
            return false;
        } else {
            Gson gson = new Gson();
            Date oldDate = gson.fromJson(jsonDate, Date.class);

            Calendar now = Calendar.getInstance();
            now.setTime(oldDate);

            // Example: the heartbeat is written at time t. At t + 4 s, t + 5 s is still after now
            // and the result is true; at t + 6 s the result is false.
            now.add(Calendar.SECOND, 5);

            Date nowDate = now.getTime();

            Date today = new Date();

            return nowDate.after(today);
        }
    }

    @Override
    public boolean isUserOnLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public boolean isAllSelected() {
        return preferences.getBoolean("isAllSelected", false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean hasStatsPermission() {
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // Asks for daily buckets from the epoch to now; an empty list is taken to mean the app
        // lacks usage-stats access.
        List stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, time);

        return !stats.isEmpty();
    }

    @Override
    public boolean isConfirmDialogRequired() {
        return preferences.getBoolean("isConfirmationRequired", true);
    }

    @Override
    public boolean isFirstTime() {
        return preferences.getBoolean("isFirstTime", true);
    }

    @Override
    public int getSavedTime() {
        // The value is in minutes, with a default of 60 here.
        return preferences.getInt("lockLength", 60);
    }

    @Override
    public int getSection() {
        return preferences.getInt("sectionSelected", 0);
    }

    @Override
    public void startLock() {
        Intent intent = new Intent(context, LockService.class);
        // Starts LockService with no extras, so it runs as a non-widget lock using the length last
        // saved by saveTime.
        context.startService(intent);
    }

    @Override
    public void saveTime(int time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lockLength", time);
        editor.apply();
    }

    @Override
    public void saveAskAgain(boolean askAgain) {
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the inverse of the argument: askAgain true writes isConfirmationRequired false,
        // and the presenter then starts locks without a dialog.
        editor.putBoolean("isConfirmationRequired", !askAgain);
        editor.apply();
    }

    @Override
    public void saveNotFirstTime() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstTime", false);
        editor.apply();
    }

    @Override
    public void saveSection(int section) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("sectionSelected", section);
        editor.apply();
    }

    @Override
    public void isUserPro(IsUserProManager.isUserProListener listener) {
        // The manager is not stored here; whatever it reports goes to the listener.
        new IsUserProManager(context, listener);
    }
}
