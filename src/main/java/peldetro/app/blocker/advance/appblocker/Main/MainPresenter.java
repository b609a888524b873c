/*
 * Actions the main screen forwards to its presenter: lifecycle hooks, time and confirmation
 * choices, starting the lock, select-all, section changes and the action button.
 */
package peldetro.app.blocker.advance.appblocker.Main;

public interface MainPresenter {
    String formatTime(int progress);

    String getSelectAllText();

    int getSavedProgress();

    void onViewCreate();

    void onViewStart();

    void onViewDestroy();

    void timeSelected(int time);

    void askAgainSelected(boolean askAgain);

    void startLock();

    void selectAllPressed();

    void setSection(int section);

    void onFabClicked();
}
