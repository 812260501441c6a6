/*
 * Tests of the user menu, each run against the test server that ServerTest provides, whose
 * `server.config` one test changes before starting. Shelf helpers start the shelf, tap menu items
 * and fill dialogs, and Device advances simulated time, either by a fixed amount or until a
 * condition holds. The cases are: logging in, including a cancelled attempt and a wrong password;
 * the register button; logging out; the login item hidden by the server config; and the switch to
 * the other app. Results are read from MagazinApp, IssueCategory, the latest toast and the intents
 * the device sent outside the app.
 */
package hu.branerix.android.magazin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import hu.branerix.android.host.Device;
import hu.branerix.android.magazin.model.IssueCategory;
import hu.branerix.android.util.Installation;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UserJobsTest extends ServerTest {

    /**
     * Resolves a string resource through the application, so assertions compare against the app's
     * own text and not a literal copy.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs in through the user item of the menu. */
    static void login(Device device, String user, String password) {
        Shelf.tapMenu(device, R.id.action_user);
        Shelf.fillAndTap(device, "UserLoginDialog", R.id.login_button_login,
                R.id.login_user, user, R.id.login_password, password);
        // The 500 ms run does not wait for the server's answer, so callers that need the outcome
        // still poll with runUntil.
        device.run(500);
    }

    @Test
    public void loginWithTheRightPasswordMakesThePurchasesAvailable() {
        Device device = Shelf.start();

        // closed before the answer comes, the dialog cancels the login
        Shelf.tapMenu(device, R.id.action_user);
        View dialog = Shelf.dialogView(device, "UserLoginDialog");
        ((EditText) dialog.findViewById(R.id.login_user)).setText("anna");
        ((EditText) dialog.findViewById(R.id.login_password)).setText("titok");
        dialog.findViewById(R.id.login_button_login).performClick();
        // The dialog is dismissed right after the click, before the device has run, so the answer
        // arrives after the dialog is gone; the test expects that answer to be ignored.
        Shelf.dialog(device, "UserLoginDialog").dismiss();
        ((FragmentActivity) device.top()).getSupportFragmentManager().executePendingTransactions();
        device.run(1000);
        assertFalse(MagazinApp.isUserLoggedIn());

        login(device, "anna", "rossz");
        // Waits for the failure toast instead of a fixed time, so a slow reply does not make the
        // check flaky.
        device.runUntil(() -> text(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MagazinApp.isUserLoggedIn());

        // No menu tap here: after a failed login the same dialog is expected to stay open, so its
        // fields are filled again.
        Shelf.fillAndTap(device, "UserLoginDialog", R.id.login_button_login,
                R.id.login_user, "anna", R.id.login_password, "titok");
        device.runUntil(() -> Shelf.dialog(device, "UserLoginDialog") == null);

        assertEquals(text(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(MagazinApp.isUserLoggedIn());
        // The test expects the token to start with an even digit after login; a non-digit first
        // character would make parseInt throw.
        assertEquals(0, Integer.parseInt(Installation.getToken().substring(0, 1)) % 2);
        // The purchases loaded at login are expected in category 93 as issue ids 1, 2 and 3.
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(IssueCategory.getIssueIdsByCategoryId(93)));
    }

    @Test
    public void registerOpensTheSignUpPage() {
        Device device = Shelf.start();
        Shelf.tapMenu(device, R.id.action_user);
        Shelf.dialogView(device, "UserLoginDialog").findViewById(R.id.login_button_register).performClick();
        device.run(100);

        // The newest intent that device.outside recorded is the one the register button sent.
        Intent signUp = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertEquals("https://api.example/signup", signUp.getDataString());
    }

    @Test
    public void logoutEmptiesTheUsersShelvesAndFilesAndMakesTheTokenAnonymous() throws Exception {
        Device device = Shelf.start();
        login(device, "anna", "titok");
        device.runUntil(() -> MagazinApp.isUserLoggedIn());
        // Puts issues into categories 92 and 91 and creates a file under the contents directory,
        // so logout has something to clear besides category 93, which login filled.
        IssueCategory.join(92, 2);
        IssueCategory.join(91, 3);
        File content = new File(MagazinApp.getDirectory("contents"), "downloaded.pdf");
        assertTrue(content.createNewFile());

        Shelf.tapMenu(device, R.id.action_user);
        Shelf.dialogView(device, "UserLogoutDialog").findViewById(R.id.login_button_logout).performClick();
        device.runUntil(() -> Shelf.dialog(device, "UserLogoutDialog") == null);

        assertFalse(MagazinApp.isUserLoggedIn());
        assertEquals(0, IssueCategory.getIssueIdsByCategoryId(93).length);
        assertEquals(0, IssueCategory.getIssueIdsByCategoryId(92).length);
        assertEquals(0, IssueCategory.getIssueIdsByCategoryId(91).length);
        assertFalse(content.exists());
    }

    @Test
    public void theUserItemIsHiddenWhenTheConfigForbidsLogin() {
        // The first start runs with this config, and the menu is checked only after the process
        // ends and the app starts again.
        server.config.put("version", 4).put("can_user_login", false);
        Device device = Shelf.start();
        device.endProcess();
        device = Shelf.start();

        assertFalse(Shelf.menu().findItem(R.id.action_user).isVisible());
        assertTrue(Shelf.menu().findItem(R.id.action_home).isVisible());
    }

    @Test
    public void appSwitcherStartsTheOtherAppsStorePageAndCloses() {
        Device device = Shelf.start();
        assertFalse(Shelf.menu().findItem(hu.branerix.android.magazin.tablamagazin.R.id.action_tablamagazin).isVisible());

        Shelf.tapMenu(device, hu.branerix.android.magazin.tablamagazin.R.id.action_akciosujsagok);

        Intent store = device.outside.get(device.outside.size() - 1);
        assertEquals("market://details?id=hu.branerix.android.magazin.akciosujsagok", store.getDataString());
        // No activity is left on top, so tapping the other app's item also closed the shelf.
        assertEquals(null, device.top());
    }
}
