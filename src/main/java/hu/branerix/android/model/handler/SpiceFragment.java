package hu.branerix.android.model.handler;

import com.octo.android.robospice.SpiceManager;

public interface SpiceFragment {
    /**
     * Get content from cache or load if it is expired
     */
    public void getFromCacheAndLoadFromNetworkIfExpired();

    public void invalidateRequest();

    /**
     * Returns a SpiceFragment so calls can be chained.
     */
    public SpiceFragment clearCache();

    SpiceManager getSpiceManager();

    public void setLayout(int layoutResId);
}
