package peldetro.app.blocker.advance.appblocker.Main;

/**
 * Lock changes that the lock service broadcasts.
 */
public interface OnMainChangesListener {
    void onLockStarted();

    void onLockEnded();

    void onTimeLeftChanged(int minutesLeft);
}
