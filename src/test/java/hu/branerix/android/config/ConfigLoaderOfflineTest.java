/*
 * Runs the app with no server answering and checks how the config loader copes. It settles on
 * NO_CONFIG and stays there after a restart. On a first start with no network it shows an alert,
 * and confirming that alert leaves the app with no activity open.
 */
package hu.branerix.android.config;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import hu.branerix.android.R;
import hu.branerix.android.host.AppTestRunner;
import hu.branerix.android.host.Device;
import hu.branerix.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class ConfigLoaderOfflineTest {

    @Test
    public void withoutServerNoConfigIsKeptAcrossStarts() {
        // Loading runs in the background, so the test idles until the condition leaves UNKNOWN
        // before asserting.
        Host.idleUntil(() -> ConfigLoader.getCondition() != ConfigLoader.Condition.UNKNOWN);
        assertEquals(ConfigLoader.Condition.NO_CONFIG, ConfigLoader.getCondition());

        ConfigLoaderServerTest.restart();
        assertEquals(ConfigLoader.Condition.NO_CONFIG, ConfigLoader.getCondition());
    }

    @Test
    public void firstStartWithoutNetworkAsksForIt() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the app.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        // 300 ms gives the launched activity time to start and the loader time to show its alert.
        Device device = Device.launch().run(300);

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.branerix__alert_no_first_network),
                shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.run(100);
        // An empty stack after the positive button shows the app has closed.
        assertNull(device.top());
    }
}
