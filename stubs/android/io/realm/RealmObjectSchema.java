// Stand-in for Realm Java's io.realm.RealmObjectSchema: the fields of one stored class, with
// whether each one is required (never null) or nullable.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {

    private final String className;
    /** field name -> whether it is required (primitive fields always are) */
    private final Map<String, Boolean> required = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public synchronized RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (required.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        // Any field type is accepted here, whereas Realm throws IllegalArgumentException for a
        // type it cannot store.
        boolean isRequired = fieldType.isPrimitive();
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.REQUIRED) {
                isRequired = true;
            }
        }
        required.put(fieldName, isRequired);
        return this;
    }

    public synchronized boolean hasField(String fieldName) {
        return required.containsKey(fieldName);
    }

    public synchronized boolean isRequired(String fieldName) {
        return field(fieldName);
    }

    public synchronized boolean isNullable(String fieldName) {
        return !field(fieldName);
    }

    public synchronized RealmObjectSchema setRequired(String fieldName, boolean isRequired) {
        field(fieldName);
        // Only the flag changes here, and stored values are left untouched. Realm instead turns
        // existing nulls into default values when a field becomes required.
        required.put(fieldName, isRequired);
        return this;
    }

    public synchronized RealmObjectSchema setNullable(String fieldName, boolean isNullable) {
        return setRequired(fieldName, !isNullable);
    }

    private boolean field(String fieldName) {
        Boolean isRequired = required.get(fieldName);
        if (isRequired == null) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in '" + className + "'");
        }
        return isRequired;
    }
}
