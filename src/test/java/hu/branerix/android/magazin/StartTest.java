/*
 * Tests the app's start against the stub server: the first sync, a second start that asks only for
 * changes, a first sync that fails, the one-time help dialog and an offline start.
 * device.endProcess followed by Shelf.start acts as a restart that keeps the stored data. Clearing
 * server.requests before the restart lets each test check exactly which paths that start asked
 * for.
 */
package hu.branerix.android.magazin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;

import hu.branerix.android.host.Device;
import hu.branerix.android.magazin.model.IssueCategory;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class StartTest extends ServerTest {

    @Test
    public void firstStartSyncsAndShowsTheServersIssuesAndCategories() {
        Device device = Shelf.start();

        assertEquals(Arrays.asList("Gasztro Tábla 2026/2", "Utazó Tábla 2026/3", "Tábla Magazin 2026/1", "Életmód Extra"),
                Shelf.issues(device));
        assertEquals(Arrays.asList("Polcom", "Kedvencek", "Letöltött", "Elérhető", "Megvásárolható", "Témák", "Életmód",
                "Gasztronómia", "Utazás", "Kiadók", "Branerix Kiadó", "Tábla Lapok"), Shelf.categories(device));
        // the free issue is on the available shelf, the others are not
        assertEquals(Arrays.asList(1), Arrays.asList(IssueCategory.getIssueIdsByCategoryId(93)));
    }

    @Test
    public void secondStartAsksOnlyForChangesAndDropsWhatTheServerNoLongerLists() {
        // the issue list is a second newer than the category list
        StubServer.touch(server.issues, 3);
        Device device = Shelf.start();
        // These server changes come after the first start, so only the second start can pick them
        // up: one touch, one rename of the issue with id 2 and one removal.
        StubServer.touch(server.issues, 2);
        ((com.fasterxml.jackson.databind.node.ObjectNode) server.issues.get(1)).put("name", "Gasztro Tábla 2026/2b");
        StubServer.remove(server.issues, 4);
        // Clearing the recorded requests leaves only those of the second start.
        server.requests.clear();

        device.endProcess();
        device = Shelf.start();

        assertTrue(server.requests.contains("/config/tablamagazin/1?current=3"));
        // Each since value is the newest update time that the first start saw for its list; the
        // issues' value is one higher because of the earlier touch.
        assertTrue(server.requests.contains("/api/categories?since=1767225600"));
        assertTrue(server.requests.contains("/api/issues?since=1767225601"));
        // The renamed issue shows its new name, and the removed issue 4 is gone from the shelf.
        assertEquals(Arrays.asList("Gasztro Tábla 2026/2b", "Utazó Tábla 2026/3", "Tábla Magazin 2026/1"),
                Shelf.issues(device));
    }

    @Test
    public void aFailedFirstSyncEndsTheStartWhenItsErrorIsClosed() {
        // Adds a category whose id is not a number, which the test expects to make the first sync
        // fail with an alert.
        server.categories.addObject().put("id", "none").put("updated_at", 1767225600);
        Device device = Device.launch();
        device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // The alert's negative button ends the start, leaving no activity on top.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        device.runUntil(() -> device.top() == null);
    }

    @Test
    public void helpShowsOnTheFirstStartUntilItIsClosed() {
        Device device = Shelf.start();
        DialogFragment help = Shelf.dialog(device, "HelpDialog");
        assertNotNull(help);
        // Closing the help dialog is remembered, so it does not show after the restart.
        help.getDialog().findViewById(R.id.dialog_button_close).performClick();

        device.endProcess();
        device = Shelf.start();
        assertNull(Shelf.dialog(device, "HelpDialog"));
    }

    @Test
    public void offlineStartWithDataShowsTheDownloadedIssues() {
        Device device = Shelf.start();
        // Joining issue 3 to category 92 marks it as downloaded, so it is the issue left to show
        // offline.
        IssueCategory.join(92, 3);

        device.endProcess();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app counts as offline for the restart.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.requests.clear();
        Device offline = Shelf.start();

        assertEquals(Arrays.asList("Utazó Tábla 2026/3"), Shelf.issues(offline));
        // The offline start shows only the downloaded issue and sends no /api/ request.
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("/api/")));
    }
}
