/*
 * Drives the main screen. It creates a MainInteractorImpl with itself as the listener, so
 * LockService's local broadcasts return as onLockStarted, onLockEnded and onTimeLeftChanged and
 * update the locked dialog. onViewCreate restores the section and renews the schedule alarms.
 * onViewStart checks permissions, sets the locked dialog from the heartbeat and requests pro
 * status. onViewDestroy must run to release the receiver.
 */
package peldetro.app.blocker.advance.appblocker.Main;

import android.content.Context;
import android.content.Intent;

import peldetro.app.blocker.advance.R;
import peldetro.app.blocker.advance.appblocker.GoProActivity;
import peldetro.app.blocker.advance.appblocker.IsUserProManager;
import peldetro.app.blocker.advance.appblocker.NewSchedule.NewScheduleInteractorImpl;
import peldetro.app.blocker.advance.appblocker.NewSchedule.NewScheduleViewImpl;
import peldetro.app.blocker.advance.appblocker.Utils;

public class MainPresenterImpl implements MainPresenter, OnMainChangesListener {
    private Context context;
    private MainView view;
    private MainInteractor interactor;
    private boolean isUserPro = false;

    public MainPresenterImpl(Context context, MainView view) {
        this.context = context;
        this.view = view;

        // From here on, lock updates flow to this presenter until onViewDestroy unregisters the
        // receiver.
        interactor = new MainInteractorImpl(context, this);
    }

    @Override
    public String formatTime(int progress) {
        int minutes = Utils.fromProgressToMinutes(progress);
        return Utils.formatMinutes(context, minutes);
    }

    @Override
    public String getSelectAllText() {
        return (interactor.isAllSelected()) ? context.getString(R.string.menu_deselect_all) : context.getString(R.string.menu_select_all);
    }

    @Override
    public int getSavedProgress() {
        int savedTime = interactor.getSavedTime();
        return Utils.fromMinutesToProgress(savedTime);
    }

    @Override
    public void onViewCreate() {
        int sectionSelected = interactor.getSection();
        view.loadSection(sectionSelected);

        if (interactor.isUserOnLollipopOrLater()) {
            view.setTaskDescription();
        }

        if (sectionSelected == MainViewImpl.SECTION_APPSELECTOR) {
            view.getAppSelectorFragment().setIsFirstTime(interactor.isFirstTime());
        }

        // Cleared only after the app selector has been given the flag; doing it first would hide
        // the first-run state from the selector.
        if (interactor.isFirstTime()) {
            interactor.saveNotFirstTime();
        }

        NewScheduleInteractorImpl lockScheduleInteractor = new NewScheduleInteractorImpl(context);
        // Runs on every creation of the screen.
        lockScheduleInteractor.renewAllAlarms();
    }

    @Override
    public void onViewStart() {
        checkForPermissions();

        // Uses the timestamp heartbeat, so it also catches locks that started while this screen
        // was not listening for broadcasts.
        if (interactor.isLockTime()) {
            //Show locked dialog
            view.showLockedDialog();
        } else {
            //Hide Locked dialog
            view.hideLockedDialog();
        }

        // The answer arrives in UserProLoadedListener. Until then isUserPro keeps its last value,
        // which is false on a new presenter, so onFabClicked routes to the upgrade screen.
        interactor.isUserPro(new UserProLoadedListener());
    }

    @Override
    public void onViewDestroy() {
        interactor.unregisterListener();
    }

    @Override
    public void timeSelected(int time) {
        // Saved first so that both branches, and the service afterwards, read this length from
        // preferences.
        interactor.saveTime(time);
        boolean showConfirmDialog = interactor.isConfirmDialogRequired();

        if (showConfirmDialog) {
            view.showConfirmDialog();
        } else {
            startLock();
        }
    }

    @Override
    public void askAgainSelected(boolean askAgain) {
        interactor.saveAskAgain(askAgain);
    }

    @Override
    public void startLock() {
        interactor.startLock();
        // Shown right away instead of waiting for the service's lock-started broadcast.
        view.showLockedDialog();
    }

    @Override
    public void selectAllPressed() {
        view.getAppSelectorFragment().onSelectAllSelected();
        // The label is re-read from the stored select-all flag after the fragment has acted.
        view.setMenuItemText(getSelectAllText());
    }

    @Override
    public void setSection(int section) {
        interactor.saveSection(section);
    }

    @Override
    public void onFabClicked() {
        // This system-wide broadcast goes out on every click, whatever the section.
        Intent intent = new Intent("com.clearproductivity.clearlock.SHOW_NOTIFICATIONS");
        context.sendBroadcast(intent);

        int sectionSelected = interactor.getSection();
        if (sectionSelected == MainViewImpl.SECTION_APPSELECTOR) {
            view.showTimePickerDialog();
        } else if (sectionSelected == MainViewImpl.SECTION_LOCKSCHEDULER) {
            Intent openLockSchedulerIntent;
            if (isUserPro) {
                openLockSchedulerIntent = new Intent(context, NewScheduleViewImpl.class);
            } else {
                openLockSchedulerIntent = new Intent(context, GoProActivity.class);
                view.showUserNotProToast();
            }

            context.startActivity(openLockSchedulerIntent);
        }
    }

    private void checkForPermissions() {
        if (Utils.shouldUseNewMethod()) {
            // Checked only where Utils.shouldUseNewMethod is true, which is the same condition
            // under which LockService.getCurrentPackage reads usage stats.
            if (!interactor.hasStatsPermission()) {
                view.showPermissionDialog();
            }
        }
    }

    @Override
    public void onLockStarted() {
        view.showLockedDialog();
    }

    @Override
    public void onLockEnded() {
        view.hideLockedDialog();
    }

    @Override
    public void onTimeLeftChanged(int minutesLeft) {
        String timeLeft = Utils.formatMinutes(context, minutesLeft);
        view.setLockedDialogTimeLeft(timeLeft);
    }

    /**
     * Hides the upgrade item only on a true result, but always records the flag that onFabClicked
     * reads.
     */
    class UserProLoadedListener implements IsUserProManager.isUserProListener {

        @Override
        public void onUserIsProLoaded(boolean isUserPro) {
            if (isUserPro) {
                view.hideGoProItem();
            }
            MainPresenterImpl.this.isUserPro = isUserPro;
        }
    }
}
