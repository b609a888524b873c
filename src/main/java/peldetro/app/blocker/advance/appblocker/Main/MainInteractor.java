/*
 * Operations the main presenter uses. It reads and writes the lock length, section, first-run and
 * confirmation flags, and checks lock and permission state. It also starts the lock, looks up pro
 * status and releases the lock listener.
 */
package peldetro.app.blocker.advance.appblocker.Main;

import peldetro.app.blocker.advance.appblocker.IsUserProManager;

public interface MainInteractor {
    boolean isLockTime();

    boolean isAllSelected();

    boolean hasStatsPermission();

    boolean isConfirmDialogRequired();

    boolean isUserOnLollipopOrLater();

    boolean isFirstTime();

    int getSavedTime();

    int getSection();

    void startLock();

    void saveTime(int time);

    void saveAskAgain(boolean askAgain);

    void saveNotFirstTime();

    void saveSection(int section);

    void isUserPro(IsUserProManager.isUserProListener listener);

    void unregisterListener();
}
