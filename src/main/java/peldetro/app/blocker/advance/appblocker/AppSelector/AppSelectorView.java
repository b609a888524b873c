/*
 * Calls the selector presenter makes to fill, reveal and refresh the app list and to offer undo of
 * default blocking.
 */
package peldetro.app.blocker.advance.appblocker.AppSelector;

import java.util.List;

import peldetro.app.blocker.advance.appblocker.App;

public interface AppSelectorView {
    void setList(List<App> appsList);

    void showList();

    void showSnackbar();

    void invalidateAdapter();

    void onSelectAllSelected();

    void setIsFirstTime(boolean isFirstTime);
}
