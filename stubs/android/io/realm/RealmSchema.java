// Stand-in for Realm Java's io.realm.RealmSchema: the classes of a store by their simple name.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    /**
     * @return the schema of the class, or null when the store has no such class
     */
    public synchronized RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public synchronized boolean contains(String className) {
        return classes.containsKey(className);
    }

    public synchronized RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    /**
     * Adds the class of a stored model with its fields, the first time the store meets it.
     */
    synchronized void register(Class<?> clazz) {
        if (classes.containsKey(clazz.getSimpleName())) {
            return;
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(clazz.getSimpleName());
        for (java.lang.reflect.Field field : RealmStore.fields(clazz)) {
            objectSchema.addField(field.getName(), field.getType());
        }
        classes.put(clazz.getSimpleName(), objectSchema);
    }
}
