/*
 * Lists the calls the app selector view makes on its presenter, from lifecycle events to item
 * checks and the select-all and default-blocking actions.
 */
package peldetro.app.blocker.advance.appblocker.AppSelector;

public interface AppSelectorPresenter {
    void onViewCreate();
    void onViewStart();
    boolean isItemChecked(String packageName);
    void onItemChecked(String packageName);
    void onItemUnchecked(String packageName);
    void selectAllPressed();
    void setDefaults();
    void undoBlockDefaults();
}
