/*
 * Declares what the app selector asks of its data source: loading launchable apps through a
 * callback, editing the saved set of blocked packages, and saving the related settings.
 */
package peldetro.app.blocker.advance.appblocker.AppSelector;

import java.util.List;

import peldetro.app.blocker.advance.appblocker.App;

interface AppSelectorInteractor {
    List<String> getDefaultBlockedApps();
    void loadAppList(OnSelectorChangesListener listener);
    void addItem(String packageName);
    void addItemBulk(List items);
    void removeItem(String packageName);
    void emptyLockedList();
    boolean isAllSelected();
    void saveAllSelected(boolean isAllSelected);
    void saveTime(int time);
    void saveAskAgain(boolean checked);
    boolean isItemLocked(String packageName);
    void purgeBlockedFromNonInstalled(List<App> list);
}
