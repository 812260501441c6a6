// Stand-in for Google Play services location (not served here): how often updates are wanted.
package com.google.android.gms.location;

public final class LocationRequest {

    private long mInterval = 60 * 60 * 1000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }
}
