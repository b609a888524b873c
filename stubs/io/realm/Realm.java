/*
 * Keeps one shared in-memory instance with a list per model class; unlike Realm, a transaction is
 * only a flag, so a second begin or a commit outside a transaction raises no error.
 */
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

/**
 * Replacement for Realm (its native core does not run on the JVM): keeps copies of the objects
 * in memory for the life of the process; writes happen inside a transaction, and a second
 * object with a taken primary key is refused.
 */
public class Realm {
    private static final Realm defaultInstance = new Realm();
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private boolean inTransaction;

    public static Realm getDefaultInstance() {
        return defaultInstance;
    }

    public synchronized void beginTransaction() {
        inTransaction = true;
    }

    public synchronized void commitTransaction() {
        inTransaction = false;
    }

    public synchronized void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        table(clazz).clear();
    }

    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        // Unlike Realm's live results, the query sees a copy of the table taken now, so later
        // writes don't show in it.
        return new RealmQuery<>(new ArrayList<>((List<E>) table(clazz)));
    }

    /**
     * Stores a copy of the object and returns it.
     */
    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        List<RealmObject> table = table(object.getClass());
        try {
            @SuppressWarnings("unchecked")
            E copy = (E) object.getClass().newInstance();
            for (Field field : object.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(object);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    for (RealmObject stored : table) {
                        if (value.equals(field.get(stored))) {
                            throw new IllegalArgumentException("Primary key value already exists: " + value);
                        }
                    }
                }
                field.set(copy, value);
            }
            table.add(copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    static Object fieldValue(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName, e);
        }
    }
}
