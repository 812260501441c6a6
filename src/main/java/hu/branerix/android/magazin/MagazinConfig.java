/*
 * Declares the magazine app's configuration. It holds fixed directory names and response codes,
 * plus typed containers whose fields are read through a key resource with a default resource. It
 * also registers per-screen layout and menu settings. bindAllToPublic creates the containers and
 * stores them in static fields, so other code reads values such as
 * MagazinConfig.string_2.base_url. onCreate sets the shared image loader and registers C8rConfig
 * entries keyed by screen name. Container fields are read once, when a container is constructed.
 */
package hu.branerix.android.magazin;

import android.view.Gravity;

import hu.branerix.android.CreApplication;
import hu.branerix.android.config.C8rConfig;
import hu.branerix.android.config.ConfigLoader;
import hu.branerix.android.model.SpiceImageLoader;

import java.util.ArrayList;

public class MagazinConfig extends ConfigLoader {
    public static final String CONTENT_DIR_NAME = "contents";
    public static final String RESPONSE_OK = "0";
    public static final String RESPONSE_FAILED = "1";
    public static final int ADVERT_ONLOAD = 1;
    public static final int ADVERT_PAGE = 0;
    /**
     * This pattern returns its argument unchanged: String.format(CONTENT_FILE_NAME, "12") is "12".
     */
    public static final String CONTENT_FILE_NAME = "%s";
    public static final String ADVERT_DIR_NAME = "adverts";

    /**
     * Assigned in onCreate; null before that.
     */
    public static SpiceImageLoader SIL;
    public static StringContainer string_2;
    public static IntContainer integer_2;
    public static BoolContainer bool_2;
    protected ArrayList<Integer> mMenu;
    public static ArrayContainer array;

    @Override
    protected void bindAllToPublic() {
        /**
         * All subclasses must override this code block to set new
         * variables to public for ease of use with code completion
          */
        string_2 = new StringContainer();
        integer_2 = new IntContainer();
        bool_2 = new BoolContainer();
        array = new ArrayContainer();
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        SIL = new SpiceImageLoader(
            "",
            R.drawable.empty_issue
        );

        // An anonymous ArrayList subclass filled by an instance initializer. The search action is
        // added only if a network connection exists when onCreate runs, so going online later does
        // not show it.
        mMenu = new ArrayList<Integer>() {{
            add(R.id.action_downloaded);
            add(R.id.action_favorites);
            add(R.id.action_help);
            add(R.id.action_home);
            add(R.id.action_availables);
            add(R.id.action_refresh);
            add(R.id.action_user);
        }};
        if(CreApplication.networkIsConnected()){
            mMenu.add(R.id.action_search);
        }

        // The same action list drives both the main screen and its drawer. The start-side drawer
        // names FilterFragment by its full class name, so renaming that class means updating this
        // string.
        putC8rConfigs("MainActivity", new C8rConfig()
            .setMenu(R.menu.main, R.id.action_home)
            .setLayout(R.layout.layout_main)
            .setVisibleActions(mMenu)
            .setDrawerConfig(
                Gravity.START,
                new C8rConfig.DrawerConfig()
                    .setClass("hu.branerix.android.magazin.ui.FilterFragment")
                    .setVisibleActions(mMenu)
                    .setVisibility(true)
                    .setToggleStyle(C8rConfig.DrawerConfig.ToggleStyle.HOME)
            )
        );

        putC8rConfigs("FilterFragment", new C8rConfig().setLayout(R.layout.layout_filter));
        putC8rConfigs("ShelfFragment",  new C8rConfig().setLayout(R.layout.layout_shelf));

        // The issue view reuses the main menu resource but shows only the go-to and favorites
        // actions.
        putC8rConfigs("IssueViewActivity", new C8rConfig()
            .setMenu(R.menu.main, 0)
            .setLayout(R.layout.layout_issueview)
            .setVisibleActions(new ArrayList<Integer>() {{
                add(R.id.action_goto);
                add(R.id.action_favorites);
            }})
        );
    }

    /**
     * Inner, non-static classes need a MagazinConfig instance. Fields initialize in declaration
     * order, so each URL can prepend the base_url already read: base "B" and path "/issues" give
     * "B/issues".
     */
    public class StringContainer extends StringConfig {
        public final String base_url = readString(
            R.string.pref_base_url,
            R.string.pref_string_empty
        );
        public final String category_list_url = base_url + readString(
            R.string.pref_category_list_url,
            R.string.pref_string_empty
        );
        public final String issue_list_url = base_url + readString(
            R.string.pref_issue_list_url,
            R.string.pref_string_empty
        );
        public final String advert_list_url = base_url + readString(
            R.string.pref_advert_list_url,
            R.string.pref_string_empty
        );
        public final String register_url = base_url + readString(
            R.string.pref_register_url,
            R.string.pref_string_empty
        );
        public final String purchased_list_url = base_url + readString(
            R.string.pref_purchased_list_url,
            R.string.pref_string_empty
        );
        public final String login_url = base_url + readString(
            R.string.pref_login_url,
            R.string.pref_string_empty
        );
        public final String logout_url = base_url + readString(
            R.string.pref_logout_url,
            R.string.pref_string_empty
        );
        /**
         * Format pattern with one placeholder for an existing query, so "a=1" becomes "a=1&"
         * followed by the configured token query.
         */
        public final String token_query = "%s&" + readString(
            R.string.pref_token_query,
            R.string.pref_string_empty
        );
        /**
         * Unlike the URLs around it, this value is not prefixed with base_url.
         */
        public final String link_register = readString(
            R.string.pref_link_register,
            R.string.pref_string_empty
        );
        public final String search_url = base_url + readString(
            R.string.pref_search_url,
            R.string.pref_string_empty
        );

        protected StringContainer() {
            super();
        }
    };

    public class IntContainer extends IntConfig {
        public final int splash_time = readInt(
            R.string.pref_splash_time,
            R.integer.splash_time
        );
        /**
         * Category ids fall back to the pref_integer_null resource when unset. MagazinApp links
         * issues through category_available and category_downloaded.
         */
        public final int category_favorites = readInt(
            R.string.pref_category_favorites,
            R.integer.pref_integer_null
        );
        public final int category_downloaded = readInt(
            R.string.pref_category_downloaded,
            R.integer.pref_integer_null
        );
        public final int category_available = readInt(
            R.string.pref_category_available,
            R.integer.pref_integer_null
        );

        public final int category_forsale = readInt(
            R.string.pref_category_forsale,
            R.integer.pref_integer_null
        );

        protected IntContainer() {
            super();
        }
    };

    /**
     * These two containers add no fields beyond their base config classes.
     */
    public class BoolContainer extends BoolConfig {
    };

    public class ArrayContainer extends ArrayConfig {
    }
}
