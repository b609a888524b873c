package io.realm.internal;

/**
 * Replacement for Realm (its native core does not run on the JVM): the type of managed proxies.
 * This replacement makes none, so no model is ever one.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
