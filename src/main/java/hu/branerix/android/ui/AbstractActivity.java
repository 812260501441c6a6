package hu.branerix.android.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;

import hu.branerix.android.R;
import hu.branerix.android.config.C8rConfig;
import hu.branerix.android.config.ConfigurableC8r;
import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.util.FragmentUtil;

import java.text.MessageFormat;

/**
 * Base activity that routes layout, title, menus and configuration through ControllerManager.
 * Fragments go into mFragmentContainerId, which defaults to the main container.
 */
public abstract class AbstractActivity extends ActionBarActivity implements
		FragmentContainer, ConfigurableC8r {

	private int mFragmentContainerId = R.id.branerix__main_container;
	
	protected int mDefaultLayout = 0;
	
	protected final FragmentManager mFragMngr;
	
	/**
	 * The fragment manager is fetched in the constructor and kept for the activity's lifetime.
	 */
	protected AbstractActivity() {
		mFragMngr = getSupportFragmentManager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses set mDefaultLayout in their constructors, so it is already in place here.
		// When no subclass sets it, 0 is passed.
		ControllerManager.setLayout(this, mDefaultLayout);
	}

	@Override
	public void onStart() {
		super.onStart();
		ControllerManager.setContentInTitle(this, getIntent().getExtras());
	}
	
	@Override
	public void onBackPressed() {
		// With exactly one back-stack entry, Back finishes through onBackPressedFinish instead of
		// popping it, so no empty container is shown. With zero entries, the default handling
		// runs.
		if(mFragMngr.getBackStackEntryCount()==1){
			// If this is the last Fragment in the stack
			onBackPressedFinish();
		}else{
			super.onBackPressed();
		}
	}

	protected void onBackPressedFinish() {
		finish();
	}

	/**
	 * Used to set the Layout dynamical
	 * 
	 * @param fragmentContainerId
	 *            the new FragmentContainer
	 */
	public void setFragmentContainerId(int fragmentContainerId) {
		this.mFragmentContainerId = fragmentContainerId;
	}

	@Override
	public int getFragmentContainerId() {

		return mFragmentContainerId;
	}
	
	@Override
	public void replaceFragment(Fragment fragment,
			FragmentUtil.Target target) {
		replaceFragmentHelper(this, fragment, target);
	}

	/**
	 * Helper method to call from FragmentActivity subclasses too<br/>
	 * To target a non default layout, use FragmentContainer and getFragmentContainerId()<br/>
	 * To target a dialog, call the FragmentUtil.replace directly
	 * 
	 * @param ctx FragmentActivity context
	 * @param fragment Fragment to replace the old one
	 * @param target Fragment target, <br/>if null<br/>
	 * HINT: it adds a history entry to Fragment Stack, 
	 * <br/>do not use this inside the AsyncTaskListeners! Use Cursor Adapter, or onPaused/onStop().
	 */
	public static void replaceFragmentHelper(FragmentActivity ctx,
			Fragment fragment, FragmentUtil.Target target) {
		int targetContainerId = R.id.branerix__main_container;
		// Activities that are not a FragmentContainer always use the main container.
		if (FragmentContainer.class.isInstance(ctx)) {
			targetContainerId = ((FragmentContainer) ctx)
					.getFragmentContainerId();
		}
		// A non-null target is replaced without a back-stack entry. A null target adds a history
		// entry in the container.
		if (target!=null){
			FragmentUtil.replace(fragment, target);
		}else{
			FragmentUtil.replaceWithHistory(fragment, new FragmentUtil.Target(
					targetContainerId, ctx));
		}
	}
	
	public Fragment getCurrentFragment(){
		return getCurrentFragment(mFragmentContainerId);
	}
	
	@Override
	public Fragment getCurrentFragment(int containerId){
		return mFragMngr.findFragmentById(containerId);
	}
	
	@Override
	public String getConfigClassName() {
		// Simple class name plus the CONFIG_CLASSNAME extra. For example, "MainActivity" and
		// "Tablet" give "MainActivityTablet"; without the extra it is the class name alone.
		return MessageFormat.format("{0}{1}", getClass().getSimpleName(),
				ControllerManager.getExtraString(this, "CONFIG_CLASSNAME", ""));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ControllerManager.createMenu(this, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		ControllerManager.showEnabledActions(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ControllerManager.onConfigurationChanged(newConfig);
	}

	@Override
	public C8rConfig getDefaultC8rConfig() {
		return new C8rConfig();
	}
}
