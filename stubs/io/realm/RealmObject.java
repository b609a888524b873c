package io.realm;

/**
 * Replacement for Realm (its native core does not run on the JVM): the base class of stored
 * models.
 */
public abstract class RealmObject {
}
