/*
 * Keeps one lazily created controller that wraps a Realm opened from the default configuration and
 * runs all HistoryItem queries and writes on it. Callers must call instance() before
 * getInstance(), because only instance() creates the object. Writes open and commit their own
 * transaction around each change.
 */
package peldetro.app.blocker.advance.screenblock.Realm;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import peldetro.app.blocker.advance.screenblock.Models.HistoryItem;

public class RealmController {
    private final Realm realm;
    private static RealmController instance;

    {
        // Runs as part of construction, so the default Realm configuration must already be set up
        // before the first instance() call.
        realm = Realm.getDefaultInstance();
    }

    public static RealmController instance() {
        if (instance == null) {
            instance = new RealmController();
        }
        return instance;
    }

    /**
     * Returns null until instance() has created the controller.
     */
    public static RealmController getInstance() {
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }

    public void clearAllHistoryItems() {
        // Realm allows deletes only inside a write transaction, so the begin and commit bracket
        // the removal of every HistoryItem.
        realm.beginTransaction();
        realm.delete(HistoryItem.class);
        realm.commitTransaction();
    }

    public RealmResults<HistoryItem> getAllHistoryItems() {
        // Newest records come first because results are ordered by timestamp descending.
        return realm.where(HistoryItem.class).findAll().sort("timestamp", Sort.DESCENDING);
    }


    public int getNextKey() {

        // With stored ids 0, 1 and 4 the max is 4, so this returns 5; with no items max gives null
        // and the first key is 0.
        Number currentIdNum = realm.where(HistoryItem.class).max("id");
        if (currentIdNum != null) {
            return currentIdNum.intValue() + 1;
        } else {
            return 0;
        }
    }

    public long getTotalMilliseconds() {
        // For example, items of 1500 and 2500 ms give 4000; a null result falls back to 0.
        Number currentMs = realm.where(HistoryItem.class).sum("milliseconds");
        if (currentMs != null) {
            return currentMs.longValue();
        } else {
            return 0;
        }
    }


    public void addHistoryItem(HistoryItem historyItem) {

        realm.beginTransaction();
        // The item's id must not already be stored, since id is the primary key.
        realm.copyToRealm(historyItem); // Persist unmanaged objects
        realm.commitTransaction();
    }

}
