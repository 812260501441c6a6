/*
 * Holds a RoboSpice SpiceManager bound to the given service class, together with the context it is
 * started with, and runs AbstractRequests using each request's own cache key and cache time.
 */
package hu.branerix.android.model.handler;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.request.listener.RequestListener;

import hu.branerix.android.model.abstracts.AbstractRequest;

public class BaseSpiceHandler {


    protected SpiceManager mSpiceManager;
    protected Context mContext;

    /**
     * Leaves both fields null, so a subclass must set them before onStart.
     */
    public BaseSpiceHandler() {
    }
    public BaseSpiceHandler(Context ctx, Class<? extends SpringAndroidSpiceService> T) {
        this.mSpiceManager = new SpiceManager(T);
        this.mContext = ctx;
    }

    public void onStart() {
        this.mSpiceManager.start(this.mContext);
    }

    public void onStop() {
        // Skips the stop when onStart never ran.
        if (this.mSpiceManager.isStarted()) {
            this.mSpiceManager.shouldStop();
        }
    }


    public SpiceManager getSpiceManager() {
        return this.mSpiceManager;
    }

    public <T> void execute(final AbstractRequest<T> request, final RequestListener<T> requestListener) {
        this.mSpiceManager.execute(request, request.getCacheKey(), request.getCacheTime(), requestListener);
    }


}
