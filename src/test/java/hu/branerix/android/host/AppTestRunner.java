/*
 * Plugs a test lifecycle into Robolectric that resets the listed static fields by reflection after
 * each test. It also empties the host's service and download registries. Map fields are cleared in
 * place and all other listed fields set to null, so the next test sees the app as on a cold start.
 * Device.endProcess calls the same reset between app starts within one test.
 */
package hu.branerix.android.host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;

/**
 * Robolectric runner whose tests each run in a fresh app process: after a test, the app's static
 * state and its services go, as they do when Android ends the process.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        // Robolectric uses the returned class as the test lifecycle, which routes afterTest
        // through AppProcess.
        return AppProcess.class;
    }

    public static class AppProcess extends DefaultTestLifecycle {

        @Override
        public void afterTest(Method method) {
            // The app's state is reset first, then Robolectric's own teardown runs.
            endProcess();
            super.afterTest(method);
        }
    }

    /**
     * Each row names a class, then one or more of its static fields; a field name that does not
     * exist makes endProcess throw.
     */
    private static final String[][] STATICS = {
        {"hu.branerix.android.config.ConfigLoader", "sInstance"},
        {"hu.branerix.android.config.ControllerManager", "sInstance"},
        {"hu.branerix.android.model.db.DatabaseUtil", "sDatabaseHelper"},
        {"hu.branerix.android.model.db.ormlite.ManyToManyOrmModel", "cache"},
        {"hu.branerix.android.magazin.db.MagazinLoader", "sInstance", "sFilters", "sSearchResult"},
        {"hu.branerix.android.magazin.model.Issue", "sLastIssueUpdater"},
        {"hu.branerix.android.magazin.MagazinApp", "sIssues", "sCategories", "sAdverts", "sForceDownloadIssueId"},
        {"hu.branerix.android.util.LocationUtil", "sInstance"},
    };

    /** The app's static state and services go, as when Android ends the process. */
    static void endProcess() {
        try {
            for (String[] statics : STATICS) {
                // The class is loaded without being initialised here; reading the field below is
                // what can initialise it.
                Class<?> clazz = Class.forName(statics[0], false, AppTestRunner.class.getClassLoader());
                for (int i = 1; i < statics.length; i++) {
                    Field field = clazz.getDeclaredField(statics[i]);
                    field.setAccessible(true);
                    Object value = field.get(null);
                    // A Map is emptied rather than nulled, so the field still holds the same map
                    // object, now empty.
                    if (value instanceof Map) {
                        ((Map<?, ?>) value).clear();
                    } else {
                        field.set(null, null);
                    }
                }
            }
            // Services and enqueued downloads recorded by the host are dropped too, so the next
            // start begins with none.
            HostContextImpl.SERVICES.clear();
        HostDownloadManager.ENQUEUED.clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
