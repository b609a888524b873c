package io.realm;

import java.util.List;

/**
 * Replacement for Realm (its native core does not run on the JVM): a query over every stored
 * object of one class.
 */
public class RealmQuery<E extends RealmObject> {
    private final List<E> items;

    RealmQuery(List<E> items) {
        this.items = items;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(items);
    }

    /**
     * The largest value of a numeric field, or null when nothing is stored.
     */
    public Number max(String fieldName) {
        Number max = null;
        for (E item : items) {
            Number value = (Number) Realm.fieldValue(item, fieldName);
            if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value;
            }
        }
        return max;
    }

    public Number sum(String fieldName) {
        long sum = 0;
        for (E item : items) {
            sum += ((Number) Realm.fieldValue(item, fieldName)).longValue();
        }
        return sum;
    }
}
