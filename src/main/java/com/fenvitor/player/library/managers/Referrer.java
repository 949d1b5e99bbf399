/*
 * Splits a referrer query string into name/value pairs. When the string is a share link for a
 * station or stream, it keeps the station and stream ids and shortens the stored value to
 * "share-station" or "share-stream"; otherwise the raw query is stored unchanged.
 */
package com.fenvitor.player.library.managers;

import java.util.HashMap;

/**
 * Parses a referrer query such as
 * utm_source=share&utm_medium=station&utm_term=&lt;stationId&gt;&utm_content=&lt;streamId&gt;
 */
public class Referrer {
    private String stationId, streamId, value;

    /**
     * value must be non-null. Pairs are split on & and name from value on =; a token without =
     * maps to "", and a repeated name keeps its last value. Example:
     * "utm_source=share&utm_medium=stream&utm_term=42&utm_content=7" gives stationId "42",
     * streamId "7" and value "share-stream". The ids are only assigned on a match, so a
     * non-matching call keeps the ids from an earlier call.
     */
    public void setValue(String value) {
        this.value = value;
        String[] tokens = value.split("&");
        HashMap<String, String> values = new HashMap<String, String>();
        for (String s: tokens) {
            // "utm_term=" splits into just ["utm_term"] because split drops trailing empty
            // strings, so it gets "" below; "a=b=c" keeps only "b".
            String[] nameandvalue = s.split("=");
            String n = nameandvalue[0];
            String v = "";
            if (nameandvalue.length > 1) v = nameandvalue[1];
            values.put(n, v);
        }
        if ("share".equals(values.get("utm_source")) && ("station".equals(values.get("utm_medium")) || "stream".equals(values.get("utm_medium")))) {
            stationId = values.get("utm_term");
            streamId = values.get("utm_content");
            this.value = values.get("utm_source")+"-"+values.get("utm_medium");
        }
    }
    public String getStationId() {
        return stationId;
    }
    public String getStreamId() {
        return streamId;
    }
    public String getValue() {
        return value;
    }
    public String toString() {
        return "Referrer(value="+value+
                (stationId!=null? " stationId="+stationId: "")+
                (streamId!=null? " streamId="+streamId: "")+
        ")";
    }
}
