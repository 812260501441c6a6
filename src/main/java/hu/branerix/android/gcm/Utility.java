package hu.branerix.android.gcm;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import hu.branerix.android.CreApplication;
import hu.branerix.android.R;
import hu.branerix.android.config.ConfigLoader;
import hu.branerix.android.util.Installation;

/**
 * Package-private helpers for GCM registration state and Play Services checks.
 */
class Utility {

    public static final String GCM_REGID = "regid";
    public static final String GCM_DEVICE = "device";

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity activ)
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activ);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // 9000 is the request code passed back to the activity's onActivityResult.
                GooglePlayServicesUtil.getErrorDialog(resultCode, activ, 9000).show();
            } else {
                // When the error cannot be resolved, the calling activity is closed.
                activ.finish();
            }
            return false;
        }
        return true;
    }

    public static String getRegistrationId() {
        // Returns the Installation id, not the GCM id, and only once the registered preference is
        // true. The empty string tells Registration to register.
        if(ConfigLoader.getBool(R.string.pref_gcm_registered)) {
            return Installation.id(CreApplication.getContext());
        } else {
            return "";
        }
    }

    public static void setRegistrated(boolean bol) {
        ConfigLoader.save(R.string.pref_gcm_registered, bol);
    }

    /**
     * Sender id comes from application metadata under the key held in a string resource. Missing
     * metadata gives null.
     */
    public static String getSenderId() {
        return CreApplication
            .getMetaData()
            .getString(CreApplication
                .getContext()
                .getString(R.string.branerix__metakey_gcm_sender)
            );
    }
}
