/*
 * Tests the shelf's filters against the stub server: the action bar's filter actions, the drawer's
 * category checks, refresh and search. Before tapping, the tests join issues to categories with
 * IssueCategory.join, so that each filter has a known issue to show. Results are read with
 * Shelf.expectIssues, which keeps running the device because the shelf reloads in the background.
 * stateSelected tells a marked menu item by the first pixel of its icon.
 */
package hu.branerix.android.magazin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;

import hu.branerix.android.config.ConfigurableC8r;
import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.host.Device;
import hu.branerix.android.magazin.model.IssueCategory;
import hu.branerix.android.magazin.ui.IssueViewActivity;
import hu.branerix.android.magazin.ui.SplashActivity;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ShelfJobsTest extends ServerTest {

    /** Marked: the item shows the selected state's own image (orange), not its state list. */
    static boolean stateSelected(MenuItem item) {
        // The instanceof check comes first, so an icon that is no bitmap counts as unmarked
        // instead of throwing on the cast.
        return item.getIcon() instanceof BitmapDrawable
                && ((BitmapDrawable) item.getIcon()).getBitmap().getPixel(0, 0) == 0xFFFF9800;
    }

    @Test
    public void menuFiltersShowOnlyTheirCategoryAndHomeClearsThem() {
        Device device = Shelf.start();
        // Issue 2 goes into category 92 and issue 4 into category 91. The downloaded filter should
        // then show only issue 2, and the favourites filter only issue 4, while the available
        // filter shows the free issue 1.
        IssueCategory.join(92, 2);
        IssueCategory.join(91, 4);

        Shelf.tapMenu(device, R.id.action_availables);
        Shelf.expectIssues(device, "Tábla Magazin 2026/1");
        assertTrue(stateSelected(Shelf.menu().findItem(R.id.action_availables)));
        // preparing the menu again keeps the mark
        ControllerManager.onPrepareOptionsMenu((ConfigurableC8r) ((FragmentActivity) device.top())
                .getSupportFragmentManager().findFragmentById(R.id.branerix__main_container), Shelf.menu());
        assertTrue(stateSelected(Shelf.menu().findItem(R.id.action_availables)));
        Shelf.tapMenu(device, R.id.action_downloaded);
        Shelf.expectIssues(device, "Gasztro Tábla 2026/2");
        // Choosing another filter clears the mark on the previous one.
        assertFalse(stateSelected(Shelf.menu().findItem(R.id.action_availables)));
        Shelf.tapMenu(device, R.id.action_favorites);
        Shelf.expectIssues(device, "Életmód Extra");
        Shelf.tapMenu(device, R.id.action_home);
        // Home drops the filter and brings back all four issues in the shelf's own order.
        Shelf.expectIssues(device, "Gasztro Tábla 2026/2", "Utazó Tábla 2026/3", "Tábla Magazin 2026/1", "Életmód Extra");
        assertTrue(stateSelected(Shelf.menu().findItem(R.id.action_home)));
    }

    @Test
    public void drawerCategoriesOfOneSectionAddUpAndOfTwoSectionsNarrowDown() {
        Device device = Shelf.start();

        // Gasztronómia and Utazás are both under Témák in the drawer, so checking both shows the
        // issues of either.
        Shelf.tapCategory(device, "Gasztronómia");
        Shelf.expectIssues(device, "Gasztro Tábla 2026/2");
        Shelf.tapCategory(device, "Utazás");
        Shelf.expectIssues(device, "Gasztro Tábla 2026/2", "Utazó Tábla 2026/3");
        // Branerix Kiadó is under Kiadók, a second section, so it narrows the two issues down to
        // those that are also in this publisher's category.
        Shelf.tapCategory(device, "Branerix Kiadó");
        Shelf.expectIssues(device, "Utazó Tábla 2026/3");
        // a second tap unchecks
        Shelf.tapCategory(device, "Branerix Kiadó");
        Shelf.tapCategory(device, "Utazás");
        Shelf.tapCategory(device, "Gasztronómia");
        Shelf.expectIssues(device, "Gasztro Tábla 2026/2", "Utazó Tábla 2026/3", "Tábla Magazin 2026/1", "Életmód Extra");
    }

    @Test
    public void refreshSyncsAgainAndComesBackWithTheChanges() {
        Device device = Shelf.start();
        // Removes the issue with id 1 from the server's list, so only the refresh can make it drop
        // off the shelf.
        StubServer.remove(server.issues, 1);

        ((android.support.v7.view.menu.MenuItemImpl) Shelf.menu().findItem(R.id.action_refresh)).invoke();
        // A refresh passes through the splash screen, so the test waits for that first and then
        // for the shelf to load again.
        device.runUntil(() -> device.top() instanceof SplashActivity);
        device.runUntil(() -> Shelf.loaded(device));

        Shelf.expectIssues(device, "Gasztro Tábla 2026/2", "Utazó Tábla 2026/3", "Életmód Extra");
    }

    @Test
    public void searchLeavesTheIssuesWithTheTextAndOpensThemAtTheFoundPage() {
        Device device = Shelf.start();

        Shelf.tapMenu(device, R.id.action_search);
        // closed before the answer comes, the dialog leaves the shelf as it is
        View search = Shelf.dialogView(device, "SearchDialog");
        ((android.widget.EditText) search.findViewById(R.id.search_query)).setText("goulash");
        search.findViewById(R.id.search_button_search).performClick();
        // Dismissing the dialog and running the pending transactions right away closes it before
        // the search answer can come back.
        Shelf.dialog(device, "SearchDialog").dismiss();
        ((FragmentActivity) device.top()).getSupportFragmentManager().executePendingTransactions();
        device.run(1000);
        // After the late answer, the shelf must still list all four issues.
        assertEquals(4, Shelf.issues(device).size());

        Shelf.tapMenu(device, R.id.action_search);
        Shelf.fillAndTap(device, "SearchDialog", R.id.search_button_search, R.id.search_query, "no where");
        String noResult = RuntimeEnvironment.getApplication().getString(R.string.search_no_result);
        // A search without matches shows the search_no_result toast; the test waits until it is
        // the latest one.
        device.runUntil(() -> noResult.equals(ShadowToast.getTextOfLatestToast()));
        // An empty query clears the search and shows every issue again.
        Shelf.fillAndTap(device, "SearchDialog", R.id.search_button_search, R.id.search_query, "");
        Shelf.expectIssues(device, "Gasztro Tábla 2026/2", "Utazó Tábla 2026/3", "Tábla Magazin 2026/1", "Életmód Extra");

        Shelf.fillAndTap(device, "SearchDialog", R.id.search_button_search, R.id.search_query, "goulash");
        device.runUntil(() -> Shelf.issues(device).size() == 2);
        Shelf.expectIssues(device, "Gasztro Tábla 2026/2", "Utazó Tábla 2026/3");

        Shelf.tapIssue(device, "Utazó Tábla 2026/3");
        Shelf.dialogView(device, "IssueDialog").findViewById(R.id.issue_button_preview).performClick();
        device.runUntil(() -> device.top() instanceof IssueViewActivity);
        // Opening a found issue passes the page where the text was found to the reader as
        // OPEN_PAGE, expected here to be 2.
        assertEquals(2, device.top().getIntent().getIntExtra("OPEN_PAGE", -1));
    }
}
