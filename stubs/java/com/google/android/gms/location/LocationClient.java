// Stand-in for Google Play services' LocationClient (not served here): connects at once and passes
// on the updates of the platform's LocationManager (GPS provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final LocationManager mLocationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private android.location.LocationListener mPlatformListener;
    private boolean mConnected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        // The failure listener is not kept, so no connection failure is ever reported.
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
    }

    public void connect() {
        mConnected = true;
        // Connects and calls onConnected at once, inside connect(), whereas the real
        // LocationClient connects asynchronously and calls back later.
        mCallbacks.onConnected(null);
    }

    public void disconnect() {
        if (mPlatformListener != null) {
            mLocationManager.removeUpdates(mPlatformListener);
        }
        mConnected = false;
        mCallbacks.onDisconnected();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return false;
    }

    public Location getLastLocation() {
        return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        mPlatformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                mPlatformListener, Looper.getMainLooper());
    }
}
