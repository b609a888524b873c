/*
 * Runs a timed lock. Each start reads the blocked package set and the lock length from the default
 * preferences. A CountDownTimer then checks the foreground app every 3 seconds and sends the user
 * to the home screen when that app is blocked. Each tick also writes a JSON timestamp heartbeat
 * that MainInteractorImpl.isLockTime reads, broadcasts the minutes left locally and refreshes the
 * foreground notification. The lock ends when the timer finishes or the stop broadcast arrives;
 * both paths run onFinish to clear the flag and the heartbeat.
 */
package peldetro.app.blocker.advance.appblocker.LockService;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.Main.MainViewImpl;
import peldetro.app.blocker.advance.appblocker.Utils;
import peldetro.app.blocker.advance.appblocker.Widget.WidgetManager;

public class LockService extends Service {
    private boolean SHORTEN_TIME = true;

    private SharedPreferences sharedPreferences;
    private Set<String> blockedApps;
    private Notification notification;
    private Notification.Builder notificationBuilder;
    private CountDownTimer countDownTimer;
    private LockServiceInteractor interactor;
    private boolean isWidget = false;

    private ActivityManager activityManager;
    private BroadcastReceiver receiver;

    private UsageStatsManager usageStatsManager;

    public LockService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        interactor = new LockServiceInteractorImpl(this);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once per start, so changes to the blocked set during a lock only apply after the
        // service is started again; with the default empty set nothing is blocked.
        blockedApps = sharedPreferences.getStringSet("blockedPackages", new HashSet<String>());

        // The stored value is in minutes and is converted to milliseconds here. For example, the
        // default 15 gives 15 * 60 * 1000 = 900000 ms, which is about 300 ticks of 3000 ms.
        int lockLength = sharedPreferences.getInt("lockLength", 15) * 60 * 1000;

        //Save a boolean saying lock down is working and notify listeners
        saveLockDown(true);
        broadcastLockDown(true);

        // With a null intent, isWidget keeps the value set by an earlier start of this instance.
        if (intent != null) {
            isWidget = intent.getBooleanExtra("isWidget", false);
        }

        //A new start replaces the running lock's receiver and countdown
        if (receiver != null) unregisterReceiver(receiver);
        // Without these two steps, a second start would leave the first countdown ticking beside
        // the new one and the old receiver still registered.
        if (countDownTimer != null) countDownTimer.cancel();

        //Register receiver for when the service needs to be stopped manually
        receiver = new StopLockReceiver();
        // This receiver is registered system-wide through the context, unlike the local broadcasts
        // this service sends; StopLockReceiver handles the action.
        registerReceiver(receiver, new IntentFilter("com.clearproductivity.clearlock.stopLockService"));

        //Start countdown based on preference time
        countDownTimer = new CountDownTimer(lockLength, 3000) {

            @Override
            public void onTick(long millisUntilFinished) {
                String foregroundPackage = getCurrentPackage();

                // The one package named here is never sent home, even when it is in the blocked
                // set.
                if (blockedApps.contains(foregroundPackage) && !foregroundPackage.equals("com.google.android.googlequicksearchbox")) {
                    //foreground process is a blocked app: show a toast, then go back to the home screen
                    Toast.makeText(getApplicationContext(), "The app has been closed by ClearLock.", Toast.LENGTH_SHORT).show();

                    // Launching the home category moves the blocked app to the background.
                    // NEW_TASK is needed because this starts an activity from a Service context.
                    // The step repeats on every tick while the app stays in front.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }

                //Updates date the last time service called on preference
                saveLockDown();

                // Rounds to the nearest minute. For example, 90000 ms gives 1.5 and shows 2, and
                // 89000 ms gives about 1.48 and shows 1; anything under 30000 ms shows 0.
                int minutesLeft = Math.round((float) millisUntilFinished / 1000.0f / 60.0f);
                broadcastTimeLeft(minutesLeft);
                String timeLeft = Utils.formatMinutes(LockService.this, minutesLeft);

                // Upper-cases the first character of the formatted time before appending the
                // localized suffix.
                notificationBuilder.setContentText(timeLeft.substring(0, 1).toUpperCase() + timeLeft.substring(1) + " " + getString(R.string.notification_left));

                // Notification.Builder.build() exists only from Jelly Bean on; older releases use
                // getNotification().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = notificationBuilder.build();
                } else {
                    notification = notificationBuilder.getNotification();
                }

                // Reusing the same notification id replaces the ongoing notification on each tick
                // instead of posting a new one.
                startForeground(555, notification);

            }

            @Override
            public void onFinish() {
                // StopLockReceiver also calls this directly, making it the single end-of-lock
                // path. It clears the isLockedDown flag, tells in-process listeners, blanks the
                // heartbeat so isLockTime returns false, and re-enables the widget when the lock
                // came from it.
                stopSelf();
                stopForeground(true);
                saveLockDown(false);
                broadcastLockDown(false);
                saveStopLockDown();

                if (isWidget) {
                    WidgetManager.enableWidget(getApplicationContext());
                }
            }
        }.start();


        // The builder is assigned after the timer starts. Ticks are delivered through a Handler on
        // this thread, so the first onTick runs after this method returns and finds the builder
        // already set.
        notificationBuilder = new Notification.Builder(this)
                .setContentTitle("No distractions allowed")
                .setSmallIcon(R.drawable.lock_icon)
                .setContentIntent(PendingIntent.getActivity(this, 42, new Intent(getApplicationContext(), MainViewImpl.class), PendingIntent.FLAG_CANCEL_CURRENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notificationBuilder.build();
        } else {
            notification = notificationBuilder.getNotification();
        }

        // The service goes foreground immediately, before the first tick fills in the time left.
        startForeground(555, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Heartbeat written about every 3 s. isLockTime treats the lock as active while this time plus
     * 5 s is still in the future.
     */
    private void saveLockDown() {
        Date d = new Date();
        Gson gson = new Gson();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lockLastTime", gson.toJson(d));
        editor.apply();

    }

    /**
     * isLockTime reads this empty value as no lock running.
     */
    private void saveStopLockDown() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lockLastTime", "");
        editor.apply();
    }

    /**
     * Both broadcasts use the same action and differ only by extra; MainInteractorImpl's receiver
     * tells them apart by which extra is present.
     */
    private void broadcastLockDown(boolean isLockedDown) {
        Intent intent = new Intent("com.clearproductivity.clearlock.ServiceUpdate");
        intent.putExtra("isLockedDown", isLockedDown);
        LocalBroadcastManager.getInstance(LockService.this).sendBroadcast(intent);
    }

    private void broadcastTimeLeft(int minutesLeft) {
        Intent intent = new Intent("com.clearproductivity.clearlock.ServiceUpdate");
        intent.putExtra("minutesLeft", minutesLeft);
        LocalBroadcastManager.getInstance(LockService.this).sendBroadcast(intent);
    }

    /**
     * The older path takes the first entry of the running-process list as the foreground app. The
     * newer path asks for daily usage buckets overlapping the last 20 s and picks the package with
     * the latest last-used time; when two share a time, the later one in the list wins. Returns an
     * empty string when nothing is found.
     */
    private String getCurrentPackage() {
        String currentPackage = "";
        if (!Utils.shouldUseNewMethod()) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
            ActivityManager.RunningAppProcessInfo foreground = processInfos.get(0);
            currentPackage = foreground.processName;
        } else {
            // The usage stats manager is looked up once and cached for later ticks.
            if (usageStatsManager == null) {
                usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
            }

            long currTime = System.currentTimeMillis();
            List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, currTime - 1000 * 20, currTime);

            if (stats != null) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : stats) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty()) {
                    currentPackage = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        }

        return currentPackage;
    }


    /**
     * Uses a different key from the heartbeat overload; this boolean only records whether a lock
     * is running.
     */
    private void saveLockDown(boolean isLockedDown) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isLockedDown", isLockedDown);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The catch absorbs the IllegalArgumentException that unregisterReceiver throws for a
        // receiver that is no longer registered. That happens on the system's call to onDestroy
        // after StopLockReceiver has already called it.
        if (countDownTimer != null) countDownTimer.cancel();
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * When the app's task is removed, sends a system-wide broadcast with a fixed action and does
     * nothing else.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent("com.android.ServiceStopped");
        sendBroadcast(restartServiceIntent);
    }

    /**
     * Cancels the timer so no more ticks run, then calls onFinish by hand to run the normal
     * end-of-lock steps. It also calls onDestroy directly, so the receiver is unregistered right
     * away.
     */
    class StopLockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Received", "STOP now");
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
            stopForeground(true);
            onDestroy();
        }
    }
}
