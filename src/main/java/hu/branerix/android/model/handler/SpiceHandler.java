/*
 * Runs one AbstractRequest for an activity or fragment that implements SpiceListener, acting
 * itself as the RoboSpice listener and passing results on to that implementer. setRequest must
 * come before onStart, which starts the manager and executes the request, served from cache while
 * its cache time holds. refresh reruns it, optionally evicting the cached entry and forcing a
 * network load. Results are sorted into content or empty before they are passed on.
 */
package hu.branerix.android.model.handler;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import hu.branerix.android.model.abstracts.AbstractModel;
import hu.branerix.android.model.abstracts.AbstractModelList;
import hu.branerix.android.model.abstracts.AbstractRequest;

import org.droidparts.util.L;

public class SpiceHandler<POJO> extends BaseSpiceHandler implements RequestListener<POJO>, RequestProgressListener {

    private SpiceListener<POJO> mImplementer;
    private AbstractRequest mRequest = null;
    private boolean mCacheClear = false;


    public SpiceHandler() {
    }

    public <SpiceActivity extends Activity & SpiceListener<POJO>> SpiceHandler(SpiceActivity listener,
                                                                              final Class<? extends SpringAndroidSpiceService> T) {
        super(listener, T);
        this.mImplementer = (SpiceListener<POJO>) listener;
    }

    public <SpiceFragment extends Fragment & SpiceListener<POJO>> SpiceHandler(SpiceFragment listener,
                                                                              final Class<? extends SpringAndroidSpiceService> T) {
        // No context is passed here; onStart takes it from the fragment's activity.
        super(null, T);
        this.mImplementer = (SpiceListener<POJO>) listener;

    }

    public void setRequest(AbstractRequest Request) {
        this.mRequest = Request;
    }
    public AbstractRequest getRequest() {
        return this.mRequest;
    }

    /**
     * Get content from cache or load if it is expired
     */
    public void getFromCacheAndLoadFromNetworkIfExpired() {
        // Without a request nothing is executed and no callback fires.
        if(this.mRequest!=null) {
            this.execute(this.mRequest, this);
        }
    }

    /**
     * Evicts the entry stored under the request's cache key for its result type; a request must be
     * set.
     */
    public void clearCache() {
        L.i("Clear cache: %s", this.mRequest.getUid());
        this.mSpiceManager.removeDataFromCache(this.mRequest.getResultType(), this.mRequest.getCacheKey());
    }

    @Override
    public void onStart() {
        // This happens only once: a context already set, from the activity constructor or an
        // earlier start, is kept.
        if ( Fragment.class.isInstance(this.mImplementer) && this.mContext==null) {
            this.mContext = ((Fragment) this.mImplementer).getActivity();
        }
        super.onStart();
        this.getFromCacheAndLoadFromNetworkIfExpired();
    }

    public void refresh() {
        // With setClearCacheOnRefresh(false), the default, the request may still come from cache
        // if its cache time has not passed.
        if (this.mCacheClear) {
            this.clearCache();
            // The eviction runs on another thread than the request, so the request itself also
            // takes no cached answer.
            this.mSpiceManager.execute(this.mRequest, this.mRequest.getCacheKey(), DurationInMillis.ALWAYS_EXPIRED, this);
        } else {
            this.execute(this.mRequest, this);
        }
    }

    @Override
    public void onRequestFailure(final SpiceException e) {
        // Failures and progress go straight to the implementer, with no filtering.
        this.mImplementer.onSpiceRequestFailure(e);
    }

    @Override
    public void onRequestProgressUpdate(RequestProgress requestProgress) {
        this.mImplementer.onSpiceRequestProgressUpdate(requestProgress);
    }


    @Override
    public void onRequestSuccess(final POJO pojo) {
        // Content means an AbstractModel whose UID is not null, or an AbstractModelList with at
        // least one element; a null result, an empty list, a model without a UID or any other type
        // all go to onSpiceRequestSuccessEmpty.
        if ( (pojo!=null && pojo instanceof AbstractModel && ((AbstractModel) pojo).getUID()!=null)
             || (pojo instanceof AbstractModelList && ((AbstractModelList) pojo).size()>0) ) {
            this.mImplementer.onSpiceRequestSuccess(pojo);
        } else {
            this.mImplementer.onSpiceRequestSuccessEmpty();
        }
    }

    public void setClearCacheOnRefresh(boolean Clear) {
        this.mCacheClear = Clear;
    }
}
