/*
 * Screen operations the presenter calls: showing, hiding and updating the locked dialog, other
 * dialogs and toasts, loading sections, menu text, task description and access to the app selector
 * fragment.
 */
package peldetro.app.blocker.advance.appblocker.Main;

import peldetro.app.blocker.advance.appblocker.AppSelector.AppSelectorView;

public interface MainView {
    void showLockedDialog();

    void hideLockedDialog();

    void setLockedDialogTimeLeft(String timeLeft);

    void showConfirmDialog();

    void showPermissionDialog();

    void showTimePickerDialog();

    void loadSection(int sectionSelected);

    void setMenuItemText(String selectAllText);

    void setTaskDescription();

    AppSelectorView getAppSelectorFragment();

    void showUserNotProToast();

    void hideGoProItem();
}
