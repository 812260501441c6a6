package hu.branerix.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestProgress;

import hu.branerix.android.R;
import hu.branerix.android.config.ConfigurableC8r;
import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.model.abstracts.AbstractRequest;
import hu.branerix.android.model.handler.RefreshableSpiceHandler;
import hu.branerix.android.model.handler.SpiceFragment;
import hu.branerix.android.model.handler.SpiceListener;
import hu.branerix.android.model.service.JSONSyncService;

/**
 * Extend this class if you want to automate the data loading
 * Uses {@link RefreshableSpiceHandler} to wrap the Fragment and interact with {@link SpiceManager} automatically
 *
 * @param <POJO> Abstract Request loads type
 */
public abstract class AbstractSpiceFragment<POJO> extends Fragment implements SpiceListener<POJO>, SpiceFragment, ConfigurableC8r {

    /**
     * Owns the request, the loading lifecycle and the swipe-to-refresh wiring for this fragment.
     */
    private RefreshableSpiceHandler<POJO> mSpiceHandler;
    private ViewGroup mItemContainer;
    /**
     * Replaced through setLayout, which only takes effect if called before onCreateView.
     */
    private int mLayout = R.layout.branerix__layout_swiperefresh_item;
    private String mItemKey = null;

    /**
     * Delegates with no request, so the handler is left without one until invalidateRequest sets
     * it.
     */
    protected AbstractSpiceFragment() {
        this(null);
    }

    protected AbstractSpiceFragment(AbstractRequest request) {
        // Delegates with a zero auto-refresh interval.
        this(request, 0);
    }

    /**
     * Overrides of onPrepareRequest and shouldClearCacheOnRefresh run here, before the subclass's
     * own fields are initialised, so they must not depend on those fields.
     */
    protected AbstractSpiceFragment(AbstractRequest request, float autoRefreshInterval) {
        setHasOptionsMenu(true);
        mSpiceHandler = new RefreshableSpiceHandler<POJO>(this, JSONSyncService.class);
        request = onPrepareRequest(request);
        // When onPrepareRequest returns null, the handler gets no request, clear-cache flag or
        // refresh interval.
        if (request != null) {
            mSpiceHandler.setRequest(request);
            mSpiceHandler.setClearCacheOnRefresh(shouldClearCacheOnRefresh());
            mSpiceHandler.setRefreshInterval(autoRefreshInterval);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ControllerManager.onPrepareOptionsMenu(this, menu);
    }

    @Override
    public String getConfigClassName() {
        // Makes the config name specific to the request, so a request must be set before this is
        // called.
        return getClass().getSimpleName() + mSpiceHandler.getRequest().getUid();
    }

    /**
     *
     * @return Get the Spice Manager
     */
    @Override
    public SpiceManager getSpiceManager() {
        return mSpiceHandler.getSpiceManager();
    }

    /**
     *  Reload the latest request
     */
    @Override
    public void invalidateRequest() {
        // Runs onPrepareRequest again on the current request, so overrides can rewrite it before
        // every reload.
        mSpiceHandler.setRequest(onPrepareRequest(mSpiceHandler.getRequest()));
        mSpiceHandler.refresh();
    }

    /**
     *
     * @param layout Set Layout identifier
     */
    @Override
    public void setLayout(int layout){
        mLayout = layout;
    }

    /**
     * Get Request from Cache and if expired load from network
     */
    @Override
    public void getFromCacheAndLoadFromNetworkIfExpired(){
        mSpiceHandler.getFromCacheAndLoadFromNetworkIfExpired();
    }

    /**
     * Clear Cache
     * @return SpiceFragment
     */
    @Override
    public SpiceFragment clearCache(){
        mSpiceHandler.clearCache();
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key comes from the arguments first; a saved state holding "ITEM_ID" then takes
        // precedence over them.
        if (getArguments() != null) {
            mItemKey = getArguments().getString("ITEM_ID");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey("ITEM_ID")) {
            mItemKey = savedInstanceState.getString("ITEM_ID");
        }
    }

    /**
     * When the Activity is visible
     */
    @Override
    public void onStart() {
        super.onStart();
        // The handler is started before loading so the cache-or-network load runs on a started
        // manager; the load repeats each time the fragment starts.
        mSpiceHandler.onStart();
        mSpiceHandler.getFromCacheAndLoadFromNetworkIfExpired();
        ControllerManager.setContentInTitle(getActivity(), getArguments());
    }

    /**
     * When the Activity is not visible anymore
     */
    @Override
    public void onStop() {
        // Stops the handler before the fragment itself, the reverse of onStart.
        mSpiceHandler.onStop();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSpiceHandler.onPause();
    }

    /**
     * @return the root View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain branerix__swipe_container and branerix__item_container; without the
        // item container the container helpers below have nothing to act on.
        View rootView = ControllerManager.setLayout(this, mLayout, inflater, container);
        mSpiceHandler.setSwipeLayout((SwipeRefreshLayout) rootView.findViewById(R.id.branerix__swipe_container));
        mItemContainer = (ViewGroup) rootView.findViewById(R.id.branerix__item_container);
        return rootView;
    }

    // Methods to override after defining the Spice Listener

    /**
     * Called when a request has failed.
     * @param exception possibly null specifies the exception
     */
    @Override
    public void onSpiceRequestFailure(SpiceException exception) {
    }

    /**
     *  Called when a request makes some progress.
     * @param requestProgress An object representing the current progress.
     */
    @Override
    public void onSpiceRequestProgressUpdate(RequestProgress requestProgress) {
    }

    /**
     * Called when no result is found for the request.
     */
    @Override
    public void onSpiceRequestSuccessEmpty() {
    }

    /**
     * @param request the Abstract request
     * @return the request
     */
    @Override
    public AbstractRequest onPrepareRequest(AbstractRequest request) {
        // Default keeps the request unchanged; called from the constructor and from
        // invalidateRequest.
        return request;
    }

    /**
     * Return the item Key
     * You have to define it in Activity's Intent or Arguments first with {@link hu.branerix.android.util.BundleBuilder}
     * @return the item key
     */
    public String getItemKey() {
        // Null when neither the arguments nor a saved state carry "ITEM_ID".
        return mItemKey;
    }

    /**
     * Return the item container
     * @return the item container View
     */
    public ViewGroup getContainerView() {
        return mItemContainer;
    }

    /**
     * These container helpers work only after onCreateView has found the item container.
     */
    public void addViewToContainer (View child) {
        mItemContainer.addView(child);
    }

    public void addViewToContainer(View child, int index) {
        mItemContainer.addView(child, index);
    }

    public void addViewToContainer(View child, int width, int height) {
        mItemContainer.addView(child, width, height);
    }

    public void addViewToContainer(View child, ViewGroup.LayoutParams params) {
        mItemContainer.addView(child, params);
    }

    public void addViewToContainer(View child, int index, ViewGroup.LayoutParams params) {
        mItemContainer.addView(child, index, params);
    }


    public void removeViewFromContainer(View view) {
        mItemContainer.removeView(view);
    }

    public void removeViewInContainerLayout(View view) {
        mItemContainer.removeViewInLayout(view);
    }

    public void removeViewsInContainerLayout(int start, int count) {
        mItemContainer.removeViewsInLayout(start, count);
    }

    public void removeViewFromContainerAt(int index) {
        mItemContainer.removeViewAt(index);
    }

    public void removeViewsFromContainer(int start, int count) {
        mItemContainer.removeViews(start, count);
    }

    public void removeAllViewsFromContainer() {
        mItemContainer.removeAllViews();
    }

    public void removeAllViewsInContainerLayout() {
        mItemContainer.removeAllViewsInLayout();
    }

}
