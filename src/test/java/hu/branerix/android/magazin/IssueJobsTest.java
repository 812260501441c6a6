/*
 * Drives the app's issue dialogs, downloads, deletion and deep links through a Device and the
 * Shelf helpers, against the server set up by ServerTest. It checks what each step leaves behind:
 * dialog texts, the intents the app sends outside, the stored Issue state and files, and
 * registered receivers. Most tests start with Shelf.start. Between taps they advance the device
 * with run or runUntil, so posted work and server replies are handled before the assertions.
 */
package hu.branerix.android.magazin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ArrayNode;

import hu.branerix.android.host.Device;
import hu.branerix.android.magazin.model.Issue;
import hu.branerix.android.magazin.ui.IssueViewActivity;
import hu.branerix.android.util.Installation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class IssueJobsTest extends ServerTest {

    /**
     * Reads the text of a TextView inside a dialog; the cast fails if the id names another kind of
     * view.
     */
    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Returns the newest intent the device sent outside the app; on an empty list, get throws.
     */
    private static Intent lastOutside(Device device) {
        return device.outside.get(device.outside.size() - 1);
    }

    @Test
    public void detailsShowTheIssueAndBuyAsksForLoginFirst() {
        Device device = Shelf.start();
        Shelf.tapIssue(device, "Gasztro Tábla 2026/2");
        View details = Shelf.dialogView(device, "IssueDialog");

        assertEquals("Gasztro Tábla 2026/2", text(details, R.id.issue_name));
        assertEquals("2026.02.02", text(details, R.id.issue_published));
        assertTrue(text(details, R.id.issue_preview_size).endsWith(" MB"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.issue_not_available).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.issue_available).getVisibility());

        details.findViewById(R.id.issue_button_buy).performClick();
        device.run(300);
        // Buying without a login first brings up the login dialog. After logging in, the purchase
        // page for issue 2 opens, carrying the installation token.
        Shelf.fillAndTap(device, "UserLoginDialog", R.id.login_button_login,
                R.id.login_user, "bela", R.id.login_password, "jelszo");
        device.runUntil(() -> !device.outside.isEmpty());
        assertEquals("https://api.example/buy?issue=2&token=" + Installation.getToken(), lastOutside(device).getDataString());

        // logged in, buy opens the page at once
        device.outside.clear();
        // Because the login is kept, a second issue's buy goes straight to its page, so a short
        // run is enough.
        Shelf.tapIssue(device, "Életmód Extra");
        Shelf.dialogView(device, "IssueDialog").findViewById(R.id.issue_button_buy).performClick();
        device.run(100);
        assertEquals("https://api.example/buy?issue=4&token=" + Installation.getToken(), lastOutside(device).getDataString());
    }

    @Test
    public void offlineTheDetailsButtonsShowTheOfflineAlert() {
        Device device = Shelf.start();
        Shelf.tapIssue(device, "Gasztro Tábla 2026/2");
        // The active network is dropped after the dialog is open, so the check made at tap time is
        // what gets tested.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        Shelf.dialogView(device, "IssueDialog").findViewById(R.id.issue_button_preview).performClick();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(UserJobsTest.text(R.string.txt_offline_alert), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void downloadingABoughtIssueShowsProgressMarksItDownloadedAndOpensIt() {
        Device device = Shelf.start();
        Shelf.loginAsBuyer(device);

        Shelf.download(device, "Gasztro Tábla 2026/2");
        device.run(100);
        ProgressBar progress = (ProgressBar) Shelf.dialogView(device, "DownloadDialog").findViewById(R.id.issue_progress);
        // Waiting for progress before waiting for the reader shows that the dialog updated during
        // the download, not only at its end.
        device.runUntil(() -> progress.getProgress() > 0);
        device.runUntil(() -> device.top() instanceof IssueViewActivity);

        assertEquals("2", device.top().getIntent().getStringExtra("ITEM_ID"));
        assertEquals("full", device.top().getIntent().getStringExtra("TYPE"));
        assertTrue(Issue.loadById("2").isDownloaded());
        assertTrue(Issue.loadById("2").getFull().isFileExists());
        // the download's receiver is gone with its broadcast
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));
    }

    @Test
    public void aDownloadThatEndsAfterItsScreenIsLeftIsStillMarkedDownloaded() {
        Device device = Shelf.start();
        Shelf.loginAsBuyer(device);

        Shelf.download(device, "Gasztro Tábla 2026/2");
        device.top().finish();
        device.runUntil(() -> Issue.loadById("2").isDownloaded());
        assertTrue(Issue.loadById("2").getFull().isFileExists());

        // also when the download shows an advert
        device.endProcess();
        Device again = Shelf.start();
        Shelf.download(again, "Utazó Tábla 2026/3");
        again.top().finish();
        again.runUntil(() -> Issue.loadById("3").isDownloaded());
    }

    @Test
    public void aDownloadRemovedWhileItRunsIsNoLongerWatched() {
        Device device = Shelf.start();
        Shelf.loginAsBuyer(device);
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // Exceptions thrown on background threads are collected here instead of ending the test,
        // so the assertion below can list them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));

        Shelf.download(device, "Gasztro Tábla 2026/2");
        device.run(100);
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The host's query lists rows in enqueue order, so the last row is this test's download.
        Cursor running = downloads.query(new DownloadManager.Query());
        running.moveToLast();
        downloads.remove(running.getLong(running.getColumnIndex(DownloadManager.COLUMN_ID)));
        // This run lets the app notice the removal before checking that nothing threw and that the
        // issue is not marked downloaded.
        device.run(1200);

        assertTrue(uncaught.toString(), uncaught.isEmpty());
        assertFalse(Issue.loadById("2").isDownloaded());
    }

    @Test
    public void aDownloadScreenAdvertOfTheIssueShowsWhileDownloadingAndItsCloseOpensTheIssue() {
        Device device = Shelf.start();
        Shelf.loginAsBuyer(device);

        Shelf.download(device, "Utazó Tábla 2026/3");
        device.run(100);
        View advert = Shelf.dialogView(device, "DownloadDialogWithAdvert");
        // The advert's WebView sits two container levels below advertContainer, as the first child
        // at each level.
        WebView page = (WebView) ((ViewGroup) ((ViewGroup) advert.findViewById(R.id.advertContainer)).getChildAt(0)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/index.html"));

        View close = advert.findViewById(R.id.dialog_button_close);
        // Once the close button shows, the issue must already be marked downloaded.
        device.runUntil(() -> close.getVisibility() == View.VISIBLE);
        assertTrue(Issue.loadById("3").isDownloaded());
        close.performClick();
        device.runUntil(() -> device.top() instanceof IssueViewActivity);
        assertEquals("3", device.top().getIntent().getStringExtra("ITEM_ID"));
    }

    @Test
    public void aRefusedDownloadShowsThatTheIssueCannotBeDownloaded() {
        Device device = Shelf.start();
        Shelf.loginAsBuyer(device);
        ((ArrayNode) server.users.get(0).get("purchases")).remove(0);

        // The buyer's first purchase was removed from the server's user record, so this download
        // is expected to end in the not-downloadable alert with no downloaded mark.
        Shelf.download(device, "Gasztro Tábla 2026/2");
        device.runUntil(() -> Shelf.dialog(device, "AlertDialog") != null);

        assertEquals(UserJobsTest.text(R.string.error_issue_not_downloadable),
                text(Shelf.dialogView(device, "AlertDialog"), R.id.alert_message));
        assertFalse(Issue.loadById("2").isDownloaded());
    }

    @Test
    public void inEditModeTheDeleteBadgeRemovesADownloadedIssue() {
        // Issue 2 is expected to be downloaded after the reader opens it; finishing the reader
        // returns to the shelf.
        Device device = ReaderTest.openIssue();
        device.top().finish();
        device.runUntil(() -> Shelf.loaded(device));
        assertTrue(Issue.loadById("2").getFull().isFileExists());

        GridView shelf = (GridView) device.top().findViewById(R.id.magazin_shelf);
        // A long click on the first tile is expected to enter edit mode, which shows the delete
        // badges.
        shelf.getChildAt(0).performLongClick();
        device.run(300);
        // The tile is found by the issue's position in the shelf's list of names, which the grid's
        // child order follows.
        View badge = shelf.getChildAt(Shelf.issues(device).indexOf("Gasztro Tábla 2026/2")).findViewById(R.id.issue_badge_del);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();

        assertFalse(Issue.loadById("2").isDownloaded());
        assertFalse(Issue.loadById("2").getFull().isFileExists());
    }

    @Test
    public void aLinkToAnIssueDownloadsItAtStart() {
        // Starts the app from a deep link to issue 1 instead of the launcher; it must download and
        // open that issue without any tap.
        Device device = Device.open(Uri.parse("tablamagazin://open/1"));
        device.runUntil(() -> device.top() instanceof IssueViewActivity);

        assertEquals("1", device.top().getIntent().getStringExtra("ITEM_ID"));
        assertNotNull(Issue.loadById("1").getFull().getFileIfExists());
    }
}
