// Stand-in for Realm Java's io.realm.RealmQuery: conditions on field values of one model class,
// matched against the stored objects by field name.
package io.realm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final Map<String, Object> conditions = new LinkedHashMap<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        RealmStore.field(clazz, fieldName);
        conditions.put(fieldName, value);
        return this;
    }

    /**
     * @return the matching objects in the order they were stored
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(store, clazz, conditions, null, null);
    }

    /**
     * @return the first matching object, or null when none matches
     */
    public E findFirst() {
        List<E> found = store.select(clazz, conditions, null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The results are ready at once here; their observable gives them to a subscriber.
     *
     * @return the matching objects sorted by the field
     */
    public RealmResults<E> findAllSortedAsync(String fieldName, Sort sortOrder) {
        RealmStore.field(clazz, fieldName);
        return new RealmResults<>(store, clazz, conditions, fieldName, sortOrder);
    }
}
