/*
 * Upgrades the on-disk Realm schema one version at a time, from the stored version up to the
 * current one. Each if-block handles exactly one version, applies its changes and increments
 * oldVersion, so the next block then matches. An old file at version 3 runs blocks 3 through 8 in
 * order and ends at version 9. Most blocks first check hasField, isRequired or isNullable, so
 * repeating a change on a schema that already has it does nothing. The equals and hashCode
 * overrides make every instance interchangeable.
 */
package com.fenvitor.player.library.managers;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * <p>
 *     Realm migration schema when the live db changes
 * </p>
 */
public class RealmMigration implements io.realm.RealmMigration {
    private static final String TAG = RealmMigration.class.getSimpleName();
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {
            // add topicIds to Notification
            RealmObjectSchema s = schema.get("Notification");
            if (!s.hasField("topicIds")) {
                Log.d(TAG, "add topicIds");
                s.addField("topicIds", String.class);
            }

            // add statistic events
            if (!schema.contains("StatisticEvent")) {
                Log.d(TAG, "add StatisticEvent");
                s = schema.create("StatisticEvent");
                // type, timestamp and name are created REQUIRED so they can never hold null; sent
                // uses primitive boolean, which Realm stores as non-nullable.
                s.addField("type", String.class, FieldAttribute.REQUIRED);
                s.addField("timestamp", Date.class, FieldAttribute.REQUIRED);
                s.addField("name", String.class, FieldAttribute.REQUIRED);
                s.addField("stationId", String.class);
                s.addField("streamId", String.class);
                s.addField("duration", Long.class);
                s.addField("sourceType", String.class);
                s.addField("url", String.class);
                s.addField("screen", String.class);
                s.addField("phoneNumber", String.class);
                s.addField("application", String.class);
                s.addField("itemId", String.class);
                s.addField("itemName", String.class);
                s.addField("value", String.class);
                s.addField("sent", boolean.class);
            }

            oldVersion++;
        }

        if (oldVersion == 1) {
            RealmObjectSchema statisticEventSchema = schema.get("StatisticEvent"); // fetch StatisticEvent
            if (! statisticEventSchema.hasField("referrer")) statisticEventSchema.addField("referrer", String.class);
            oldVersion++;
        }

        if (oldVersion == 2) {
            RealmObjectSchema statisticEventSchema = schema.get("StatisticEvent"); // fetch StatisticEvent
            // Makes name non-null and sent non-nullable for files whose StatisticEvent predates
            // these attributes; each call is guarded, so it is skipped when the attribute is
            // already in place.
            if (! statisticEventSchema.isRequired("name")) statisticEventSchema.setRequired("name", true);
            if (statisticEventSchema.isNullable("sent")) statisticEventSchema.setNullable("sent", false);
            oldVersion++;
        }

        if (oldVersion == 3) {
            RealmObjectSchema statisticEventSchema = schema.get("StatisticEvent"); // fetch StatisticEvent
            // Same guarded changes as version 2; when version 2 already applied them, both checks
            // fail and only the version counter advances.
            if (! statisticEventSchema.isRequired("name")) statisticEventSchema.setRequired("name", true);
            if (statisticEventSchema.isNullable("sent")) statisticEventSchema.setNullable("sent", false);
            oldVersion++;
        }

        if (oldVersion == 4) {
            // add seen to Notification
            RealmObjectSchema s = schema.get("Notification");
            if (!s.hasField("seen")) {
                s.addField("seen", boolean.class);
            }
            oldVersion++;
        }

        if (oldVersion == 5) {
            RealmObjectSchema statisticEventSchema = schema.get("StatisticEvent"); // fetch StatisticEvent
            // These addField calls have no hasField guard, so they rely on message and
            // messageDetails (and network at version 8) being absent at this version; Realm throws
            // when a field is added twice.
            statisticEventSchema.addField("message", String.class);
            statisticEventSchema.addField("messageDetails", String.class);
            oldVersion++;
        }

        if (oldVersion == 6) {
            RealmObjectSchema s = schema.get("Notification"); // add resourceType, resourceId
            if (!s.hasField("resourceType")) {
                s.addField("resourceType", String.class);
            }
            if (!s.hasField("resourceId")) {
                s.addField("resourceId", String.class);
            }
            oldVersion++;
        }

        if (oldVersion == 7) {
            RealmObjectSchema s = schema.get("Notification"); // add uid
            // The stored field name is uId with a capital I; Realm field names are case-sensitive,
            // so model code must match it exactly.
            if (!s.hasField("uId")) {
                s.addField("uId", String.class);
            }
            oldVersion++;
        }

        if (oldVersion == 8) {
            RealmObjectSchema statisticEventSchema = schema.get("StatisticEvent"); // fetch StatisticEvent
            statisticEventSchema.addField("network", String.class);
            oldVersion++;
        }
    }

    /**
     * A constant hash and an equals that checks only the type make every RealmMigration instance
     * equal, so objects that hold different instances, such as Realm configurations, still compare
     * equal.
     */
    @Override
    public int hashCode() {
        return 37;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RealmMigration;
    }
}
