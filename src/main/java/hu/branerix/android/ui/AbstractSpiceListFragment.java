/*
 * Base list fragment that loads one request through a RefreshableSpiceHandler backed by
 * JSONSyncService, and fills header, footer and empty-view holders from controller config.
 * onCreateView inflates the layout through ControllerManager, hands the swipe layout to the
 * handler and adds two frame views as list header and footer. onStart then fills those frames with
 * a Fragment or layout named in the config, and an empty result fills the empty view the same way.
 * Lifecycle calls are forwarded to the handler and, when a subclass has set one, to the data
 * adapter.
 */
package hu.branerix.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestProgress;

import hu.branerix.android.CreApplication;
import hu.branerix.android.R;
import hu.branerix.android.config.C8rConfig;
import hu.branerix.android.config.ConfigurableC8r;
import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.model.BaseListAdapter;
import hu.branerix.android.model.abstracts.AbstractRequest;
import hu.branerix.android.model.handler.RefreshableSpiceHandler;
import hu.branerix.android.model.handler.SpiceFragment;
import hu.branerix.android.model.handler.SpiceListener;
import hu.branerix.android.model.service.JSONSyncService;
import hu.branerix.android.util.ClassUtil;
import hu.branerix.android.util.FragmentUtil;
import hu.branerix.android.util.ViewUtil;

import java.text.MessageFormat;
import java.util.HashMap;

import org.droidparts.util.L;

public abstract class AbstractSpiceListFragment<POJO> extends ListFragment implements SpiceListener<POJO>, SpiceFragment, ConfigurableC8r {

    /**
     * Created in the constructor and never reassigned; every spice call and lifecycle hook goes
     * through it, and getConfigClassName reads its request.
     */
    private RefreshableSpiceHandler<POJO> mSpiceHandler;
    /**
     * Left null here; subclasses set it, and onResume, onPause and getAdapter work with whatever
     * value they put in.
     */
    protected BaseListAdapter mDataAdapter;
    /**
     * Set in onCreateView; every container helper below dereferences it, so calling them before
     * the view exists throws a NullPointerException.
     */
    private ViewGroup mItemContainer;
    /**
     * Read only in onCreateView, so setLayout takes effect only when called before the view is
     * created.
     */
    protected int mLayout = R.layout.branerix__layout_swiperefresh_list;
    /**
     * Maps each config key to the id of the view group addFragment fills; the header and footer
     * ids are the frames added to the list in onCreateView, the empty id is the standard list
     * empty view.
     */
    private HashMap<String, Integer> holders = new HashMap<String, Integer>() {{
        put(C8rConfigKey.EMPTY_VIEW, android.R.id.empty);
        put(C8rConfigKey.HEADER_VIEW, R.id.branerix__headerview);
        put(C8rConfigKey.FOOTER_VIEW, R.id.branerix__footerview);
    }};

    /**
     * Chains to the request constructor with no request.
     */
    protected AbstractSpiceListFragment() {
        this(null);
    }

    /**
     * Chains with an auto refresh interval of 0.
     */
    protected AbstractSpiceListFragment(AbstractRequest request) {
        this(request, 0);
    }

    protected AbstractSpiceListFragment(AbstractRequest request, float autoRefreshInterval) {
        setHasOptionsMenu(true);
        mSpiceHandler = new RefreshableSpiceHandler<POJO>(this, JSONSyncService.class);
        // onPrepareRequest and shouldClearCacheOnRefresh are overridable calls made from the
        // constructor, so overrides run before the subclass's own fields are initialized.
        request = onPrepareRequest(request);
        // When the prepared request is null, the handler gets no request, clear-cache setting or
        // refresh interval.
        if (request != null) {
            mSpiceHandler.setRequest(request);
            mSpiceHandler.setClearCacheOnRefresh(shouldClearCacheOnRefresh());
            mSpiceHandler.setRefreshInterval(autoRefreshInterval);
        }
    }

    /**
     * Hook to replace or adjust the request; it runs from the constructor and again on every
     * invalidateRequest, and by default returns the argument unchanged.
     */
    @Override
    public AbstractRequest onPrepareRequest(AbstractRequest request) {
        return request;
    }

    /**
     * Does nothing by default.
     */
    @Override
    public void onSpiceRequestFailure(SpiceException exception) {

    }

    @Override
    public void onSpiceRequestProgressUpdate(RequestProgress requestProgress) {

    }

    /**
     * Fills the empty-view holder from the EMPTY_VIEW entry; with only the default config that
     * entry is null, so nothing is added.
     */
    @Override
    public void onSpiceRequestSuccessEmpty() {
        addFragment(C8rConfigKey.EMPTY_VIEW);
    }

    /**
     * Puts the configured Fragment class, or failing that the configured layout, into the holder of the config key
     *
     * @param configKey config key of the holder
     */
    private void addFragment(String configKey) {
        // The config value is either a Fragment class name or a layout resource name; a null value,
        // a key without a holder or a holder already filled adds nothing.
        String headerClass = getC8rConfig().getString(configKey);
        if (headerClass == null || holders.get(configKey) == null) {
            return;
        }
        // Needs the fragment's view, so this only works after onCreateView; a layout without the
        // holder id gives null here, which the next check lets through.
        ViewGroup holder = (ViewGroup) getView().findViewById(holders.get(configKey));
        if (holder != null && holder.getChildCount() > 0) {
            return;
        }
        try {
            // The value is first tried as a Fragment class name and added by holder id through
            // FragmentUtil; any exception here falls through to treating the value as a layout
            // resource name.
            Fragment headerFragment = (Fragment) ClassUtil.newInstance(Fragment.class, headerClass);
            FragmentUtil.add(headerFragment, new FragmentUtil.Target(holders.get(configKey), getActivity()));
        } catch (Exception e) {
            // Resource id looked up by name; a result of 0 or less is treated as not found and
            // only logged.
            int res = CreApplication.getResourceId(headerClass);
            if (res > 0) {
                CreApplication.getInflater().inflate(res, holder, true);
            } else {
                L.e("Config value (%s) cannot recognize as view.", headerClass);
            }
        }
    }

    /**
     * Get the Controller's config
     *
     * @return configuration bundle
     */
    public C8rConfig getC8rConfig() {
        // Looks up this fragment's config through ControllerManager, supplying getDefaultC8rConfig
        // as the default.
        return ControllerManager.getConfig(this, getDefaultC8rConfig());
    }

    /**
     * Generate Config classname
     *
     * @return className{requestUid} + Extra Classname
     */
    @Override
    public String getConfigClassName() {
        // Joins the simple class name, the request uid and the CONFIG_CLASSNAME extra (empty
        // string when absent), e.g. NewsList, uid "abc" and no extra give "NewsListabc"; if getUid
        // returns a number, MessageFormat formats it with locale grouping, so 1234 becomes
        // "1,234".
        return MessageFormat.format("{0}{1}{2}",
                getClass().getSimpleName(),
                mSpiceHandler.getRequest().getUid(),
                ControllerManager.getExtraString(this, "CONFIG_CLASSNAME", ""));
    }

    @Override
    public C8rConfig getDefaultC8rConfig() {
        // All four keys default to null, so without other config no header, footer or empty view
        // is added.
        return new C8rConfig()
                .set(C8rConfigKey.HEADER_VIEW, (String) null)
                .set(C8rConfigKey.EMPTY_VIEW, (String) null)
                .set(C8rConfigKey.FOOTER_VIEW, (String) null)
                .set(C8rConfigKey.POSTFIX, (String) null);
    }

    /**
     * @return Get the Spice Manager
     */
    @Override
    public SpiceManager getSpiceManager() {
        return mSpiceHandler.getSpiceManager();
    }

    /**
     * @param layout Set Layout identifier
     */
    @Override
    public void setLayout(int layout) {
        mLayout = layout;
    }

    /**
     * Get Request from Cache and if expired load from network
     */
    @Override
    public void getFromCacheAndLoadFromNetworkIfExpired() {
        mSpiceHandler.getFromCacheAndLoadFromNetworkIfExpired();
    }

    /**
     * Clear Cache
     */
    @Override
    public SpiceFragment clearCache() {
        // Returns this so calls can be chained, e.g.
        // clearCache().getFromCacheAndLoadFromNetworkIfExpired().
        mSpiceHandler.clearCache();
        return this;
    }

    /**
     * Reload the latest request
     */
    @Override
    public void invalidateRequest() {
        // The current request goes through onPrepareRequest again before the refresh, so an
        // override can change it between reloads.
        mSpiceHandler.setRequest(onPrepareRequest(mSpiceHandler.getRequest()));
        mSpiceHandler.refresh();
    }

    /**
     * @return the root View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ControllerManager inflates mLayout into the given container.
        View rootView = ControllerManager.setLayout(this, mLayout, inflater, container);
        // The layout must contain branerix__swipe_container, branerix__item_container and
        // android.R.id.list.
        mSpiceHandler.setSwipeLayout((SwipeRefreshLayout) rootView.findViewById(R.id.branerix__swipe_container));
        mItemContainer = (ViewGroup) rootView.findViewById(R.id.branerix__item_container);

        ((ListView) rootView.findViewById(android.R.id.list)).addHeaderView(ViewUtil.createFrame(getActivity(), R.id.branerix__headerview));
        ((ListView) rootView.findViewById(android.R.id.list)).addFooterView(ViewUtil.createFrame(getActivity(), R.id.branerix__footerview));

        return rootView;
    }

    /**
     * When the Activity is visible
     */
    @Override
    public void onStart() {
        super.onStart();
        mSpiceHandler.onStart();
        ControllerManager.setContentInTitle(getActivity(), getArguments());
        // Header and footer are filled on start, after the view exists, since the layout fallback
        // looks up holders in getView(); a later start finds them filled.
        addFragment(C8rConfigKey.HEADER_VIEW);
        addFragment(C8rConfigKey.FOOTER_VIEW);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is optional and receives resume and pause only once a subclass has set it.
        if (mDataAdapter != null) {
            mDataAdapter.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSpiceHandler.onPause();
        if (mDataAdapter != null) {
            mDataAdapter.onPause();
        }
    }

    /**
     * When the Activity is not visible anymore
     */
    @Override
    public void onStop() {
        // The handler stops before the superclass, the reverse of the order in onStart.
        mSpiceHandler.onStop();
        super.onStop();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // ControllerManager adjusts the menu after the default preparation; this hook runs because
        // the constructor calls setHasOptionsMenu(true).
        ControllerManager.onPrepareOptionsMenu(this, menu);
    }

    /**
     * Return the data adapter
     *
     * @return the data adapter
     */
    public BaseAdapter getAdapter() {
        return mDataAdapter;
    }

    /**
     * Return the item container
     *
     * @return the item container View
     */
    public ViewGroup getContainerView() {
        return mItemContainer;
    }

    /**
     * Each container helper passes its arguments unchanged to the matching ViewGroup method on the
     * item container.
     */
    public void addViewToContainer(View child) {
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

    /**
     * The InLayout variants remove children without requesting a new layout, for use while a
     * layout pass is running.
     */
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

    /**
     * Attaches the inflated layout to the item container; with attaching on, inflate returns the
     * container itself, not the new view.
     */
    public View inflateIntoContainer(int layout) {
        return inflateIntoContainer(layout, true);
    }

    /**
     * With addToRoot false the container only supplies layout params and the new view is returned
     * unattached.
     */
    public View inflateIntoContainer(int layout, boolean addToRoot) {
        return CreApplication.getInflater().inflate(layout, mItemContainer, addToRoot);
    }

    /**
     * Config keys read through C8rConfig; the header, footer and empty keys are also the keys of
     * holders.
     */
    public static class C8rConfigKey extends ConfigurableC8r.C8rConfigKey {
        public static final String
                HEADER_VIEW = "abstractspicelistfragment.fragment.header",
                FOOTER_VIEW = "abstractspicelistfragment.fragment.footer",
                EMPTY_VIEW = "abstractspicelistfragment.fragment.empty",
                POSTFIX = "abstractspicelistfragment.items.postfix";
    }
}
