/*
 * Registers configs under controller names through ConfigLoader and checks what ControllerManager
 * does with them. One test covers which layout a controller inflates, the other which menu items
 * it shows.
 */
package hu.branerix.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import hu.branerix.android.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import hu.branerix.android.host.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ControllerManagerTest {

    /**
     * Minimal controller whose config name is passed in, so each test chooses which registered
     * config it matches; its default config is empty.
     */
    public static class Controller extends Fragment implements ConfigurableC8r {
        final String name;

        public Controller(String name) {
            this.name = name;
        }

        @Override
        public C8rConfig getDefaultC8rConfig() {
            return new C8rConfig();
        }

        @Override
        public String getConfigClassName() {
            return name;
        }
    }

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void layoutComesFromTheConfigElseFromTheDefault() {
        // Configs are looked up by getConfigClassName, so "Listed" matches this config and
        // "Unknown" matches none.
        ConfigLoader.putC8rConfigs("Listed", new C8rConfig().setLayout(R.layout.branerix__layout_list));
        ConfigLoader.putC8rConfigs("Unset", new C8rConfig());

        // The layout argument is the fallback, used when the config sets no layout or no config
        // exists.
        View configured = ControllerManager.setLayout(new Controller("Listed"), R.layout.branerix__empty, inflater, null);
        View unset = ControllerManager.setLayout(new Controller("Unset"), R.layout.branerix__empty, inflater, null);
        View unknown = ControllerManager.setLayout(new Controller("Unknown"), R.layout.branerix__empty, inflater, null);

        // branerix__layout_list inflates to a ListView, which is how the configured layout is told
        // apart from the fallback.
        assertTrue(configured instanceof ListView);
        assertFalse(unset instanceof ListView);
        assertFalse(unknown instanceof ListView);
        try {
            // With no fallback argument and an empty default config, setLayout throws with "No
            // layout specified.".
            ControllerManager.setLayout(new Controller("Unknown"), inflater, null);
            fail("a controller without config and default layout has no layout");
        } catch (RuntimeException e) {
            assertEquals("No layout specified.", e.getMessage());
        }
    }

    @Test
    public void configuredActionsAreShownAndVisibleOnesStay() {
        // The PopupMenu only supplies a real Menu to work on; it is never shown.
        Menu menu = new PopupMenu(RuntimeEnvironment.getApplication(), new View(RuntimeEnvironment.getApplication())).getMenu();
        menu.add(0, 1, 0, "one").setVisible(false);
        menu.add(0, 2, 0, "two").setVisible(false);
        menu.add(0, 3, 0, "three").setVisible(true);
        // Only action 1 is listed: item 2 must stay hidden, and item 3, already visible, must not
        // be hidden.
        ConfigLoader.putC8rConfigs("Actions", new C8rConfig().setVisibleActions(new ArrayList<>(Arrays.asList(1))));

        ControllerManager.showEnabledActions(new Controller("Actions"), menu);

        assertTrue(menu.findItem(1).isVisible());
        assertFalse(menu.findItem(2).isVisible());
        assertTrue(menu.findItem(3).isVisible());

        // a drawer that is not registered shows nothing
        ControllerManager.showEnabledDrawerActions(menu, 42);
        assertFalse(menu.findItem(1).isVisible());
        assertFalse(menu.findItem(3).isVisible());
    }
}
