/*
 * Declares a get/set accessor pair for each of HistoryItem's three persisted fields.
 */
package peldetro.app.blocker.advance.screenblock.Models;

public interface HistoryItemRealmProxyInterface {
    public int realmGet$id();
    public long realmGet$milliseconds();
    public long realmGet$timestamp();
    public void realmSet$id(int value);
    public void realmSet$milliseconds(long value);
    public void realmSet$timestamp(long value);

}
