/*
 * Callbacks the interactor uses to return the loaded app list and report changes to the blocked
 * set.
 */
package peldetro.app.blocker.advance.appblocker.AppSelector;

import java.util.List;

import peldetro.app.blocker.advance.appblocker.App;

public interface OnSelectorChangesListener {

    void onListLoaded(List<App> list);

    void onBlockedChanged();

}
