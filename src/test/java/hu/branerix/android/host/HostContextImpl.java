/*
 * Replaces the context's bindService under Robolectric so that a bound service answers as it would
 * on a device. The binder is built once per service class name from a created service's onBind and
 * cached in SERVICES. onServiceConnected is posted to the main looper, so the connection fires
 * only when that looper is run.
 */
package hu.branerix.android.host;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part of binding a service, which Robolectric does not do: the first bind creates the
 * service, and every bind gets its binder on the main thread.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostContextImpl extends ShadowContextImpl {

    static final Map<String, IBinder> SERVICES = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        // Posting instead of calling lets bindService return first. binderOf runs inside the
        // posted task, so the service is also created on the main thread.
        new Handler(Looper.getMainLooper()).post(() ->
                connection.onServiceConnected(intent.getComponent(), binderOf(intent)));
        return true;
    }

    @SuppressWarnings("unchecked")
    private static synchronized IBinder binderOf(Intent intent) {
        String name = intent.getComponent().getClassName();
        if (!SERVICES.containsKey(name)) {
            try {
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(name);
                SERVICES.put(name, Robolectric.buildService(service, intent).create().get().onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return SERVICES.get(name);
    }
}
