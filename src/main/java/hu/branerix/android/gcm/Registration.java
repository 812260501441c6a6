/*
 * Registers the device for push messages once and reports the resulting id to a backend. A Builder
 * collects the context, sender id, stored registration id, device token and the way to send them,
 * and build or setSaveListener wraps it in a Registration. runRegistration first checks Play
 * Services. Only when no registration id is stored does it register on a background task, pass the
 * token and new id to the save listener, and record that registration happened. The Builder is
 * shared state: the background task writes the new id back into it.
 */
package hu.branerix.android.gcm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import hu.branerix.android.util.BasicNetworkUtility;
import hu.branerix.android.util.Installation;

import java.io.IOException;
import java.util.HashMap;

public class Registration {

    private GoogleCloudMessaging mGcm;

    /**
     * Chooses whether the default save listener sends the fields with postJSON or with a plain
     * post.
     */
    public static enum DataSendType {
        JSON,
        HTML,
    }
    private Builder conf;

    public Registration(Builder builder)
    {
        conf = builder;
    }

    /**
     * The context is cast to Activity for the Play Services check, so it must be one. A failed
     * check may show a dialog or finish the activity, and then nothing is registered.
     */
    public void runRegistration() {
        // Check device for Play Services APK.
        if (Utility.checkPlayServices((Activity) conf.mCtx)) {
            mGcm = GoogleCloudMessaging.getInstance(conf.mCtx);

            // Utility.getRegistrationId returns "" until registration is recorded, so only
            // unregistered devices go on.
            if (conf.mRegId.isEmpty()) {
                new AsyncTask() {

                    @Override
                    protected String doInBackground(Object... params) {
                        String msg;
                        try {
                            if (mGcm == null) {
                                mGcm = GoogleCloudMessaging.getInstance(conf.mCtx);
                            }
                            // Blocking network call, which is why it runs in doInBackground rather
                            // than on the calling thread.
                            conf.mRegId = mGcm.register(conf.mSenderId);
                            msg = "Device registered, registration ID=" + conf.mRegId;

                            //send data to server
                            conf.saveListener.register(conf.mDeviceId, conf.mRegId);
                            // Reached only if register and the save listener return without
                            // IOException. After a failure the flag stays unset, so a later run
                            // tries again.
                            Utility.setRegistrated(true);
                        } catch (IOException ex) {
                            msg = "Error :" + ex.getMessage();
                        }
                        return msg;
                    }
                }.execute(null, null, null);
            }
        }
    }

    public static class Builder {
        private Context mCtx = null;
        private String mSenderId = null;
        /**
         * Read once when the Builder is created; a registration recorded afterwards is not seen by
         * this Builder.
         */
        private String mRegId = Utility.getRegistrationId();
        private String mDeviceId = Installation.getToken();
        /**
         * The default listener puts the two values under the configurable field names, for example
         * {"device": token, "regid": id}, and posts them to mUrl. Field names, URL and type are
         * read when register runs, so setters called after construction still apply.
         */
        RegistrationSaveListener saveListener = new RegistrationSaveListener() {
            @Override
            public void register(String deviceId, String regId) {
                HashMap<String, Object> param = new HashMap<>();
                param.put(mFieldDevice, deviceId);
                param.put(mFieldRegId, regId);
                if (mType.equals(DataSendType.JSON)) {
                    BasicNetworkUtility.postJSON(mUrl, param);
                } else if (mType.equals(DataSendType.HTML)) {
                    BasicNetworkUtility.post(mUrl, param);
                }
            }
        };
        private String mFieldRegId = Utility.GCM_REGID;
        private String mFieldDevice = Utility.GCM_DEVICE;
        private String mUrl = null;
        private DataSendType mType = DataSendType.HTML;

        /**
         * The sender id comes from application metadata at construction time.
         */
        public Builder(Context ctx) {
            this.mCtx = ctx;
            this.mSenderId = Utility.getSenderId();
        }

        public Builder setUrl(String url) {
            this.mUrl = url;
            return this;
        }

        public Builder setType(DataSendType type) {
            this.mType = type;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.mDeviceId = deviceId;
            return this;
        }

        public Builder setDeviceIdFieldName(String deviceIdFieldName) {
            this.mFieldDevice = deviceIdFieldName;
            return this;
        }

        public Builder setRegIdFieldName(String regIdFieldName) {
            this.mFieldRegId = regIdFieldName;
            return this;
        }

        public Registration build() {
            return new Registration(this);
        }

        /**
         * If you want to use an other save listener, you can re-write the
         * BasicNetworkUtility and this listener.
         *
         * @param listener listener that saves the registration
         * @return new Registration
         */
        public Registration setSaveListener(RegistrationSaveListener listener) {
            // Unlike the other setters, this returns a built Registration, so it has to be the
            // last call in a chain.
            this.saveListener = listener;
            return new Registration(this);
        }
    }
}
