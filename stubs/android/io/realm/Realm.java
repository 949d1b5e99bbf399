// Stand-in for Realm Java's io.realm.Realm (served only as Android native builds): a small working
// replacement that keeps the objects in an in-memory store per configuration name, with write
// transactions, copies into the store, and queries by field name over the stored objects.
package io.realm;

import android.content.Context;

public class Realm {

    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * Initialises the library; it sets a default configuration when none is set yet.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /**
     * @throws IllegalStateException when neither init nor setDefaultConfiguration ran before
     */
    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm(RealmStore.open(configuration));
    }

    /**
     * Starts a write transaction; it waits while another thread has one open.
     */
    public void beginTransaction() {
        store.beginTransaction();
    }

    /**
     * Ends the write transaction and tells the observed results of the classes it wrote.
     */
    public void commitTransaction() {
        store.commitTransaction();
    }

    /**
     * Stores a copy of the object.
     *
     * @return the stored copy
     * @throws IllegalArgumentException when an object with the same primary key is stored already
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkNotNull(object);
        return store.insert(object, false);
    }

    /**
     * Stores a copy of the object, or copies its fields into the stored object with the same
     * primary key.
     *
     * @return the stored object
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkNotNull(object);
        return store.insert(object, true);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    private static void checkNotNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }
}
