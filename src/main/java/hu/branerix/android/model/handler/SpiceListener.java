/*
 * Callbacks a screen implements to drive a SpiceHandler: request preparation, the cache-clear
 * choice, and the results it receives as content, empty, failure or progress.
 */
package hu.branerix.android.model.handler;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestProgress;

import hu.branerix.android.model.abstracts.AbstractRequest;

public interface SpiceListener<POJO> {

    public AbstractRequest onPrepareRequest(AbstractRequest request);
    public boolean shouldClearCacheOnRefresh();
    void onSpiceRequestSuccessEmpty();
    void onSpiceRequestSuccess(POJO pojo);
    void onSpiceRequestFailure(SpiceException spiceException);
    void onSpiceRequestProgressUpdate(RequestProgress progress);

}
