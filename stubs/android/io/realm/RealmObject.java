// Stand-in for Realm Java's io.realm.RealmObject: base class of the stored models. An object that
// a Realm returns is the stored one itself (managed), so changes made to it inside a transaction
// are what later queries see.
package io.realm;

public abstract class RealmObject {

    /** the store that holds this object, null while it is a plain (unmanaged) object */
    transient RealmStore store;
}
