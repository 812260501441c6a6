/*
 * Keeps one shared instance that tracks the device location through a Play services location
 * client and answers distance, static map and route queries against it. startLocationRequest
 * stores a fallback point, checks Play services and connects the client; onConnected then asks for
 * periodic updates, and each update replaces the stored location and is passed on to the optional
 * listener. Until the first update arrives, every query that uses the tracked location gets the
 * fallback or default point instead. The static helpers reach the same instance through
 * getInstance, and stopLocationRequest disconnects the client.
 */
package hu.branerix.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

import hu.branerix.android.CreApplication;
import hu.branerix.android.model.handler.OnClickNavigationListener;

import java.util.Locale;

import org.droidparts.util.L;

public class LocationUtil implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    private static LocationUtil sInstance;
    // google static map
    private static final String STATICMAP_URL_COLOR = "http://maps.google.com/maps/api/staticmap?center=%1$s,%2$s&zoom=%5$d&size=%3$dx%4$d&sensor=false&markers=color:%6$s|%1$s,%2$s";
	private static final String ROUTE_URI = "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f";
	private static final double EARTH_RADIUS = 6378.137;
	/**
	 * These are not final, so setDefaultLocation changes what later default lookups and the
	 * no-argument startLocationRequest use; it does not move a location already stored.
	 */
	private static double DEFAULT_LAT = 47.471944, DEFAULT_LONG = 19.050278; // Budapest

    private LocationClient mClient;
    /**
     * Shared by every client; the interval is in milliseconds, so 5 * 1000 asks for an update
     * about every 5 seconds.
     */
    private static LocationRequest mRequest = LocationRequest.create().setInterval(5 * 1000);
    private LocationListener mLocationListener = null;
    private OnConnectedListener mOnConnectedListener = null;
    private OnDisconnectedListener mOnDisconnectedListener = null;
    private boolean isChanged = false;

    /**
     * Starts at the default point so distance and route calls have coordinates before any client
     * connects or reports a fix.
     */
    private Location mLocation = getDefaultLocation();

    public static Location getDefaultLocation(){
        return getLocation(DEFAULT_LAT, DEFAULT_LONG);
    }

	public static Location getLocation(double latitude, double longitude) {
		Location loc = new Location("");
        loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		return loc;
	}

    public static void setDefaultLocation(double latitude, double longitude){
        DEFAULT_LAT = latitude;
        DEFAULT_LONG = longitude;
    }

    public static LatLng getDefaultLatLng(){
        return getLatLng(DEFAULT_LAT, DEFAULT_LONG);
    }

	public static LatLng getLatLng(double latitude, double longitude) {
		return new LatLng(latitude, longitude);
	}

    public static void startLocationRequest(Context ctx) {
        startLocationRequest(ctx, DEFAULT_LAT, DEFAULT_LONG);
    }

    /**
     * Each call first overwrites the stored location with the fallback. ctx is cast to Activity
     * for the Play services check, so it must be an Activity.
     */
    public static void startLocationRequest(Context ctx, double fallbackLatitude, double fallbackLongitude){
        LocationUtil lu = LocationUtil.getInstance();
        lu.setLocation(fallbackLatitude, fallbackLongitude);
        if (lu.checkPlayServices((Activity) ctx)) {
            // A new client is made only when none exists or the old one is neither connected nor
            // connecting, so repeated calls do not open parallel connections. The singleton serves
            // as both the connection callback and the failure listener.
            if (sInstance.mClient == null || (!sInstance.mClient.isConnected() && !sInstance.mClient.isConnecting())) {
                sInstance.mClient = new LocationClient(ctx, lu, lu);
                sInstance.mClient.connect();
            }
        }
    }


    public static LocationUtil getInstance() {
        if (sInstance == null)
            sInstance = new LocationUtil();
        return sInstance;
    }
    public static void setLocation(double latitude, double longitude) {
        sInstance.mLocation = LocationUtil.getLocation(latitude, longitude);
    }

    private LocationUtil() {
    }

    /**
     * Returns true only for SUCCESS. A recoverable error shows the Play services dialog, and any
     * other error finishes the activity; both paths return false, so no client is created.
     */
    private boolean checkPlayServices(Activity activity) {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        // If Google Play services is available
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
            // Google Play services was not available for some reason
        } else {
            // Get the error dialog from Google Play services
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        9000);
                errorDialog.show();
            } else
                activity.finish();
            return false;
        }
    }

    /**
     * Disconnects only a client that is connected or connecting. The client object is kept, so a
     * later start sees it disconnected and builds a new one.
     */
    public static void stopLocationRequest() {
        if (sInstance != null && sInstance.mClient != null && (sInstance.mClient.isConnected() || sInstance.mClient.isConnecting()))
            sInstance.mClient.disconnect();
    }

    /**
     * The overloads taking one point measure from the tracked location, which is the fallback or
     * default until the first update.
     */
    public static double getDistanceKm(LatLng loc1) {
        LatLng loc2 = getLatLng();
        return getDistanceKm(loc1.latitude, loc1.longitude, loc2.latitude, loc2.longitude);
    }

    public static LatLng getLatLng() {
        Location l = getInstance().mLocation;
        return getLatLng(l.getLatitude(), l.getLongitude());
    }

    /**
     * Haversine distance on a sphere with EARTH_RADIUS in kilometres. Example: (0,0) to (1,0)
     * gives dLat = 0.0174533 rad, a = sin²(0.0087266) ≈ 7.615e-5, c ≈ 0.0174533, so d ≈ 6378.137 ×
     * 0.0174533 ≈ 111.32 km. Each call is logged.
     */
    public static double getDistanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLong = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLong / 2), 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = EARTH_RADIUS * c;
        L.d("coord1: " + lat1 + "," + lon1 + "; coord2:" + lat2 + "," + lon2 + "; dist:" + d);
        return d;
    }

    public static double getDistanceKm(LatLng loc1, LatLng loc2) {
        return getDistanceKm(loc1.latitude, loc1.longitude, loc2.latitude, loc2.longitude);
    }

    public static double getDistanceKm(Location loc1) {
        Location loc2 = getLocation();
        return getDistanceKm(loc1.getLatitude(), loc1.getLongitude(),
                loc2.getLatitude(), loc2.getLongitude());
    }

    public static Location getLocation() {
        return LocationUtil.getInstance().mLocation;
    }

    public static double getDistanceKm(Location loc1, Location loc2) {
        return getDistanceKm(loc1.getLatitude(), loc1.getLongitude(), loc2.getLatitude(), loc2.getLongitude());
    }

    public static double getDistanceKm(double lat1, double lon1) {
        Location loc2 = getLocation();
        return getDistanceKm(lat1, lon1, loc2.getLatitude(), loc2.getLongitude());
    }

    /**
     * Returns the tracked location only after at least one update was received; before that it
     * asks a connected client for its last known fix, and with no client or none connected yet it
     * returns the default location, not a fallback passed to startLocationRequest.
     */
    public static Location getIfChangedOrLastKnownLocation() {
        LocationUtil self = getInstance();
        return self.mClient != null
                ? (self.isChanged
                ? getLocation()
                : (self.mClient.isConnected() ? self.mClient.getLastLocation() : getDefaultLocation()))
                : getDefaultLocation();
    }


    /**
     * Static map url with given color in r,g,b
     */
    public static String getMapImage(LatLng latLng, int markerColorId, int zoom, int widthId, int heightId) {
        return getMapImage(latLng.latitude, latLng.longitude, markerColorId, zoom, widthId, heightId);
    }

    /**
     * The ids are resource ids resolved through the application context: a color, an integer zoom
     * level and two dimensions whose pixel values are truncated to int for the image size.
     */
    public static String getMapImage(double lat, double lng, int markerColorId, int zoom, int widthId, int heightId) {
        return getMapImage(lat, lng,
                CreApplication.getContext().getResources().getColor(markerColorId),
                CreApplication.getContext().getResources().getInteger(zoom),
                new Point(
                        (int) CreApplication.getContext().getResources().getDimension(widthId),
                        (int) CreApplication.getContext().getResources().getDimension(heightId)
                ));
    }

    public static String getMapImage(double lat, double lng, int markerColor, int zoom, Point size) {
        // The pattern reuses argument 1 and 2 for both the map centre and the marker. %06X pads
        // the color to at least six upper-case hex digits, so 0xFF0000 gives "0xFF0000".
        return String.format(STATICMAP_URL_COLOR, lat, lng, size.x, size.y, zoom, String.format("0x%06X", markerColor));
    }

    public static String getMapImage(Location loc,int markerColorId, int zoom, int widthId, int heightId) {
        return getMapImage(loc.getLatitude(), loc.getLongitude(), markerColorId, zoom, widthId, heightId);
    }


    public static LocationRequest getRequest() {
        return mRequest;
    }

    public static void setOnConnectedListener(OnConnectedListener listener) {
        getInstance().mOnConnectedListener = listener;
    }

    public static void setOnDisconnectedListener(OnDisconnectedListener listener) {
        getInstance().mOnDisconnectedListener = listener;
    }

    public static void setLocationListener(LocationListener listener) {
        getInstance().mLocationListener = listener;
    }

    public static boolean isConnected() {
        return  getInstance().mClient.isConnected();
    }

    public static boolean isConnecting() {
        return  getInstance().mClient.isConnecting();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates can only be requested on a connected client, which is why the request is made
        // here rather than when connecting.
        mClient.requestLocationUpdates(mRequest, this);
        L.d("LocationClient connected");
        if (mOnConnectedListener != null)
            mOnConnectedListener.onConnected(bundle);
    }

    @Override
    public void onDisconnected() {
        L.d("LocationClient disconnected");
        if (mOnDisconnectedListener != null)
            mOnDisconnectedListener.onDisconnected();
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Setting the flag makes getIfChangedOrLastKnownLocation return this stored fix from now
        // on instead of asking the client.
        isChanged = true;
        mLocation = loc;
        // Only one listener is held; each setter replaces the previous one and null stops
        // forwarding.
        if (mLocationListener != null)
            mLocationListener.onLocationChanged(loc);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        L.d("LocationClient connection failed.");
    }

    public static OnClickNavigationListener onClickToRoute(Context ctx, double destinationLat, double destinationLong) {
        // The route starts at the tracked location, i.e. the fallback or default point until an
        // update arrives.
        return onClickToRoute(ctx, getInstance().mLocation.getLatitude(), getInstance().mLocation.getLongitude(),
                destinationLat, destinationLong);
    }

    public static OnClickNavigationListener onClickToRoute(Context ctx, double sourceLat, double sourceLong,
                                                           double destinationLat, double destinationLong) {
        // Locale.ENGLISH keeps '.' as the decimal separator in the URI; %f writes six decimals, so
        // 47.471944 stays "47.471944". The URI is passed under the key "DATA" with ACTION_VIEW.
        return new OnClickNavigationListener(ctx, Intent.ACTION_VIEW, new BundleBuilder().putString("DATA",
                String.format(Locale.ENGLISH, ROUTE_URI, sourceLat, sourceLong, destinationLat, destinationLong)).build());
    }

    public static interface OnConnectedListener {
        void onConnected(Bundle bundle);
    }

    public static interface OnDisconnectedListener {
        void onDisconnected();
    }

}
