/*
 * Creates and versions the SQLite database of scheduled locks: one row per schedule, holding a
 * name, a repeating flag, a flag for each weekday, a start time and a duration.
 */
package peldetro.app.blocker.advance.appblocker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper for scheduler database
 * */
public class ScheduleDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_NAME = "scheduledLocks";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_REPEATING = "repeating";
    public static final String COLUMN_MONDAY = "monday";
    public static final String COLUMN_TUESDAY = "tuesday";
    public static final String COLUMN_WEDNESDAY = "wednesday";
    public static final String COLUMN_THURSDAY = "thursday";
    public static final String COLUMN_FRIDAY = "friday";
    public static final String COLUMN_SATURDAY = "saturday";
    public static final String COLUMN_SUNDAY = "sunday";
    public static final String COLUMN_STARTTIME = "startTime";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_NAME = "name";
    /**
     * When a query passes this array as its projection, cursor column i is COLUMNS[i], so the
     * order here fixes the indexes that readers use.
     */
    public static final String[] COLUMNS = new String[]{COLUMN_ID, COLUMN_NAME, COLUMN_REPEATING, COLUMN_MONDAY,
            COLUMN_TUESDAY, COLUMN_WEDNESDAY, COLUMN_THURSDAY, COLUMN_FRIDAY, COLUMN_SATURDAY,
            COLUMN_SUNDAY, COLUMN_STARTTIME, COLUMN_DURATION};
    /**
     * Weekdays run Monday first, so index 0 is Monday and index 6 is Sunday.
     */
    public static final String[] COLUMNS_DAYS = new String[]{COLUMN_MONDAY, COLUMN_TUESDAY,
            COLUMN_WEDNESDAY, COLUMN_THURSDAY, COLUMN_FRIDAY, COLUMN_SATURDAY, COLUMN_SUNDAY};
    private static final String DATABASE_NAME = "scheduled_locks.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and
     * every stored schedule.
     */
    private static final int DATABASE_VERSION = 1;
    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_NAME + " string non null, "
            + COLUMN_REPEATING + " boolean non null, "
            + COLUMN_MONDAY + " boolean, "
            + COLUMN_TUESDAY + " boolean, "
            + COLUMN_WEDNESDAY + " boolean, "
            + COLUMN_THURSDAY + " boolean, "
            + COLUMN_FRIDAY + " boolean, "
            + COLUMN_SATURDAY + " boolean, "
            + COLUMN_SUNDAY + " boolean, "
            + COLUMN_STARTTIME + " long not null, "
            + COLUMN_DURATION + " int non null" + ");";

    public ScheduleDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    /**
     * Does the same drop and recreate as onUpgrade, but on demand, and needs an open database from
     * the caller.
     */
    public void reset(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
