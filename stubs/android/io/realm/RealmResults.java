// Stand-in for Realm Java's io.realm.RealmResults: the live results of a query. They read the
// store again whenever the stored objects of their class changed, and their observable emits them
// on subscription and after every committed transaction that wrote their class.
package io.realm;

import java.util.AbstractList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final Map<String, Object> conditions;
    private final String sortField;
    private final Sort sortOrder;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    private List<E> objects;
    private long version = -1;

    RealmResults(RealmStore store, Class<E> clazz, Map<String, Object> conditions, String sortField, Sort sortOrder) {
        this.store = store;
        this.clazz = clazz;
        this.conditions = new LinkedHashMap<>(conditions);
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    private synchronized List<E> objects() {
        long current = store.version(clazz);
        if (objects == null || current != version) {
            objects = store.select(clazz, conditions, sortField, sortOrder);
            version = current;
        }
        return objects;
    }

    @Override
    public E get(int location) {
        return objects().get(location);
    }

    @Override
    public int size() {
        return objects().size();
    }

    /**
     * @throws IndexOutOfBoundsException when there are no results
     */
    public E first() {
        List<E> current = objects();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(0);
    }

    /**
     * Deletes the first result from the store, inside a transaction.
     *
     * @return false when there are no results
     */
    public boolean deleteFirstFromRealm() {
        List<E> current = objects();
        if (current.isEmpty()) {
            return false;
        }
        store.delete(current.get(0));
        return true;
    }

    /**
     * Emits these results when subscribed, and again after each committed transaction that wrote
     * their class, until unsubscribed.
     */
    public Observable<RealmResults<E>> asObservable() {
        return Observable.create(new Observable.OnSubscribe<RealmResults<E>>() {
            @Override
            public void call(final Subscriber<? super RealmResults<E>> subscriber) {
                final Runnable listener = new Runnable() {
                    @Override
                    public void run() {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(RealmResults.this);
                        }
                    }
                };
                listeners.add(listener);
                store.observe(RealmResults.this);
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        listeners.remove(listener);
                        if (listeners.isEmpty()) {
                            store.unobserve(RealmResults.this);
                        }
                    }
                }));
                listener.run();
            }
        });
    }

    Class<E> getModelClass() {
        return clazz;
    }

    void notifyChanged() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
