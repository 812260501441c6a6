package hu.branerix.android.gcm;

/**
 * Called on the background registration thread once GCM returns a registration id.
 */
abstract public class RegistrationSaveListener {

    /**
     * Override this method to save user token by yourself.
     * Default saving method is hu.branerix.android.util.BasicNetworkUtility.post
     *
     * @param deviceid user token from Installation.class
     * @param regid GCM registration id
     */
    public abstract void register(String deviceid, String regid);
}
