/*
 * Realm model for one stored history record, holding an integer id, a timestamp and a millisecond
 * duration. Its public getters and setters do not touch the fields directly but go through the
 * realmGet$/realmSet$ accessors. A Realm proxy subclass can override those accessors to read and
 * write the database, while a plain instance just uses the fields.
 */
package peldetro.app.blocker.advance.screenblock.Models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.nesha_app_blocker_advance_screenblock_Models_HistoryItemRealmProxyInterface;

public class HistoryItem extends RealmObject implements HistoryItemRealmProxyInterface,
        nesha_app_blocker_advance_screenblock_Models_HistoryItemRealmProxyInterface {
    /**
     * Must be unique per stored item; RealmController.getNextKey supplies the current maximum plus
     * one.
     */
    @PrimaryKey
    private int id;

    public HistoryItem() {
        // Only a proxy subclass gets its object context injected; a plain new HistoryItem() skips
        // this and stays unmanaged until copied into a Realm.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$timestamp(long value) {
        timestamp = value;
    }

    @Override
    public long realmGet$milliseconds() {
        return milliseconds;
    }

    @Override
    public void realmSet$milliseconds(long value) {
        milliseconds = value;
    }

    /**
     * Going through the accessor instead of the field lets a proxy override return the stored
     * value.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    /**
     * RealmController sorts history by this field, newest first.
     */
    private long timestamp;

    public long getMilliseconds() {
        return realmGet$milliseconds();
    }

    public void setMilliseconds(long milliseconds) {
        realmSet$milliseconds(milliseconds);
    }

    /**
     * RealmController sums this field across all items for a total duration.
     */
    private long milliseconds;
}
