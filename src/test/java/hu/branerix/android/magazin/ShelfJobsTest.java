package hu.branerix.android.magazin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;

import hu.branerix.android.host.Device;
import hu.branerix.android.magazin.model.IssueCategory;
import hu.branerix.android.magazin.ui.IssueViewActivity;
import hu.branerix.android.magazin.ui.SplashActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ShelfJobsTest extends ServerTest {

    /** Marked: the item shows the selected state's own image (orange), not its state list. */
    static boolean stateSelected(MenuItem item) {
        return item.getIcon() instanceof BitmapDrawable
                && ((BitmapDrawable) item.getIcon()).getBitmap().getPixel(0, 0) == 0xFFFF9800;
    }

    @Test
    public void menuFiltersShowOnlyTheirCategoryAndHomeClearsThem() {
        Device device = Shelf.start();
        IssueCategory.join(92, 2);
        IssueCategory.join(91, 4);

        Shelf.tapMenu(device, R.id.action_availables);
        assertEquals(Arrays.asList("Tábla Magazin 2026/1"), Shelf.issues(device));
        assertTrue(stateSelected(Shelf.menu().findItem(R.id.action_availables)));
        Shelf.tapMenu(device, R.id.action_downloaded);
        assertEquals(Arrays.asList("Gasztro Tábla 2026/2"), Shelf.issues(device));
        assertFalse(stateSelected(Shelf.menu().findItem(R.id.action_availables)));
        Shelf.tapMenu(device, R.id.action_favorites);
        assertEquals(Arrays.asList("Életmód Extra"), Shelf.issues(device));
        Shelf.tapMenu(device, R.id.action_home);
        assertEquals(4, Shelf.issues(device).size());
        assertTrue(stateSelected(Shelf.menu().findItem(R.id.action_home)));
    }

    @Test
    public void drawerCategoriesOfOneSectionAddUpAndOfTwoSectionsNarrowDown() {
        Device device = Shelf.start();

        Shelf.tapCategory(device, "Gasztronómia");
        assertEquals(Arrays.asList("Gasztro Tábla 2026/2"), Shelf.issues(device));
        Shelf.tapCategory(device, "Utazás");
        assertEquals(Arrays.asList("Gasztro Tábla 2026/2", "Utazó Tábla 2026/3"), Shelf.issues(device));
        Shelf.tapCategory(device, "Branerix Kiadó");
        assertEquals(Arrays.asList("Utazó Tábla 2026/3"), Shelf.issues(device));
        // a second tap unchecks
        Shelf.tapCategory(device, "Branerix Kiadó");
        Shelf.tapCategory(device, "Utazás");
        Shelf.tapCategory(device, "Gasztronómia");
        assertEquals(4, Shelf.issues(device).size());
    }

    @Test
    public void refreshSyncsAgainAndComesBackWithTheChanges() {
        Device device = Shelf.start();
        StubServer.remove(server.issues, 1);

        ((android.support.v7.view.menu.MenuItemImpl) Shelf.menu().findItem(R.id.action_refresh)).invoke();
        device.runUntil(() -> device.top() instanceof SplashActivity);
        device.runUntil(() -> Shelf.loaded(device));

        assertEquals(Arrays.asList("Gasztro Tábla 2026/2", "Utazó Tábla 2026/3", "Életmód Extra"), Shelf.issues(device));
    }

    @Test
    public void searchLeavesTheIssuesWithTheTextAndOpensThemAtTheFoundPage() {
        Device device = Shelf.start();

        Shelf.tapMenu(device, R.id.action_search);
        Shelf.fillAndTap(device, "SearchDialog", R.id.search_button_search, R.id.search_query, "nowhere");
        String noResult = RuntimeEnvironment.getApplication().getString(R.string.search_no_result);
        device.runUntil(() -> noResult.equals(ShadowToast.getTextOfLatestToast()));
        Shelf.fillAndTap(device, "SearchDialog", R.id.search_button_search, R.id.search_query, "");
        assertEquals(4, Shelf.issues(device).size());

        Shelf.fillAndTap(device, "SearchDialog", R.id.search_button_search, R.id.search_query, "goulash");
        device.runUntil(() -> Shelf.issues(device).size() == 2);
        assertEquals(Arrays.asList("Gasztro Tábla 2026/2", "Utazó Tábla 2026/3"), Shelf.issues(device));

        Shelf.tapIssue(device, "Utazó Tábla 2026/3");
        Shelf.dialogView(device, "IssueDialog").findViewById(R.id.issue_button_preview).performClick();
        device.runUntil(() -> device.top() instanceof IssueViewActivity);
        assertEquals(2, device.top().getIntent().getIntExtra("OPEN_PAGE", -1));
    }
}
