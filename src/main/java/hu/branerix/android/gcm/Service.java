package hu.branerix.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import hu.branerix.android.CreApplication;
import hu.branerix.android.util.ClassUtil;

/**
 * IntentService that hands each GCM message to the Handler class named in component metadata under
 * "<messageType>:handler".
 */
public class Service extends IntentService {

    public interface Handler {
        void handle(Context ctx, Intent intent);
    }

    public Service() {
        // The sender id is used only as the worker thread name.
        super(Utility.getSenderId());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The getMessageType() method tells us what kind of Google Cloud Messaging message has been sent.
        String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);

        Bundle metaData = CreApplication.getComponentMeta(this);
        Bundle data = intent.getExtras();

        // Messages without extras, or with no component metadata, are not dispatched.
        if (!data.isEmpty() && metaData != null) {
            String strHandler = metaData.getString(messageType +":handler");
            if(strHandler != null)
                ((Handler)ClassUtil.newInstance(strHandler, messageType, metaData)).handle(this, intent);
        }

        // Release the wake lock provided by the BroadcastReceiver.
        BroadcastReceiver.completeWakefulIntent(intent);
        PowerManager pm = (PowerManager) CreApplication.getContext().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "TAG");
        // The screen is woken for 15 s; the lock releases itself then.
        wakeLock.acquire(15 * 1000L);
    }
}
