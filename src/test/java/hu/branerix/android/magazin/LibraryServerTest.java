/*
 * Checks library code against the test server. Push registration is sent once with the
 * installation token, and a received push message becomes a notification that opens SplashActivity
 * and holds a wake lock for a limited time. The GET helper must pass a URL's own query on. What
 * the app sent is read back from server.registrations and server.requests.
 */
package hu.branerix.android.magazin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import hu.branerix.android.config.ConfigLoader;
import hu.branerix.android.gcm.Registration;
import hu.branerix.android.host.Device;
import hu.branerix.android.magazin.ui.SplashActivity;
import hu.branerix.android.util.BasicNetworkUtility;
import hu.branerix.android.util.Installation;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

public class LibraryServerTest extends ServerTest {

    @Test
    public void gcmRegistersOnceAndAMessageBecomesANotification() {
        Device device = Shelf.start();
        Registration.Builder builder = new Registration.Builder(device.top()).setUrl("https://api.example/gcm/register")
                .setType(Registration.DataSendType.JSON);
        builder.build().runRegistration();
        device.runUntil(() -> !server.registrations.isEmpty());

        String posted = server.registrations.get(0);
        // Each recorded registration starts with its content type and a space, followed by the
        // body, so the JSON type, the device token and the regid key are checked as text.
        assertTrue(posted.startsWith("application/json "));
        assertTrue(posted.contains("\"device\":\"" + Installation.getToken() + "\""));
        assertTrue(posted.contains("\"regid\":\""));
        // Waits until the registered flag is stored. Only after that must a second runRegistration
        // post nothing, which the count of 1 proves.
        device.runUntil(() -> ConfigLoader.getBool(R.string.pref_gcm_registered));
        new Registration.Builder(device.top()).setUrl("https://api.example/gcm/register").build().runRegistration();
        device.run(500);
        assertEquals(1, server.registrations.size());

        Context app = RuntimeEnvironment.getApplication();
        // The broadcast is aimed at the app's own package so the app's push receiver gets it as a
        // delivered message.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message", "Megjelent az új szám"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        device.runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Megjelent az új szám", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // the message woke the screen for a while only
        device.runUntil(() -> ShadowPowerManager.getLatestWakeLock() != null
                && "TAG".equals(shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag()));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Moving the system clock 16 seconds on must release the wake lock, so its timeout is at
        // most that long.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aGetUrlsOwnQueryIsSentAsItCameAlsoWithABareFlag() {
        // The request goes straight to the stub server, with a space encoded as %20 and a flag
        // with no value.
        BasicNetworkUtility.get(StubServer.HOST + "/api/search?q=a%20b&flag");

        String sent = server.requests.stream().filter(r -> r.startsWith("/api/search")).findFirst().get();
        // The recorded request must show the space as + and the bare flag as flag=, and it is also
        // the failure message.
        assertTrue(sent, sent.contains("q=a+b") && sent.contains("flag="));
    }
}
