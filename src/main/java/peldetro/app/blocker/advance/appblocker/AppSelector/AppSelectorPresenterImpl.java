/*
 * Mediates between the app-selection screen and an interactor that stores which packages are
 * blocked. The constructor builds the interactor with this presenter as its change listener, so
 * list loads come back through onListLoaded. onViewCreate starts the load, and onListLoaded caches
 * the list for select-all and hands it to the view. On a first run, default apps are queued as
 * blocked before loading starts. When the list arrives, the blocked set is purged against it and a
 * snackbar offering undo is shown.
 */
package peldetro.app.blocker.advance.appblocker.AppSelector;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import peldetro.app.blocker.advance.appblocker.App;

public class AppSelectorPresenterImpl implements AppSelectorPresenter,
        OnSelectorChangesListener {

    private AppSelectorInteractor interactor;
    private AppSelectorView view;
    private List<App> appList = new ArrayList<>();
    /**
     * Set by setDefaults; while it is true, each list load purges the blocked set against the
     * loaded list and shows the undo snackbar.
     */
    private boolean applyingDefaultApps = false;

    public AppSelectorPresenterImpl(Context context, AppSelectorView view,
                                    boolean isFirstTime) {
        this.view = view;
        interactor = new AppSelectorInteractorImpl(context, this);
        if (isFirstTime) {
            // Runs from the constructor, before the view calls onViewCreate, so the flag is
            // already set when the first onListLoaded arrives.
            setDefaults();
        }
    }

    @Override
    public void onViewCreate() {
        interactor.loadAppList(AppSelectorPresenterImpl.this);
    }

    @Override
    public void onViewStart() {

    }

    @Override
    public void setDefaults() {
        applyingDefaultApps = true;
        interactor.addItemBulk(interactor.getDefaultBlockedApps());
    }

    @Override
    public void undoBlockDefaults() {
        interactor.emptyLockedList();
        view.invalidateAdapter();
    }

    @Override
    public boolean isItemChecked(String packageName) {
        return interactor.isItemLocked(packageName);
    }

    @Override
    public void onItemChecked(String packageName) {
        interactor.addItem(packageName);
    }

    @Override
    public void onItemUnchecked(String packageName) {
        interactor.removeItem(packageName);
    }

    @Override
    public void selectAllPressed() {
        // The toggle follows the stored all-selected flag, not a count of the checked rows.
        if (interactor.isAllSelected()) {
            interactor.saveAllSelected(false);
            interactor.emptyLockedList();
        } else {
            interactor.saveAllSelected(true);
            // Uses the cached list, which stays the empty initial list until onListLoaded has run.
            interactor.addItemBulk(appList);
        }
        // Redraws every row so each checkbox re-reads isItemChecked against the updated blocked
        // set.
        view.invalidateAdapter();
    }

    @Override
    public void onListLoaded(List<App> list) {
        this.appList = list;
        if (applyingDefaultApps) {
            interactor.purgeBlockedFromNonInstalled(list);
            view.showSnackbar();
        }
        view.setList(list);
        view.showList();
    }

    @Override
    public void onBlockedChanged() {

    }

}
