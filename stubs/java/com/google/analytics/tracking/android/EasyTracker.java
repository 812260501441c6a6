// Stand-in for Google Analytics v3 (not served here): reports activity starts and stops as hits.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker extends Tracker {

    private static EasyTracker sInstance;

    private EasyTracker() {
        // The tracking id is fixed here, while the real EasyTracker reads it from the app's
        // analytics.xml resource.
        super("easytracker");
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        send(activityHit("start", activity));
    }

    public void activityStop(Activity activity) {
        send(activityHit("stop", activity));
    }

    private static Map<String, String> activityHit(String event, Activity activity) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "appview");
        hit.put("&cd", activity.getClass().getName());
        hit.put("activity", event);
        return hit;
    }
}
