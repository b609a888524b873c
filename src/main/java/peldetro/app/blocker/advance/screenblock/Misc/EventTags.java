/*
 * Holds fixed string names for events as compile-time constants, so every caller that logs or
 * compares an event uses one shared spelling instead of retyping the literal.
 */
package peldetro.app.blocker.advance.screenblock.Misc;

public class EventTags {
    public static final String UNINSTALLER = "uninstaller";
    public static final String SETTINGS = "settings";
    public static final String MAKE_LOCK = "makeLock";
    public static final String FIRST_MAKE_LOCK = "firstMakeLock";
    public static final String NEW_LOCK = "newLock";
    public static final String LOCK_ENDED = "lockEnded";
    public static final String DATA_ACCEPTED = "dataAccepted";
    public static final String OTHER_APPS = "otherApps";
    public static final String HISTORY = "history";
    public static final String BIRTHYEAR_PROVIDED = "birthYearProvided";
    public static final String GENDER_PROVIDED = "genderProvided";
    public static final String FIRST_LAUNCH = "firstLaunch";
    public static final String STORE = "store";
    /**
     * Unlike the other values, this one starts with capital letters, so a case-sensitive
     * comparison must match it exactly as written.
     */
    public static final String IAB_UNAVAILABLE = "IABUnavailable";
}
