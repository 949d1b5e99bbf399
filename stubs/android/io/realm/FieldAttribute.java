// Stand-in for Realm Java's io.realm.FieldAttribute: attributes of a field added to a schema in a
// migration.
package io.realm;

public enum FieldAttribute {
    REQUIRED
}
