/*
 * Adds a start drawer and an end drawer to the base activity, both taken from the drawer layout
 * set in the constructor. onCreate locks both drawers closed and hides their containers.
 * createDrawer then shows, locks or unlocks, and fills one slot from a DrawerConfig, by default
 * placing the configured fragment into the container. The options menu is prepared differently
 * depending on which drawer is open. A toggle that keeps the action bar in step with the drawers
 * exists only after addToggleListener has been called.
 */
package hu.branerix.android.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import hu.branerix.android.R;
import hu.branerix.android.config.C8rConfig;
import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.util.ClassUtil;
import hu.branerix.android.util.FragmentUtil;

public abstract class AbstractDrawerActivity extends AbstractActivity {

	private DrawerLayout mDrawerLayout;
	/**
	 * Drawer containers keyed by gravity. Either value is null when the layout has no view with
	 * that id.
	 */
	private SparseArray<ViewGroup> mDrawers = new SparseArray<ViewGroup>();
	private ActionBarDrawerToggle mDrawerToggle = null;
	private CharSequence mDrawerTitle;

	/**
	 * Set here so the base onCreate, which calls ControllerManager.setLayout with mDefaultLayout,
	 * inflates the drawer layout.
	 */
	protected AbstractDrawerActivity() {
		mDefaultLayout = R.layout.branerix__layout_drawers;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved so the original title can be shown again whenever a drawer opens.
		mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.branerix__drawer_layout);
		mDrawers.put(GravityCompat.START, (ViewGroup) findViewById(R.id.branerix__drawer_start));
		mDrawers.put(GravityCompat.END, (ViewGroup) findViewById(R.id.branerix__drawer_end));

		// Both drawers start locked closed. createDrawer unlocks a drawer per gravity only when
		// its config allows sliding.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		for (int i = 0; i < mDrawers.size(); i++) {
			if (mDrawers.valueAt(i) != null)
				mDrawers.valueAt(i).setVisibility(View.GONE);
		}
		
		ControllerManager.prepareNavigationDrawers(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ControllerManager.clear();
	}

	public void createDrawer(Integer type, C8rConfig.DrawerConfig confObj) {

		// Does nothing for a gravity with no container. Any type other than START is treated as
		// the end drawer below.
		if (mDrawers.indexOfKey(type) > -1 && mDrawers.get(type) != null) {
			ViewGroup dvg = mDrawers.get(type);

			if (confObj.visible) {
				dvg.setVisibility(View.VISIBLE);
				// A visible drawer that does not slide stays locked closed, so the user cannot
				// swipe it open.
				if (confObj.sliding) {
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, type);
				} else {
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, type);
				}

				if (type == GravityCompat.START) {
					onCreateStartDrawer(dvg, confObj);
				} else {
					onCreateEndDrawer(dvg, confObj);
				}
			} else {
				dvg.setVisibility(View.GONE);
			}
		}
	}

	public void addToggleListener(final C8rConfig.DrawerConfig confObj) {
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.branerix__drawer_indicator_dark,
				R.string.branerix__drawer_open, R.string.branerix__drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				supportInvalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				// When content is being shown in the title, opening a drawer puts back the
				// activity title captured in onCreate.
				if (ControllerManager.isContentInTitleEnabled())
					getSupportActionBar().setTitle(mDrawerTitle);
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				// The home button first closes the end drawer if it is open. super then handles
				// the start drawer.
				if (item.getItemId() == android.R.id.home) {
					if (mDrawers.get(GravityCompat.END) != null
							&& mDrawerLayout.isDrawerOpen(mDrawers.get(GravityCompat.END)))
						mDrawerLayout.closeDrawer(mDrawers.get(GravityCompat.END));
				}
				return super.onOptionsItemSelected(item);
			}

		};
		// Replaces any earlier listener, so only the latest toggle gets drawer events.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	public void setHomeAsDrawerIndicator() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// Requires addToggleListener to have run first, because mDrawerToggle starts as null.
		mDrawerToggle.setDrawerIndicatorEnabled(true);
	}

	/**
	 * Called whenever we call invalidateOptionsMenu()
	 */
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// If the start drawer is open, its actions are shown. If not, the end drawer's actions are
		// shown when it is open. Only when neither is open are the normal actions shown and the
		// ControllerManager flag switched back on. The method always returns true, so the menu is
		// always displayed.
		ControllerManager.setOnPrepareOptionsMenuEnabled(false);
		if (mDrawerLayout != null && mDrawers.get(GravityCompat.START) != null
				&& mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			ControllerManager.showEnabledDrawerActions(menu, GravityCompat.START);
		} else if (mDrawerLayout != null && mDrawers.get(GravityCompat.END) != null
				&& mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
			ControllerManager.showEnabledDrawerActions(menu, GravityCompat.END);
		} else {
			ControllerManager.showEnabledActions(this, menu);
			ControllerManager.setOnPrepareOptionsMenuEnabled(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle != null) {
			// Gives the toggle the first chance to handle the item, such as the home button,
			// before the normal handling runs.
			return mDrawerToggle.onOptionsItemSelected(item)
					|| super.onOptionsItemSelected(item);
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * These methods assume onCreate has already set mDrawerLayout. closeDrawer() is the only one
	 * that checks it for null.
	 */
	public void closeDrawer(int gravity) {
		mDrawerLayout.closeDrawer(gravity);
	}

	public void closeDrawer() {
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawers();
	}

	public void openDrawer(int gravity) {
		mDrawerLayout.openDrawer(gravity);
	}
	
	public boolean isDrawerOpen(int drawerGravity){
		return mDrawerLayout.isDrawerOpen(drawerGravity);
	}

	/**
	 * Default implementation for starting drawer, can be an extension point for
	 * subclasses.
	 * 
	 * @param drawer
	 *            drawer's container view
	 */
	public void onCreateStartDrawer(View drawer, C8rConfig.DrawerConfig drawerConfig) {
		setDrawerFragment(drawer, drawerConfig);
	}

	/**
	 * Default implementation for ending drawer.
	 * 
	 * @param drawer
	 *            drawer's container view
	 */
	public void onCreateEndDrawer(View drawer, C8rConfig.DrawerConfig drawerConfig) {
		setDrawerFragment(drawer, drawerConfig);
	}

	private void setDrawerFragment(View drawer, C8rConfig.DrawerConfig drawerConfig) {
		// Nothing is added when no class name is configured. Arguments are attached only when the
		// config bundle is not empty.
		if (drawerConfig.clazz != null && !drawerConfig.clazz.isEmpty()) {
			Fragment f = (Fragment) ClassUtil.newInstance(drawerConfig.clazz);
			if (drawerConfig.args.size() > 0)
				f.setArguments(drawerConfig.args);
			// The fragment goes straight into the drawer view, not into the main container.
			FragmentUtil.replace(f, new FragmentUtil.Target(drawer, this));
		}
	}
}
