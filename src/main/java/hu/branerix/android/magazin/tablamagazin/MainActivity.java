/*
 * Adds three menu actions to the shared main activity. Each one launches a sibling app whose
 * package name comes from config and then closes this activity.
 */
package hu.branerix.android.magazin.tablamagazin;

import android.view.MenuItem;

import hu.branerix.android.model.handler.OnClickNavigationListener;

public class MainActivity extends hu.branerix.android.magazin.ui.MainActivity {
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class handles every item first. This override then returns true for all items,
		// handled here or not.
		super.onOptionsItemSelected(item);
		int itemId = item.getItemId();
		if (itemId == R.id.action_akciosujsagok) {
			OnClickNavigationListener.startApplication(TablamagazinConfig.string_3.package_akciosujsagok);
			finish();
		} else if (itemId == R.id.action_magyarkozlony) {
			OnClickNavigationListener.startApplication(TablamagazinConfig.string_3.package_magyarkozlony);
			finish();
		} else if (itemId == R.id.action_tablamagazin) {
			OnClickNavigationListener.startApplication(TablamagazinConfig.string_3.package_tablamagazin);
			finish();
		}
		
		return true;
	}
}
