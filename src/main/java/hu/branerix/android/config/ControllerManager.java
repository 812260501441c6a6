/*
 * Keeps one shared instance that applies each controller's configuration from ConfigLoader to its
 * activity or fragment: layout, options menu items, the selected menu icon, navigation drawers,
 * the action bar title, and custom values and extras. Configuration is looked up by
 * getConfigClassName; a missing entry raises ControllerConfigNotExistsException, which the static
 * helpers catch so that they fall back to the caller's defaults. The instance holds the menu that
 * createMenu stores, the drawers registered while preparing the menu, and the selected item.
 * createMenu must run before triggerMenuItem or the drawer toggle actions can reach the menu, and
 * onPrepareOptionsMenu reapplies actions, drawers and the selection each time the menu is
 * prepared.
 */
package hu.branerix.android.config;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import hu.branerix.android.ui.AbstractDrawerActivity;
import hu.branerix.android.util.ClassUtil;
import hu.branerix.android.util.DrawableUtil;

import java.util.ArrayList;

/**
 * Collects and arranges various things to handle and update UI on change.
 * 
 */
public class ControllerManager {

    /**
     * Drawers that are currently shown, keyed by the drawer type from the configuration; the type
     * is compared with Gravity.START, so the keys are gravities. Only visible configurations stay
     * registered.
     */
    private SparseArray<C8rConfig.DrawerConfig> mDrawers = new SparseArray<C8rConfig.DrawerConfig>();
    /**
     * Both switches start true and go back to true when clear replaces the instance.
     */
    private boolean contentInTitleEnable = true, onPrepareOptionsMenuEnabled = true;
    /**
     * Set by createMenu; it stays null until then, and the selection and toggle code depend on it.
     */
    private Menu mMenu = null;
    /**
     * Zero means no item is selected yet.
     */
    private int mSelectedMenuId = 0;
    /**
     * While an item shows its selected state, this holds that item's original state list, so that
     * deselecting can put it back.
     */
    private StateListDrawable mSelectedMenuIcon = null;

    protected ControllerManager() {
    }

    /**
     * Created lazily by getInstance; clear replaces it with a fresh instance.
     */
    protected static ControllerManager sInstance = null;

    /**
     * Creates menu without default ID. Selects that item which id was set to defaultMenu.
     * 
     * @param controller
     *            Activity
     * @param menu
     *            Activity's menu.
     */
    public static <ConfigurableActivity extends Activity & ConfigurableC8r> void createMenu(ConfigurableActivity controller, Menu menu) {
        createMenu(controller, menu, 0);
    }

    /**
     * Creates menu and selects that item which id was set to defaultMenu.
     * 
     * @param controller
     *            Activity
     * @param menu
     *            Activity's menu.
     * @param defaultMenu
     *            Menu resource ID used when the configuration specifies none.
     */
    public static <ConfigurableActivity extends Activity & ConfigurableC8r> void createMenu(ConfigurableActivity controller, Menu menu, final int defaultMenu) {

        // The configured menu replaces the default only when it is nonzero, so with a default of 0
        // and no configured menu nothing is inflated.
        int menuId = defaultMenu;
        int selectedId = 0;

        try {
            C8rConfig cfg = getConfig(controller);
            menuId = cfg.menu != 0 ? cfg.menu : menuId;
            selectedId = cfg.defaultMenu != 0 ? cfg.defaultMenu : selectedId;
        } catch (ControllerConfigNotExistsException e) {
        }

        try {
            if (menuId != 0) {
                // A missing menu resource is ignored and leaves the menu as it was.
                controller.getMenuInflater().inflate(menuId, menu);
            }
        } catch (Resources.NotFoundException e) {
        }

        // Every item is hidden here; onPrepareOptionsMenu later makes visible only the configured
        // actions. Returning false from the listener leaves the click to the normal menu handling
        // after the selection is recorded.
        if (menu.hasVisibleItems()) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                menuItem.setVisible(false);
                menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        ControllerManager.getInstance().selectMenuItem(menuItem);
                        return false;
                    }
                });
            }
        }

        // This must happen before triggerMenuItem, which looks the item up in the stored menu.
        getInstance().mMenu = menu;

        if (selectedId != 0) {
            triggerMenuItem(controller, selectedId);
        }
    }

    /**
     * With no configuration for the controller, the given default is returned unchanged; otherwise
     * a new C8rConfig is built from the default and the loaded configuration.
     */
    public static C8rConfig getConfig(ConfigurableC8r activity, C8rConfig defaultConfig) {
        try {
            defaultConfig = new C8rConfig(defaultConfig, getConfig(activity));
        } catch (ControllerConfigNotExistsException e) {
        }
        return defaultConfig;
    }

    @SuppressWarnings("serial")
    public static class ControllerConfigNotExistsException extends Exception {
        public ControllerConfigNotExistsException(String message) {
            super(message);
        }
    }

    /**
     * Uses the controller's configuration class name as the key, and the message of the exception
     * carries that name.
     */
    public static C8rConfig getConfig(ConfigurableC8r activity) throws ControllerConfigNotExistsException {
        C8rConfig config = ConfigLoader.getC8rConfig(activity.getConfigClassName());

        if (config == null) {
            throw new ControllerConfigNotExistsException(activity.getConfigClassName());
        }

        return config;
    }

    /**
     * Nothing happens when the item is already selected or its icon is not a state list. The old
     * item is deselected before mSelectedMenuId changes, because setSelectedMenuIcon acts on the
     * item with the current id and restores it from mSelectedMenuIcon, which still holds that
     * item's state list.
     */
    private void selectMenuItem(MenuItem menuItem) {
        if (menuItem.getItemId() != mSelectedMenuId && menuItem.getIcon() instanceof StateListDrawable) {
            setSelectedMenuIcon(false);

            mSelectedMenuId = menuItem.getItemId();
            setSelectedMenuIcon(true);
        }

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ControllerManager getInstance() {

        if (sInstance == null) {
            sInstance = new ControllerManager();
        }

        return sInstance;
    }

    /**
     * A static method which triggers a {@link MenuItem} which activated
     * 
     * @param resource
     */
    public static void triggerMenuItem(final Activity activity, final int resource) {
        // Does nothing while createMenu has not stored a menu yet.
        if (getInstance().mMenu != null) {
            triggerMenuItem(activity, getInstance().mMenu.findItem(resource));
        }
    }

    public static void triggerMenuItem(final Activity activity, final MenuItem menuItem) {
        getInstance().selectMenuItem(menuItem);
    }

    private void setSelectedMenuIcon(boolean selected) {
        if (mMenu != null) {
            MenuItem menuItem = mMenu.findItem(mSelectedMenuId);
            if (menuItem != null) {
                if (menuItem.getIcon() instanceof StateListDrawable) {
                    // The state list is replaced by the single drawable for the chosen state, so
                    // the icon is no longer a StateListDrawable after this; later calls therefore
                    // reach the else branch.
                    mSelectedMenuIcon = (StateListDrawable) menuItem.getIcon();
                    menuItem.setIcon(DrawableUtil.getDrawableState(mSelectedMenuIcon, selected ? android.R.attr.state_selected : android.R.attr.state_empty));
                } else if (!selected) {
                    // A shown selection stays; only deselecting puts the state list back.
                    menuItem.setIcon(mSelectedMenuIcon);
                }
            }
        }
    }

    /**
     * Sets the controller layout from its configuration.
     * 
     * @param controller
     */
    public static <ConfigurableActivity extends Activity & ConfigurableC8r> void setLayout(ConfigurableActivity controller) {
        setLayout(controller, 0);
    }

    /**
     * Sets the controller layout from its configuration, falling back to the default layout.
     * 
     * @param controller
     * @param defaultLayout
     */
    public static <ConfigurableActivity extends Activity & ConfigurableC8r> void setLayout(ConfigurableActivity controller, final int defaultLayout) {
        try {
            C8rConfig cfg = getConfig(controller);
            // A nonzero configured layout wins over defaultLayout.
            controller.setContentView(cfg.layout != 0 ? cfg.layout : defaultLayout);
        } catch (ControllerConfigNotExistsException e) {
            if (defaultLayout == 0) {
                // With no configuration and no default there is no layout to set, so this fails
                // loudly.
                throw new RuntimeException("No layout specified.");
            }

            controller.setContentView(defaultLayout);
        }
    }

    /**
     * Inflates the controller layout from its configuration.
     * 
     * @param controller
     * @param inflater
     * @param container
     */
    public static <ConfigurableFragment extends Fragment & ConfigurableC8r> View setLayout(final ConfigurableFragment controller, LayoutInflater inflater, ViewGroup container) {
        return setLayout(controller, 0, inflater, container);
    }

    /**
     * Inflates the controller layout from its configuration, falling back to the default layout.
     * 
     * @param controller
     * @param defaultLayout
     * @param inflater
     * @param container
     */
    public static <ConfigurableFragment extends Fragment & ConfigurableC8r> View setLayout(final ConfigurableFragment controller, final int defaultLayout, LayoutInflater inflater, ViewGroup container) {
        View view;

        try {
            C8rConfig cfg = ControllerManager.getConfig(controller);
            // attachToRoot is false because the fragment's returned view is attached by the
            // fragment machinery, not here.
            view = inflater.inflate(cfg.layout != 0 ? cfg.layout : defaultLayout, container, false);
        } catch (ControllerConfigNotExistsException e) {
            if (defaultLayout == 0) {
                // Same rule as the activity version: no configuration and no default layout is an
                // error.
                throw new RuntimeException("No layout specified.");
            }

            view = inflater.inflate(defaultLayout, container, false);
        }

        return view;
    }

    /**
     * Shows only the actions that the given drawer's configuration makes visible.
     * 
     * @param menu
     *            Menu from Activity.
     */
    public static void showEnabledDrawerActions(Menu menu, Integer drawerType) {
        ArrayList<Integer> actions = new ArrayList<Integer>();

        try {
            // An unknown drawer type makes the lookup null; the resulting NullPointerException is
            // caught, the list stays empty, and because merge is false every item gets hidden.
            actions = (getInstance().mDrawers.get(drawerType)).visibleActions;
        } catch (NullPointerException e) {
        }

        getInstance().showEnabledActions(menu, actions, false);
    }

    /**
     * An item ends up visible if it is in visibleActions, or, with merge, if it was visible
     * before. For example, with the list [a] and merge true, an already visible item b stays
     * visible; with merge false, b is hidden.
     */
    private void showEnabledActions(Menu menu, ArrayList<Integer> visibleActions, boolean merge) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);

            // With merge, items that are already visible stay visible.
            mi.setVisible(
                    (merge && mi.isVisible()) || visibleActions.contains(Integer.valueOf(mi.getItemId())));

        }
    }

    public static void setShowContentInTitle(final boolean show) {
        getInstance().contentInTitleEnable = show;
    }

    /**
     * The activity title is used unless the arguments carry a non-null ACTIONBAR_TITLE, which then
     * replaces it.
     */
    public static void setContentInTitle(Activity activity, Bundle arguments) {
        if (isContentInTitleEnabled()) {
            String title = (String) activity.getTitle();

            if (arguments != null && arguments.containsKey("ACTIONBAR_TITLE")) {
                String extraTitle = arguments.getString("ACTIONBAR_TITLE");
                title = extraTitle == null ? title : extraTitle;
            }

            // Only ActionBarActivity has a support action bar; a missing action bar causes a
            // NullPointerException that is caught, so the title is simply not set.
            if (ActionBarActivity.class.isInstance(activity) && title != null) {
                try {
                    ((ActionBarActivity) activity).getSupportActionBar().setTitle(title);
                } catch (NullPointerException e) {

                }
            }
        }
    }

    public static boolean isContentInTitleEnabled() {
        return getInstance().contentInTitleEnable;
    }

    /**
     * Drawer fragments are skipped so that preparing a drawer's own menu does not change the
     * actions or the drawers of the screen that hosts it.
     */
    public static <ConfigurableFragment extends Fragment & ConfigurableC8r> void onPrepareOptionsMenu(ConfigurableFragment controller, Menu menu) {
        // Don't call override function for DrawerFragments
        if (!isDrawerFragment(controller)) {
            onPrepareOptionsMenu((ConfigurableC8r) controller, menu);
        }
    }

    /**
     * Compares the controller's exact class with the class that each registered drawer names, so
     * subclasses do not match.
     */
    public static <ConfigurableFragment extends Fragment & ConfigurableC8r> boolean isDrawerFragment(ConfigurableFragment controller) {
        SparseArray<C8rConfig.DrawerConfig> drawers = getInstance().mDrawers;
        boolean isOneOf = false;
        for (int i = 0; i < drawers.size(); i++) {
            if (controller.getClass().equals(ClassUtil.getClassByName(drawers.valueAt(i).clazz))) {
                isOneOf = true;
                break;
            }
        }
        return isOneOf;
    }

    public static void onPrepareOptionsMenu(ConfigurableC8r controller, Menu menu) {

        // The switch gates only actions and drawers; toggle actions and the selected icon are
        // reapplied on every call. Drawers are prepared first so that the toggles below see the
        // updated mDrawers.
        if (isOnPrepareOptionsMenuEnabled()) {
            showEnabledActions(controller, menu);
            prepareNavigationDrawers(controller);
        }
        enableNavigationToggleActions(controller);
        getInstance().setSelectedMenuIcon(true);
    }

    public static boolean isOnPrepareOptionsMenuEnabled() {
        return getInstance().onPrepareOptionsMenuEnabled;
    }

    public static void showEnabledActions(ConfigurableC8r controller, Menu menu) {

        // With no configuration the list stays empty; with merge true, items that are already
        // visible keep their state.
        ArrayList<Integer> actions = new ArrayList<Integer>();

        try {
            actions = getConfig(controller).visibleActions;
        } catch (ControllerConfigNotExistsException e) {
        }

        getInstance().showEnabledActions(menu, actions, true);

    }

    public static void prepareNavigationDrawers(ConfigurableC8r controller) {
        try {
            getInstance().prepareNavigationDrawers(controller, getConfig(controller).drawerConfig);
        } catch (ControllerConfigNotExistsException e) {
        }
    }

    /**
     * Handling navigation drawer shows on the ActionBar.
     */
    private static void enableNavigationToggleActions(final ConfigurableC8r controller) {
        // Reads the registered drawers, not the configuration, so only drawers kept visible by
        // prepareNavigationDrawers get toggles. It uses mMenu, so createMenu must have run first.
        final SparseArray<C8rConfig.DrawerConfig> config = getInstance().mDrawers;
        final AbstractDrawerActivity activity = getInstance().getDrawerActivity(controller);

        if (config != null && activity != null) {
            for (int i = 0; i < config.size(); i++) {
                C8rConfig.DrawerConfig conf = config.valueAt(i);
                final Integer type = config.keyAt(i);

                if (conf.toggleStyle == C8rConfig.DrawerConfig.ToggleStyle.ACTION) {
                    MenuItem mi = getInstance().mMenu.findItem(conf.toggleMenu);

                    if (mi != null) {
                        mi.setVisible(true);

                        mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // An open drawer is closed; otherwise any open drawer is closed
                                // first so that only this one opens.
                                if (activity.isDrawerOpen(type)) {
                                    activity.closeDrawer(type.intValue());
                                } else {
                                    activity.closeDrawer();
                                    activity.openDrawer(type);
                                }

                                ControllerManager.getInstance().selectMenuItem(menuItem);

                                return false;
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * A drawer is rebuilt only when its type is new or its configuration does not equal the
     * registered one, so repeated menu preparation does not recreate unchanged drawers.
     */
    private void prepareNavigationDrawers(ConfigurableC8r controller, SparseArray<C8rConfig.DrawerConfig> config) {

        if (config != null) {
            AbstractDrawerActivity activity = getDrawerActivity(controller);

            if (activity != null) {
                for (int i = 0; i < config.size(); i++) {
                    Integer type = config.keyAt(i);
                    C8rConfig.DrawerConfig conf = config.valueAt(i);

                    if (mDrawers.indexOfKey(type) < 0 || !mDrawers.get(type).equals(conf)) {

                        activity.createDrawer(type, conf);

                        // Only the start drawer gets the toggle listener and, with the HOME style,
                        // the home button as its indicator.
                        if (type == Gravity.START) {

                            activity.addToggleListener(conf);

                            if (conf.toggleStyle == C8rConfig.DrawerConfig.ToggleStyle.HOME) {
                                activity.setHomeAsDrawerIndicator();
                            }
                        }

                        // A configuration with visible false still goes through createDrawer, but
                        // it is then unregistered, so it gets no toggle action.
                        if (conf.visible) {
                            mDrawers.put(type, conf);
                        } else {
                            mDrawers.remove(type);
                        }

                    }

                }
            }
        }
    }

    /**
     * A fragment resolves to its hosting activity if that is an AbstractDrawerActivity; otherwise
     * the controller itself is used if it is one; in every other case the result is null and
     * drawer handling is skipped.
     */
    private AbstractDrawerActivity getDrawerActivity(ConfigurableC8r controller) {
        return Fragment.class.isInstance(controller) && AbstractDrawerActivity.class.isInstance(((Fragment) controller).getActivity())
                ? (AbstractDrawerActivity) ((Fragment) controller).getActivity()
                : AbstractDrawerActivity.class.isInstance(controller) ? (AbstractDrawerActivity) controller : null;
    }

    public static void setOnPrepareOptionsMenuEnabled(boolean onPrepareOptionsMenuEnabled) {
        getInstance().onPrepareOptionsMenuEnabled = onPrepareOptionsMenuEnabled;
    }

    public static void clear() {
        // Drops the stored menu, the drawers and the selection, and resets both switches to true.
        sInstance = new ControllerManager();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the selected state to the selected item's icon after a configuration change.
        getInstance().setSelectedMenuIcon(true);
    }

    @Override
    public ControllerManager clone() throws CloneNotSupportedException {
        // Refuses to create copies so that only the single shared instance exists.
        throw new CloneNotSupportedException();
    }

    public static Object getObject(ConfigurableC8r activity, final String key, Object o) {
        try {
            // A missing key or a null value returns the caller's default o.
            Object value = getConfig(activity).custom.get(key);
            if (value != null) {
                return value;
            }
        } catch (ControllerConfigNotExistsException e) {
        }
        return o;
    }

    public static Integer getInt(ConfigurableC8r activity, final String key, Integer i) {
        try {
            // When a configuration exists, the value comes from its getter with i as the fallback;
            // otherwise i is returned unchanged.
            i = getConfig(activity)
                    .getInt(key, i);
        } catch (ControllerConfigNotExistsException e) {
        }

        return i;
    }

    public static String getString(ConfigurableC8r activity, final String key, String s) {

        try {
            s = getConfig(activity)
                    .getString(key, s);
        } catch (ControllerConfigNotExistsException e) {
        }

        return s;
    }

    public static Boolean getBool(ConfigurableC8r activity, final String key, Boolean b) {
        try {
            b = getConfig(activity)
                    .getBoolean(key, b);
        } catch (ControllerConfigNotExistsException e) {
        }

        return b;
    }

    /**
     * Copies the fragment's arguments into the hosting activity's intent extras.
     */
    public static void delegateExtras(Fragment fragment) {
        // Needs the fragment to be attached, because it writes into its activity's intent; after
        // this, extra lookups on the activity side see the arguments.
        if (fragment.getArguments() != null) {
            fragment.getActivity().getIntent().putExtras(fragment.getArguments());
        }
    }

    public static Object getExtraObject(Fragment controller, final String key) {
        return getExtraObject(controller, key, null);

    }

    public static Object getExtraObject(Fragment controller, final String key, Object defaultValue) {
        Object value;

        // A key in the arguments wins even if its value is null, which then yields the default;
        // only an absent key falls through to the activity's intent extras.
        if (controller.getArguments() != null && controller.getArguments().containsKey(key)) {
            value = controller.getArguments().get(key);

            value = value == null ? defaultValue : value;
        } else {
            value = getExtraObject(
                    controller.getActivity(), key, defaultValue);
        }

        return value;
    }

    public static Object getExtraObject(Activity controller, final String key, Object defaultValue) {
        Object value = null;

        // With no intent the result is null, even when a default is given.
        if (controller.getIntent() != null) {
            Bundle extra = controller.getIntent().getExtras();

            if (extra != null && extra.containsKey(key)) {
                value = extra.get(key);
            }

            value = value == null ? defaultValue : value;
        }

        return value;
    }

    public static Object getExtraObject(Activity controller, final String key) {
        return getExtraObject(controller, key, null);
    }

    public static String getExtraString(Activity controller, final String key, String defaultValue) {
        // The casts in these typed getters throw ClassCastException when the stored value has
        // another type.
        return (String) getExtraObject(controller, key, defaultValue);
    }

    public static String getExtraString(Fragment controller, final String key, String defaultValue) {
        return (String) getExtraObject(controller, key, defaultValue);
    }

    public static Integer getExtraInt(Activity controller, final String key, Integer defaultValue) {
        return (Integer) getExtraObject(controller, key, defaultValue);
    }

    public static Integer getExtraInt(Fragment controller, final String key, Integer defaultValue) {
        return (Integer) getExtraObject(controller, key, defaultValue);
    }

    public static Boolean getExtraBool(Activity controller, final String key, Boolean defaultValue) {
        return (Boolean) getExtraObject(controller, key, defaultValue);
    }

    public static Boolean getExtraBool(Fragment controller, final String key, Boolean defaultValue) {
        return (Boolean) getExtraObject(controller, key, defaultValue);
    }

}
