package hu.branerix.android.model;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.simple.BitmapRequest;

import hu.branerix.android.CreApplication;
import hu.branerix.android.model.service.ImageSyncService;
import hu.branerix.android.model.view.MetaContainer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;

import org.droidparts.util.L;

/**
 * Loads remote images into ImageViews through a SpiceManager.
 */
public class SpiceImageLoader implements OnScrollListener{

    public static final String IMGSTATE_KEY = "SpiceImageLoader.imageState";
    public static final String PREQUEST_KEY = "SpiceImageLoader.pendingRequest";
    public static final Collection<? extends String> META_KEYS = Arrays.asList(
            IMGSTATE_KEY, // Loading state of the image in the view
            PREQUEST_KEY // Stores a reference to a pending request so it can be canceled when no longer needed
    );

    /**
     * Loading state stored in each view's metadata under IMGSTATE_KEY.
     */
    public enum ImageState {
        EMPTY,
        LOADING_WITH_NETWORK,
        LOADING_CACHE_ONLY,
        LOADING_COMPLETE
    }

    /**
     * Sets the loaded bitmap on the view of the given metadata and updates its state keys.
     */
    private class BitmapRequestListener implements RequestListener<Bitmap>, RequestProgressListener {

        private final MetaContainer.ViewMetaData mTarget;
        /** The view's pending request when this listener was made. */
        private final Object mRequest;

        public BitmapRequestListener(MetaContainer.ViewMetaData target) {
            mTarget = target;
            mRequest = target.get(PREQUEST_KEY);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Failure only logs: the view keeps the default drawable and its state and pending
            // request are left as they were.
            L.i("Image loading error: %s", spiceException.getMessage());

        }

        @Override
        public void onRequestSuccess(Bitmap bitmap) {
            // A view that has asked for another image since then keeps that one.
            if (mTarget.get(PREQUEST_KEY) != mRequest) {
                return;
            }
            // A null bitmap resets the state to EMPTY and leaves the default drawable in place.
            if(bitmap == null) {
                mTarget.set(IMGSTATE_KEY, ImageState.EMPTY);
            } else {
                mTarget.set(IMGSTATE_KEY, ImageState.LOADING_COMPLETE);
                ((ImageView)mTarget.view).setImageBitmap(bitmap);
                mTarget.view.setVisibility(View.VISIBLE);
            }
            // Cleared so the next requestImage for this view does not cancel a finished request.
            mTarget.set(PREQUEST_KEY, null);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress requestProgress) {
        }
    }
    /**
     * Updated by onScrollStateChanged; SCROLL_STATE_FLING makes new requests cache-only.
     */
    private int mLastScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * In hours: 24 * DateUtils.HOUR_IN_MILLIS = 86,400,000 ms cache lifetime.
     */
    private long mCacheDuration = 24;

    protected SpiceManager mSpiceManager = new SpiceManager(ImageSyncService.class);
    private final String mBaseUrl;
    private Drawable mDefaultDrawable;

    public SpiceImageLoader(String apiUrl, int loadingDrawable) {
        mSpiceManager.start(CreApplication.getContext());
        mBaseUrl = apiUrl;
        // If no drawable is returned for this id, the same id is read as a color resource.
        mDefaultDrawable = CreApplication.getContext().getResources().getDrawable(loadingDrawable);
        if (mDefaultDrawable == null) {
            mDefaultDrawable = new ColorDrawable(CreApplication.getContext().getResources().getColor(loadingDrawable));
        }
    }

    /**
     * Request an image to be laid in a view from a path relative to the base url.
     * A pending request for the same view is canceled first.
     * @param iv
     * @param path
     */
    public void requestImage(ImageView iv, String path) {
        // A null or empty path only logs; the view keeps its current image and state.
        if (path == null || path.isEmpty())
            L.i("View: %s, path is empty", iv.getId());
        else {
            MetaContainer.ViewMetaData meta = MetaContainer.getMetaData(iv);
            // The default drawable is shown first so a recycled view does not keep showing its
            // previous image.
            iv.setImageDrawable(mDefaultDrawable);
            meta.set(IMGSTATE_KEY, ImageState.EMPTY);

            // Cancel any pending request to get the current image.
            if (meta.get(PREQUEST_KEY) != null)
                ((CachedSpiceRequest)meta.get(PREQUEST_KEY)).cancel();
            // Requests made while the list is flinging are served from the cache only.
            executeImageRequest(path, meta, mLastScrollState == SCROLL_STATE_FLING);
        }
    }

    private void executeImageRequest(String path, MetaContainer.ViewMetaData meta, boolean cacheOnly) {
        // The path is appended as is; no separator is added between base url and path.
        String imgUrl = mBaseUrl + path;

        // Cache file named after the encoded url
        File cacheFile = null;
        String filename = null;
        try {
            // The encoded full url is both the cache file name and the cache key, so one url
            // always maps to one entry. UTF-8 is always supported in Java, so the catch is never
            // reached.
            filename = URLEncoder.encode(imgUrl, "UTF-8");
            cacheFile = new File(CreApplication.getContext().getCacheDir(), filename);
        } catch (UnsupportedEncodingException e) { /*Nope, not going to happen*/ }

        // Build the request
        meta.set(PREQUEST_KEY, new CachedSpiceRequest<>(
            new BitmapRequest(imgUrl, -1, -1, cacheFile), filename, mCacheDuration*DateUtils.HOUR_IN_MILLIS
        ));
        BitmapRequestListener requestListener = new BitmapRequestListener(meta);

        // While flinging, only the cache is used
        CachedSpiceRequest<Bitmap> pendingRequest = (CachedSpiceRequest<Bitmap>) meta.get(PREQUEST_KEY);
        // Cache-only lookup uses the request's key and duration; no network call is made, and a
        // miss goes to the listener without loading.
        if(cacheOnly) {
            meta.set(IMGSTATE_KEY, ImageState.LOADING_CACHE_ONLY);
            mSpiceManager.getFromCache(pendingRequest.getResultType(), pendingRequest.getRequestCacheKey(), pendingRequest.getCacheDuration(), requestListener);
        } else {
            meta.set(IMGSTATE_KEY, ImageState.LOADING_WITH_NETWORK);
            mSpiceManager.execute(pendingRequest, requestListener);
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        mLastScrollState = i;
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i2, int i3) {}
}
