/*
 * Contract for batching tracking fields and uploading them when a call forces it.
 */
package com.zero.tan.track;

import java.util.Map;

public interface Tracker {
    void trackSlot(String sid, boolean force);

    void trackTad(Map<String,String> map, boolean force);

    void trackDestroyEvent();

    void reset();
}
