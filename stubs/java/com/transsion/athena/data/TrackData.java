// Stand-in for the outside analytics class com.transsion.athena.data.TrackData: the ordered key/value data of one event.
package com.transsion.athena.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackData {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public TrackData add(String key, String value) {
        values.put(key, value);
        return this;
    }

    public TrackData add(String key, int value) {
        values.put(key, value);
        return this;
    }

    public TrackData add(String key, float value) {
        values.put(key, value);
        return this;
    }

    public TrackData add(String key, long value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
