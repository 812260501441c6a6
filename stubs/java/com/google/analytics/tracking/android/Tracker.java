// Stand-in for Google Analytics v3 (not served here): keeps the set fields and the hits it was sent.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> mFields = new HashMap<>();
    public final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(mFields);
        hit.putAll(params);
        hits.add(hit);
    }
}
