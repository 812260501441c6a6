/*
 * Exercises the library's spice fragments, menu drawer and shelf thumbnails, using small models
 * declared here: Hit rows parsed from a search, a Config object, and menu Items that record their
 * calls. Fragments are added to a plain FragmentActivity whose content is a FrameLayout with the
 * library's main container id. Results are checked through adapters, container views and the
 * number of search requests the server saw. HitList.query is static and read when a HitList is
 * constructed, so a changed query affects only lists made afterwards; the test that changes it
 * sets it back at the end.
 */
package hu.branerix.android.magazin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import hu.branerix.android.config.C8rConfig;
import hu.branerix.android.config.ConfigLoader;
import hu.branerix.android.host.Device;
import hu.branerix.android.model.BaseListAdapter;
import hu.branerix.android.model.BaseMenuItem;
import hu.branerix.android.model.abstracts.AbstractModel;
import hu.branerix.android.model.abstracts.AbstractModelList;
import hu.branerix.android.model.abstracts.AbstractRequest;
import hu.branerix.android.model.annotation.LayoutSettings;
import hu.branerix.android.model.annotation.ViewMeta;
import hu.branerix.android.ui.AbstractMenuDrawerActivity;
import hu.branerix.android.ui.AbstractSpiceFragment;
import hu.branerix.android.ui.AbstractSpiceListFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LibrarySpiceTest extends ServerTest {

    /**
     * Unknown JSON fields are ignored, so only issue_id is read. ViewMeta binds getTitle to the
     * title view of the named layout.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @LayoutSettings(name = "branerix__menu_item")
    public static class Hit extends AbstractModel {
        @JsonProperty("issue_id")
        public int issue;

        @ViewMeta(id = "branerix__menu_item_title")
        public String getTitle() {
            return "Lapszám " + issue;
        }

        @Override
        public String toShortString() {
            return getTitle();
        }
    }

    /**
     * An empty subclass fixes the list's element type, so the request can be given Hits.class.
     */
    public static class Hits extends AbstractModelList<Hit> {
    }

    public static class HitList extends AbstractSpiceListFragment<Hits> {
        public HitList() {
            super(new AbstractRequest<Hits>(Hits.class, "https://api.example/api/search?q=" + query) {});
        }

        static String query = "goulash";

        @Override
        public void onSpiceRequestSuccess(Hits hits) {
            mDataAdapter = new BaseListAdapter(getActivity(), hits);
            setListAdapter(mDataAdapter);
        }

        /**
         * The pull assertions expect a refresh to reach the server again, which shows up in the
         * search count.
         */
        @Override
        public boolean shouldClearCacheOnRefresh() {
            return true;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @LayoutSettings(name = "branerix__menu_item")
    public static class Config extends AbstractModel {
        /**
         * Filled from the version field of the server's config; the test expects 3.
         */
        public int version;

        @ViewMeta(id = "branerix__menu_item_title")
        public String getTitle() {
            return "Config " + version;
        }

        @Override
        public String toShortString() {
            return getTitle();
        }
    }

    public static class ConfigView extends AbstractSpiceFragment<Config> {
        public ConfigView() {
            super(new AbstractRequest<Config>(Config.class, "https://api.example/config/tablamagazin/1?current=0") {});
        }

        @Override
        public void onSpiceRequestSuccess(Config config) {
            // getView builds the row from the layout setting with no recycled view, and adds it as
            // the single child that the test waits for.
            addViewToContainer(config.getView(null, getContainerView()));
        }

        @Override
        public boolean shouldClearCacheOnRefresh() {
            return false;
        }

        @Override
        public C8rConfig getDefaultC8rConfig() {
            return null;
        }
    }

    @Test
    public void aSpiceFragmentShowsTheParsedObject() {
        Device device = Shelf.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        // The frame takes the main container id so the fragment transactions can add into it.
        frame.setId(R.id.branerix__main_container);
        activity.setContentView(frame);
        ConfigView view = new ConfigView();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.branerix__main_container, view).commit();

        // Waits until the parsed Config is rendered as exactly one child of the fragment's
        // container.
        device.runUntil(() -> view.getContainerView() != null && view.getContainerView().getChildCount() == 1);
        assertEquals("Config 3", ((TextView) view.getContainerView().findViewById(
                hu.branerix.android.R.id.branerix__menu_item_title)).getText().toString());
    }

    /**
     * Counts the search requests the server has recorded so far, which tells a server load from a
     * cache hit.
     */
    private static int searches() {
        return (int) server.requests.stream().filter(r -> r.startsWith("/api/search")).count();
    }

    /**
     * Adds a new HitList to the main container and runs the device for 300 ms so the transaction
     * and the request get going.
     */
    private static HitList show(Device device, FragmentActivity activity) {
        HitList list = new HitList();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.branerix__main_container, list).commit();
        device.run(300);
        return list;
    }

    @Test
    public void aSpiceListShowsTheParsedRowsFromTheCacheUntilPulledAndItsConfiguredViews() throws Exception {
        Device device = Shelf.start();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = screen.get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.branerix__main_container);
        activity.setContentView(frame);
        // HitList's configuration is registered under this key before the list is shown; the
        // header and empty views are given as layout references.
        ConfigLoader.putC8rConfigs("HitListApiSearch", new C8rConfig()
                .set(AbstractSpiceListFragment.C8rConfigKey.HEADER_VIEW, "@layout/branerix__menu_item")
                .set(AbstractSpiceListFragment.C8rConfigKey.EMPTY_VIEW, "@layout/category_section"));

        HitList list = show(device, activity);
        // Two rows come back for the goulash search, and the first reads Lapszám 2, so its
        // issue_id is 2.
        device.runUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == 2);
        assertEquals("Lapszám 2", ((Hit) list.getListAdapter().getItem(0)).toShortString());
        assertEquals(1, searches());
        assertEquals(1, ((android.view.ViewGroup) list.getView().findViewById(hu.branerix.android.R.id.branerix__headerview)).getChildCount());
        // left and shown again, the list keeps one header
        screen.pause().stop().restart().start().resume();
        assertEquals(1, ((android.view.ViewGroup) list.getView().findViewById(hu.branerix.android.R.id.branerix__headerview)).getChildCount());

        // a second load within the cache time comes from the cache
        activity.getSupportFragmentManager().beginTransaction().remove(list).commit();
        HitList again = show(device, activity);
        device.runUntil(() -> again.getListAdapter() != null && again.getListAdapter().getCount() == 2);
        assertEquals(1, searches());

        // a pull loads again
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) again.getView().findViewById(hu.branerix.android.R.id.branerix__swipe_container);
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A second recorded search shows that the pull went past the cache.
        device.runUntil(() -> searches() == 2);

        // an empty result shows the configured empty view
        HitList.query = "nowhere";
        // This configuration has no header entry, only the empty view.
        ConfigLoader.putC8rConfigs("HitListApiSearch", new C8rConfig()
                .set(AbstractSpiceListFragment.C8rConfigKey.EMPTY_VIEW, "@layout/category_section"));
        HitList empty = show(device, activity);
        // The list's android.R.id.empty view must gain exactly one child, the inflated empty
        // layout.
        device.runUntil(() -> ((android.view.ViewGroup) empty.getView().findViewById(android.R.id.empty)).getChildCount() == 1);
        // a pull that is empty again shows the empty view once
        int before = searches();
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(empty.getView().findViewById(hu.branerix.android.R.id.branerix__swipe_container))).onRefresh();
        // After the new search arrives, a further 500 ms run gives the result time to show before
        // the child count is checked.
        device.runUntil(() -> searches() > before).run(500);
        assertEquals(1, ((android.view.ViewGroup) empty.getView().findViewById(android.R.id.empty)).getChildCount());
        // Restores the static query so that later tests build lists for the usual search.
        HitList.query = "goulash";
    }

    @Test
    public void shelfThumbnailsComeFromTheServerOnceThenFromTheCache() {
        // The extra 1000 ms run lets the thumbnails load before the first tile's image is read.
        Device device = Shelf.start().run(1000);
        GridView shelf = (GridView) device.top().findViewById(R.id.magazin_shelf);
        ImageView thumb = (ImageView) shelf.getChildAt(0).findViewById(R.id.issue_pdf_thumbnail);
        assertEquals(java.awt.Color.HSBtoRGB(2 * 0.17f, 0.6f, 0.8f), ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(5, 5));

        // The request log is cleared before returning home, so finding no request ending in
        // thumb.png afterwards means the image came from the cache.
        server.requests.clear();
        Shelf.tapMenu(device, R.id.action_home);
        device.run(1000);
        thumb = (ImageView) shelf.getChildAt(0).findViewById(R.id.issue_pdf_thumbnail);
        assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
        assertTrue(server.requests.stream().noneMatch(r -> r.endsWith("thumb.png")));
    }

    @LayoutSettings(name = "branerix__menu_item")
    public static class Item extends BaseMenuItem implements AbstractModel.Navigation {
        /**
         * Static and shared by every Item. The test clears it before building the activity, so
         * indexes 0 and 1 hold this test's calls.
         */
        static final List<String> RAN = new ArrayList<>();

        public Item(String title) {
            super(title);
        }

        @Override
        public void navigate() {
            RAN.add("navigate " + getTitle());
        }

        @Override
        public void onItemClick(View v) {
            RAN.add("click " + getTitle());
        }
    }

    /**
     * Its configuration is looked up under the name Menus, which the test registers with a menu
     * index of 1 and a visible start drawer.
     */
    public static class Menus extends AbstractMenuDrawerActivity {
        @Override
        public void onCreateMenuAdapter(BaseListAdapter adapter) {
            adapter.add(new Item("Kezdőlap"));
            adapter.add(new Item("Kedvencek"));
        }

        @Override
        public C8rConfig getDefaultC8rConfig() {
            return null;
        }

        @Override
        public String getConfigClassName() {
            return "Menus";
        }
    }

    @Test
    public void aMenuDrawerListsItsItemsOpensTheConfiguredOneAndRunsATappedOne() {
        Shelf.start();
        ConfigLoader.putC8rConfigs("Menus", new C8rConfig().set("MENU_INDEX", 1).setDrawerConfig(
                android.view.Gravity.START, new C8rConfig.DrawerConfig().setVisibility(true)));
        Item.RAN.clear();

        // setup runs the activity through create, start and resume. With MENU_INDEX 1 it navigates
        // to the second item, recorded as the first call.
        Menus menus = Robolectric.buildActivity(Menus.class).setup().get();
        ListView drawer = (ListView) menus.findViewById(android.R.id.list);
        assertEquals(2, drawer.getCount());
        // getView is called with no recycled view, so the row is inflated fresh from the item's
        // layout.
        assertEquals("Kedvencek", ((TextView) drawer.getAdapter().getView(1, null, drawer)
                .findViewById(hu.branerix.android.R.id.branerix__menu_item_title)).getText().toString());
        assertEquals("navigate Kedvencek", Item.RAN.get(0));

        // A click on position 0 must reach the first item's onItemClick, recorded as the second
        // call.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        assertEquals("click Kezdőlap", Item.RAN.get(1));
    }
}
