/*
 * Runs the config loader against ServerTest's server. The first start loads and stores a config.
 * The next start reports NOT_CHANGED and keeps the stored values. A separate test checks that a
 * loader activity calls onDependantsReady once when its two tasks end one after the other.
 */
package hu.branerix.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hu.branerix.android.magazin.R;
import hu.branerix.android.host.Host;
import hu.branerix.android.magazin.MagazinConfig;
import hu.branerix.android.magazin.ServerTest;
import hu.branerix.android.magazin.tablamagazin.TablamagazinConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ConfigLoaderServerTest extends ServerTest {

    /**
     * Drops the loaded instance so that load starts over as on a new app start, then waits for a
     * settled condition; the offline test uses it too.
     */
    static void restart() {
        ConfigLoader.sInstance = null;
        ConfigLoader.load();
        Host.idleUntil(() -> ConfigLoader.getCondition() != ConfigLoader.Condition.UNKNOWN);
    }

    @Test
    public void configIsLoadedStoredAndThenNotChanged() {
        Host.idleUntil(() -> ConfigLoader.getCondition() != ConfigLoader.Condition.UNKNOWN);

        assertTrue(ConfigLoader.sInstance instanceof TablamagazinConfig);
        assertEquals(ConfigLoader.Condition.SYNCHRONIZED, ConfigLoader.getCondition());
        assertEquals("https://api.example/api/", ConfigLoader.getString(R.string.pref_base_url));
        assertEquals(93, MagazinConfig.integer_2.category_available);
        assertEquals(91, MagazinConfig.integer_2.category_favorites);

        // the next start sends the stored version and keeps what it has
        restart();

        assertEquals(ConfigLoader.Condition.NOT_CHANGED, ConfigLoader.getCondition());
        // The last request carries current=3, the version stored by the first load.
        assertTrue(server.requests.get(server.requests.size() - 1).endsWith("?current=3"));
        assertEquals("https://api.example/api/categories", MagazinConfig.string_2.category_list_url);
        assertEquals(92, MagazinConfig.integer_2.category_downloaded);
    }

    /**
     * Starts tasks 1 and 2 before either ends, so readiness must be reported after the last end
     * only, not once for each end.
     */
    public static class Loader extends ConfigLoaderActivity {
        int ready;

        @Override
        protected void runDependants() {
            startTask(1);
            startTask(2);
            endTask(1);
            endTask(2);
        }

        @Override
        protected void onDependantsReady() {
            ready++;
            finish();
        }
    }

    @Test
    public void tasksThatEndTogetherMakeTheLoaderReadyOnce() {
        Host.idleUntil(() -> ConfigLoader.getCondition() != ConfigLoader.Condition.UNKNOWN);

        Loader loader = Robolectric.buildActivity(Loader.class).setup().get();
        // Idles the main looper so that work posted by the task ends runs before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, loader.ready);
    }
}
