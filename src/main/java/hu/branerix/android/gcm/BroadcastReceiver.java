package hu.branerix.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM intents and hands them, holding a wake lock, to {@link Service}.
 */
public class BroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setComponent(new ComponentName(context, Service.class)));
        setResultCode(android.app.Activity.RESULT_OK);
    }
}
