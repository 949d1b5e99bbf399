// Part of the stand-in for Realm Java (io.realm): the in-memory object store behind every Realm
// opened with one configuration name. It holds the stored objects of each model class in insertion
// order, serialises write transactions (one writing thread at a time) and tells the observed query
// results when a committed transaction wrote their class.
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    final RealmSchema schema = new RealmSchema();
    private long schemaVersion;

    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    /** per class, raised whenever the set or the order of its stored objects may have changed */
    private final Map<Class<?>, Long> versions = new HashMap<>();
    /** classes written in the open transaction */
    private final Set<Class<?>> written = new HashSet<>();
    private final List<RealmResults<?>> observed = new CopyOnWriteArrayList<>();

    private RealmStore(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    /**
     * Returns the store of the configuration's name, creating it at the configuration's schema
     * version. A store written with a lower schema version is migrated first.
     */
    static synchronized RealmStore open(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.getRealmFileName());
        if (store == null) {
            store = new RealmStore(configuration.getSchemaVersion());
            STORES.put(configuration.getRealmFileName(), store);
        } else if (store.schemaVersion > configuration.getSchemaVersion()) {
            throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                    + " is less than last set version " + store.schemaVersion + ".");
        } else if (store.schemaVersion < configuration.getSchemaVersion()) {
            if (configuration.getMigration() == null) {
                throw new IllegalStateException("Migration is required due to a schema version change from "
                        + store.schemaVersion + " to " + configuration.getSchemaVersion() + ".");
            }
            configuration.getMigration().migrate(new DynamicRealm(store), store.schemaVersion, configuration.getSchemaVersion());
            store.schemaVersion = configuration.getSchemaVersion();
        }
        return store;
    }

    // ---------------------------------------------------------------------------------------
    // Transactions

    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
    }

    void commitTransaction() {
        checkInTransaction();
        Set<Class<?>> committed;
        synchronized (this) {
            committed = new HashSet<>(written);
            written.clear();
            for (Class<?> clazz : committed) {
                touch(clazz);
            }
        }
        writeLock.unlock();
        // Listeners run on the committing thread, right after the lock is released. Realm instead
        // delivers change notifications later, on the looper thread of each listening Realm.
        for (RealmResults<?> results : observed) {
            if (committed.contains(results.getModelClass())) {
                results.notifyChanged();
            }
        }
    }

    private void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---------------------------------------------------------------------------------------
    // Writes

    synchronized <E extends RealmObject> E insert(E object, boolean update) {
        checkInTransaction();
        Class<?> clazz = object.getClass();
        Field primaryKey = primaryKey(clazz);
        if (update && primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
        written.add(clazz);
        if (object.store == this) {
            // already stored: its fields were changed in place
            return object;
        }
        if (primaryKey != null) {
            Object key = get(primaryKey, object);
            for (RealmObject stored : table(clazz)) {
                if (matches(get(primaryKey, stored), key)) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    }
                    copyFields(object, stored);
                    touch(clazz);
                    @SuppressWarnings("unchecked") E result = (E) stored;
                    return result;
                }
            }
        }
        E copy = newInstance(object);
        copyFields(object, copy);
        copy.store = this;
        table(clazz).add(copy);
        touch(clazz);
        return copy;
    }

    synchronized void delete(RealmObject object) {
        checkInTransaction();
        List<RealmObject> table = table(object.getClass());
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i) == object) {
                table.remove(i);
                // The deleted object becomes a plain object that keeps its field values. Realm
                // instead invalidates it, so reading its fields afterwards throws
                // IllegalStateException.
                object.store = null;
                written.add(object.getClass());
                touch(object.getClass());
                return;
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Reads

    synchronized long version(Class<?> clazz) {
        Long version = versions.get(clazz);
        return version == null ? 0 : version;
    }

    /**
     * @return the stored objects of the class that have every given field value, in insertion
     * order, or sorted by a field when sortField is set
     */
    synchronized <E extends RealmObject> List<E> select(Class<E> clazz, Map<String, Object> conditions,
                                                        final String sortField, final Sort sortOrder) {
        List<E> result = new ArrayList<>();
        for (RealmObject stored : table(clazz)) {
            boolean match = true;
            for (Map.Entry<String, Object> condition : conditions.entrySet()) {
                if (!matches(get(field(clazz, condition.getKey()), stored), condition.getValue())) {
                    match = false;
                    break;
                }
            }
            if (match) {
                result.add(clazz.cast(stored));
            }
        }
        if (sortField != null) {
            final Field field = field(clazz, sortField);
            Collections.sort(result, new java.util.Comparator<E>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(E a, E b) {
                    Comparable va = (Comparable) get(field, a);
                    Comparable vb = (Comparable) get(field, b);
                    // nulls come first in ascending order
                    int order = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : va.compareTo(vb);
                    return sortOrder == Sort.DESCENDING ? -order : order;
                }
            });
        }
        return result;
    }

    // results are told apart by identity: equal lists may be different queries
    synchronized void observe(RealmResults<?> results) {
        for (RealmResults<?> each : observed) {
            if (each == results) {
                return;
            }
        }
        observed.add(results);
    }

    synchronized void unobserve(RealmResults<?> results) {
        for (int i = 0; i < observed.size(); i++) {
            if (observed.get(i) == results) {
                observed.remove(i);
                return;
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // Model classes

    private List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
            schema.register(clazz);
        }
        return table;
    }

    private void touch(Class<?> clazz) {
        versions.put(clazz, version(clazz) + 1);
    }

    /**
     * @return the field the model class stores under that name
     * @throws IllegalArgumentException when the class has no such field
     */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    /**
     * @return the stored fields of a model class: its own and inherited instance fields, but not
     * static or transient ones
     */
    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            Map<String, Field> byName = new LinkedHashMap<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Fields annotated with Realm's @Ignore are still stored and queried here,
                    // whereas Realm leaves them out of the schema.
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || byName.containsKey(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    byName.put(field.getName(), field);
                }
            }
            fields = new ArrayList<>(byName.values());
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(from.getClass())) {
                // Field values are copied by reference, so a linked model object or list stays the
                // caller's own object. Realm's copyToRealm also copies the objects it refers to
                // into the store.
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(E object) {
        try {
            java.lang.reflect.Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            @SuppressWarnings("unchecked") E copy = (E) constructor.newInstance();
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A model class needs a constructor without arguments: " + object.getClass(), e);
        }
    }

    /** numbers of any integral type compare by value */
    private static boolean matches(Object value, Object expected) {
        if (value instanceof Number && expected instanceof Number) {
            return ((Number) value).longValue() == ((Number) expected).longValue();
        }
        return value == null ? expected == null : value.equals(expected);
    }
}
