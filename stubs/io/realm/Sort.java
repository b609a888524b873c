package io.realm;

/**
 * Replacement for Realm (its native core does not run on the JVM): sort orders.
 */
public enum Sort {
    ASCENDING, DESCENDING
}
