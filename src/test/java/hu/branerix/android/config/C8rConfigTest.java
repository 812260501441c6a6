/*
 * Checks how a config built from a base and an overriding config combines the two. Also checks
 * that set stores values of other types so they can be read back as text or booleans.
 */
package hu.branerix.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import hu.branerix.android.host.AppTestRunner;

/**
 * AppTestRunner clears the app's static state after each test, so configs from one test do not
 * reach another.
 */
@RunWith(AppTestRunner.class)
public class C8rConfigTest {

    @Test
    public void mergeKeepsTheConfigAndFillsItsGapsFromTheBase() {
        ArrayList<Integer> baseActions = new ArrayList<>(Arrays.asList(10, 11));
        C8rConfig base = new C8rConfig().setLayout(1).setMenu(2, 3).setVisibleActions(baseActions)
                .setDrawerConfig(5, new C8rConfig.DrawerConfig())
                .set("shared", "base").set("onlyBase", 7);
        C8rConfig config = new C8rConfig().setLayout(4).set("shared", "config")
                .setVisibleActions(new ArrayList<Integer>());

        // Argument order matters: the first is the base, the second the config whose set values
        // win.
        C8rConfig merged = new C8rConfig(base, config);

        // Layout 4 comes from the config; menu 2 and default menu 3 come from the base, since the
        // config never set them.
        assertEquals(4, merged.layout);
        assertEquals(2, merged.menu);
        assertEquals(3, merged.defaultMenu);
        // an empty action list counts as unset
        assertSame(baseActions, merged.visibleActions);
        // The base's single drawer entry, under key 5, is carried over.
        assertEquals(1, merged.drawerConfig.size());
        assertEquals("config", merged.getString("shared"));
        assertEquals(7, merged.getInt("onlyBase"));
        // the base keeps its own values
        assertEquals("base", base.getString("shared"));
    }

    @Test
    public void setStoresOtherTypesAsText() {
        // The Object casts select the general set overload; the Long comes back as the text "3",
        // the Boolean through getBoolean.
        C8rConfig config = new C8rConfig().set("flag", (Object) true).set("size", (Object) 3L);
        assertEquals(true, config.getBoolean("flag"));
        assertEquals("3", config.getString("size"));
    }
}
