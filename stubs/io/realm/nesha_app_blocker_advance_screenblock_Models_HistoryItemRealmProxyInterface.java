package io.realm;

/**
 * Replacement for Realm (its native core does not run on the JVM): the accessor interface that
 * Realm generates for HistoryItem.
 */
public interface nesha_app_blocker_advance_screenblock_Models_HistoryItemRealmProxyInterface {
    int realmGet$id();

    void realmSet$id(int value);

    long realmGet$timestamp();

    void realmSet$timestamp(long value);

    long realmGet$milliseconds();

    void realmSet$milliseconds(long value);
}
