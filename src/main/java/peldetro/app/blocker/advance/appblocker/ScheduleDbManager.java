/*
 * Holds one shared ScheduleDbHelper and hands out a single writable database with a reference
 * count, so several users can open and close it without closing it under each other.
 * initializeInstance has to run before getInstance, and every openDatabase needs a matching
 * closeDatabase.
 */
package peldetro.app.blocker.advance.appblocker;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class ScheduleDbManager {
    private static ScheduleDbManager instance;
    private static ScheduleDbHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public static synchronized void initializeInstance(ScheduleDbHelper helper) {
        // Only the first call sets the helper; later calls with another helper are ignored.
        if (instance == null) {
            instance = new ScheduleDbManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized ScheduleDbManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(ScheduleDbManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    /**
     * Works on the database taken by the last openDatabase, so call it between an open and its
     * matching close.
     */
    public void resetDatabase() {
        if (instance == null) {
            throw new IllegalStateException(ScheduleDbManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        mDatabaseHelper.reset(mDatabase);
    }

    /**
     * Example: open, open, close leaves the database open; the second close brings the count to
     * zero and closes it.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }
    }
}
