/*
 * Uses the start drawer as a navigation menu. The drawer holds a ListView whose adapter is filled
 * by the subclass, and tapping an item calls its click handler when it provides one. When the
 * drawer is created, the item at the default index, read from the "MENU_INDEX" value, is opened.
 * Any fragment replacement closes the drawers first.
 */
package hu.branerix.android.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hu.branerix.android.CreApplication;
import hu.branerix.android.R;
import hu.branerix.android.config.C8rConfig;
import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.model.BaseListAdapter;
import hu.branerix.android.model.BaseMenuItem;
import hu.branerix.android.model.abstracts.AbstractModel;
import hu.branerix.android.util.FragmentUtil;

/**
 * Basic Activity
 * 
 * Provides a drawer with menu. Good for overview screen like Categories,
 * Notifications...
 * 
 */
public abstract class AbstractMenuDrawerActivity extends
		AbstractDrawerActivity {

	private ListView mDrawerList;
	private BaseListAdapter mMenuAdapter;
	private int mDefaultMenuIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// Both fields are set before super.onCreate, so they already hold values if the drawer
		// setup started there calls onCreateStartDrawer.
		mMenuAdapter = new BaseListAdapter(this);
		mDefaultMenuIndex = ControllerManager.getInt(this, "MENU_INDEX", 0);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Create the menu adapter
	 * 
	 * @param adapter
	 *            creates the menu entry
	 */
	public abstract void onCreateMenuAdapter(BaseListAdapter adapter);

	@Override
	public void onCreateStartDrawer(View drawer, C8rConfig.DrawerConfig config) {
		mDrawerList = (ListView) drawer.findViewById(android.R.id.list);
		// Reuses a list already in the drawer's layout. Otherwise it inflates one and adds it to
		// the drawer container.
		if (mDrawerList == null) {
			mDrawerList = (ListView) CreApplication.getInflater().inflate(R.layout.branerix__layout_list, (ViewGroup) drawer,
					false);
			((ViewGroup) drawer).addView(mDrawerList);
		}
		
		mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				BaseMenuItem item = (BaseMenuItem) adapterView.getItemAtPosition(position);
				// Items that are not Clickable do nothing when tapped.
				if (item instanceof AbstractModel.Clickable) {
					((AbstractModel.Clickable) item).onItemClick(view);
				}
			}
		});
		
		// The subclass fills the adapter before it is attached, so the default item exists when
		// openMenu runs.
		onCreateMenuAdapter(mMenuAdapter);
		mDrawerList.setAdapter(mMenuAdapter);
		openMenu(mDefaultMenuIndex);
	}

	/**
	 * Opens the menu with the given index, by the index in the ListView
	 * 
	 * @param menuIndex
	 *            index of menu
	 */
	public void openMenu(final int menuIndex) {
		// An index out of range, an item that is not a Navigation, or a list not yet created all
		// end in the catch, and nothing is opened.
		try {
			AbstractModel.Navigation item =(AbstractModel.Navigation) mDrawerList
					.getAdapter().getItem(menuIndex);
			item.navigate();
		} catch (Exception ignore) {
		}
	}

	@Override
	public void replaceFragment(Fragment fragment,
			FragmentUtil.Target target) {
		// Closes any open drawer before the new fragment is shown.
		closeDrawer();
		super.replaceFragment(fragment, target);
	}
}
