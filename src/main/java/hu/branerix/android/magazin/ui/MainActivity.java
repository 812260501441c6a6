/*
 * Main shelf screen with a navigation drawer. On start it shows ShelfFragment, shows help until
 * help has been closed once, and switches to the downloaded category when there is no network. The
 * category menu items clear the MagazinLoader state, add a category filter and reload the shelf
 * and the drawer's filter list. Home clears the loader and reloads only the shelf. Other items
 * open the help, search or user dialogs, or go back through the splash screen.
 */
package hu.branerix.android.magazin.ui;

import android.os.Bundle;
import android.view.MenuItem;

import hu.branerix.android.config.ConfigurableC8r;
import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.MagazinConfig;
import hu.branerix.android.magazin.R;
import hu.branerix.android.magazin.db.MagazinLoader;
import hu.branerix.android.magazin.model.Category;
import hu.branerix.android.model.db.DatabaseUtil;
import hu.branerix.android.model.handler.OnClickNavigationListener;
import hu.branerix.android.ui.AbstractDrawerActivity;

public class MainActivity extends AbstractDrawerActivity implements ConfigurableC8r {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    ControllerManager.setShowContentInTitle(false);
    new OnClickNavigationListener(this, ShelfFragment.class).navigate();
    // The flag is saved by HelpDialog when its close button is pressed.
    if (!MagazinConfig.getBool(R.string.pref_help_is_closed)) {
      new HelpDialog().show(this);
      ControllerManager.triggerMenuItem(this, R.id.action_help);
    }
    if (!MagazinApp.networkIsConnected()) {
      // With no connection, only downloaded issues can be read.
      MagazinLoader.putFilter(Category.loadById(MagazinConfig.integer_2.category_downloaded));
      ControllerManager.triggerMenuItem(this, R.id.action_downloaded);
    }
  }

  @Override
  protected void onDestroy() {
    // Loader state is torn down together with the activity.
    MagazinLoader.destroy();
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The drawer is closed first, whichever item was chosen.
    closeDrawer();
    int menuItem = item.getItemId();
    if (menuItem == R.id.action_refresh) {
      // Refresh starts the splash screen again and ends this activity.
      new OnClickNavigationListener(MainActivity.this, SplashActivity.class).navigate();
      finish();
    }else if (menuItem == R.id.action_help) {
      new HelpDialog().show(MainActivity.this);
    }else if (menuItem == R.id.action_home) {
      // Home clears the loader without adding any filter and reloads only the shelf, not the
      // drawer's filter fragment.
      MagazinLoader.clear();
      ((ShelfFragment) getSupportFragmentManager().findFragmentById(R.id.branerix__main_container)).reload();
    }else if (menuItem == R.id.action_availables) {
      // Clearing first leaves the chosen category as the only filter; both the shelf and the
      // drawer's filter list then reload.
      MagazinLoader.clear();
      MagazinLoader.putFilter(Category.loadById(MagazinConfig.integer_2.category_available));
      ((ShelfFragment) getSupportFragmentManager().findFragmentById(R.id.branerix__main_container)).reload();
      ((FilterFragment) getSupportFragmentManager().findFragmentById(R.id.branerix__drawer_start)).reload();
    }else if (menuItem == R.id.action_downloaded) {
      MagazinLoader.clear();
      MagazinLoader.putFilter(Category.loadById(MagazinConfig.integer_2.category_downloaded));
      ((ShelfFragment) getSupportFragmentManager().findFragmentById(R.id.branerix__main_container)).reload();
      ((FilterFragment) getSupportFragmentManager().findFragmentById(R.id.branerix__drawer_start)).reload();
    }else if (menuItem == R.id.action_favorites) {
      MagazinLoader.clear();
      MagazinLoader.putFilter(Category.loadById(MagazinConfig.integer_2.category_favorites));
      ((ShelfFragment) getSupportFragmentManager().findFragmentById(R.id.branerix__main_container)).reload();
      ((FilterFragment) getSupportFragmentManager().findFragmentById(R.id.branerix__drawer_start)).reload();
    }else if (menuItem == R.id.action_search) {
      new SearchDialog().show(MainActivity.this);
    }else if (menuItem == R.id.action_user) {
      // The user item opens logout when logged in and login otherwise.
      if (MagazinApp.isUserLoggedIn()) {
        new UserLogoutDialog().show(MainActivity.this);
      }else {
        new UserLoginDialog().show(MainActivity.this);
      }
    }
    // The superclass gets every item, handled here or not.
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    // The database is closed each time the activity pauses.
    DatabaseUtil.closeDatabase();
    super.onPause();
  }

}
