/*
 * Holds a controller's screen setup: a layout resource id, a menu resource with its default item,
 * a list of visible action ids, drawer settings keyed by drawer id, and a Bundle of free-form
 * values. Setters return this so calls can be chained. The string overloads turn resource names
 * into ids through CreApplication.getResourceId. The two-argument constructor layers one config
 * over a base config, and ConfigLoader stores configs like this by name.
 */
package hu.branerix.android.config;

import android.os.Bundle;
import android.util.SparseArray;

import hu.branerix.android.CreApplication;
import hu.branerix.android.R;
import hu.branerix.android.util.BundleBuilder;

import java.util.ArrayList;

public class C8rConfig {
  int layout = 0;
  int menu = 0;
  int defaultMenu = 0;
  ArrayList<Integer> visibleActions = new ArrayList<Integer>();
  SparseArray<DrawerConfig> drawerConfig = new SparseArray<DrawerConfig>();
  Bundle custom = new Bundle();

  public C8rConfig() {
  }

  /**
   * Copies field by field. The list, the SparseArray and the Bundle are shared with the source
   * rather than copied, so a change to their contents through either object shows in both. clone
   * relies on this constructor.
   */
  public C8rConfig(C8rConfig c8rConfig) {
    layout = c8rConfig.layout;
    menu = c8rConfig.menu;
    defaultMenu = c8rConfig.defaultMenu;
    visibleActions = c8rConfig.visibleActions;
    drawerConfig = c8rConfig.drawerConfig;
    custom = c8rConfig.custom;
  }

  /**
   * Starts from config and fills each unset field from baseConfig, where a zero id or an empty
   * collection counts as unset. The custom Bundles are the only part combined, through
   * BundleBuilder.merge. Example: a config with layout 0 and menu M over a base with layout L
   * gives layout L and menu M.
   */
  public C8rConfig(
      C8rConfig baseConfig,
      C8rConfig config) {
    this(config);

    if (layout == 0) {
      layout = baseConfig.layout;
    }
    if (menu == 0) {
      menu = baseConfig.menu;
    }
    if (defaultMenu == 0) {
      defaultMenu = baseConfig.defaultMenu;
    }
    if (visibleActions.size() == 0) {
      visibleActions = baseConfig.visibleActions;
    }
    if (drawerConfig.size() == 0) {
      drawerConfig = baseConfig.drawerConfig;
    }
    custom = BundleBuilder.merge(baseConfig.custom, config.custom);
  }

  /**
   * Settings for one drawer: the fragment class name, its arguments, the sliding and visibility
   * flags, the toggle style, menu and title resources, and its own list of visible action ids.
   * Every setter returns this.
   */
  public static class DrawerConfig {
    public enum ToggleStyle {
      NONE,
      HOME,
      ACTION
    }

    public String clazz = null;
    public Bundle args = new Bundle();
    public boolean sliding = true;
    public boolean visible = false;
    public ToggleStyle toggleStyle = ToggleStyle.NONE;
    public int toggleMenu = 0;
    public int toggleTitle = R.string.branerix__drawer_open;
    ArrayList<Integer> visibleActions = new ArrayList<Integer>();

    public DrawerConfig setClass(String fragmentClass) {
      clazz = fragmentClass;
      return this;
    }

    public DrawerConfig setArguments(Bundle arguments) {
      args = arguments;
      return this;
    }

    public DrawerConfig setSlidingEnabled(boolean sliding) {
      this.sliding = sliding;
      return this;
    }

    public DrawerConfig setVisibility(boolean visibility) {
      visible = visibility;
      return this;
    }

    public DrawerConfig setVisibleActions(ArrayList<Integer> visibleActions) {
      this.visibleActions = visibleActions;
      return this;
    }

    public DrawerConfig setToggleMenu(int menuResource) {
      toggleMenu = menuResource;
      return this;
    }

    public DrawerConfig setToggleStyle(ToggleStyle style) {
      toggleStyle = style;
      return this;
    }

    @Override
    public String toString() {
      return String.format("class: %s, style: %s, visible: %s", clazz, toggleStyle, visible);
    }
  }

  public C8rConfig setMenu(String menuName, String menuItemName) {
    return setMenu(CreApplication.getResourceId(String.format("@menu/%s", menuName)),
        CreApplication.getResourceId(String.format("@id/%s", menuItemName)));
  }

  public C8rConfig setMenu(int menuResource, int defaultMenuItem) {
    menu = menuResource;
    defaultMenu = defaultMenuItem;
    return this;
  }

  public C8rConfig setLayout(String layoutName) {
    return setLayout(CreApplication.getResourceId(String.format("@layout/%s", layoutName)));
  }

  public C8rConfig setLayout(int layoutResource) {
    layout = layoutResource;
    return this;
  }

  public C8rConfig setVisibleActions(ArrayList<Integer> visibleActions) {
    this.visibleActions = visibleActions;
    return this;
  }

  /**
   * Replaces any earlier drawer config with the same id. Because the SparseArray may be shared
   * with a copied config, that copy sees the change as well.
   */
  public C8rConfig setDrawerConfig(Integer drawerId, DrawerConfig config) {
    drawerConfig.put(drawerId, config);
    return this;
  }

  /**
   * Dispatches on the runtime type so the value goes into the Bundle through the matching typed
   * put. Any other type is stored as its toString() text, so reading it back needs getString.
   */
  public C8rConfig set(String key, Object value) {
    if (value instanceof String) {
      set(key, (String) value);
    } else if (value instanceof Integer) {
      set(key, (Integer) value);
    } else if (value instanceof Boolean) {
      set(key, (Boolean) value);
    } else {
      set(key, value.toString());
    }
    return this;
  }

  public C8rConfig set(String key, String value) {
    custom.putString(key, value);
    return this;
  }

  public C8rConfig set(String key, Integer value) {
    custom.putInt(key, value);
    return this;
  }

  public C8rConfig set(String key, Boolean value) {
    custom.putBoolean(key, value);
    return this;
  }

  /**
   * The getters read only the custom Bundle. The one-argument forms fall back to the Bundle's own
   * default when the key is absent: null, 0 or false.
   */
  public boolean getBoolean(String key, boolean defaultValue) {
    return custom.getBoolean(key, defaultValue);
  }

  public String getString(String key) {
    return custom.getString(key);
  }

  public String getString(String key, String defaultValue) {
    return custom.getString(key, defaultValue);
  }

  public int getInt(String key) {
    return custom.getInt(key);
  }

  public int getInt(String key, int defaultValue) {
    return custom.getInt(key, defaultValue);
  }

  public boolean getBoolean(String key) {
    return custom.getBoolean(key);
  }

  public Object get(String key) {
    return custom.get(key);
  }

  /**
   * Shallow, as described at the copy constructor.
   */
  public C8rConfig clone() {
    return new C8rConfig(this);
  };

  public String toString() {
    return String.format(
        "layout: %s, menu: %s, actions: %s, drawers: %s, custom: %s",
        layout,
        menu,
        visibleActions,
        drawerConfig,
        custom);
  }
}
