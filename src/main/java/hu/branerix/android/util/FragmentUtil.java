package hu.branerix.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import hu.branerix.android.CreApplication;

/**
 * Fragment util.
 * Simple helper class to manage different fragments.
 */
public class FragmentUtil {

	public static class Target {
		private int frameId;
		private FragmentManager fragmentManager;

		public Target(int targetId, FragmentManager fragmentManager) {
			this.frameId = targetId;
			this.fragmentManager = fragmentManager;
		}

		public Target(int targetId, FragmentActivity activity) {
			this(targetId, activity.getSupportFragmentManager());
		}

		/**
		 * The transactions address the container by ID, so a view with ID 0 cannot serve as the
		 * target.
		 */
		public Target(View targetView, FragmentManager fragmentManager) {
			if (targetView.getId() == 0) {
				throw new RuntimeException("Frame container must have ID.");
			}

			this.frameId = targetView.getId();
			this.fragmentManager = fragmentManager;
		}

		public Target(View targetView, FragmentActivity activity) {
			this(targetView, activity.getSupportFragmentManager());
		}

		public Target(String targetIdString, FragmentManager fragmentManager) {
			this(CreApplication.getResourceId(targetIdString), fragmentManager);
		}

		public Target(String targetIdString, FragmentActivity activity) {
			this(CreApplication.getResourceId(targetIdString), activity);
		}

		public int getFrameId() {
			return frameId;
		}

		public FragmentManager getFragmentManager() {
			return fragmentManager;
		}
	}

	/**
	 * Replaces or switch to the fragment in its current state from the history.
	 * Object state depends on its arguments also. Different arguments give back different fragment.
	 * The back button walks now through every fragment (if there were).
	 */
	public static void replaceWithHistory(Fragment fragment, Target target) {
		/* Fragment state name */
		final String backStateName = makeFragmentUID(fragment);
		/* Try to get the fragment from the history */
		final boolean fragmentPopped = target.fragmentManager.popBackStackImmediate(backStateName, 0);
		/* If no such fragment has been found in the history and has not been added yet */
		if (!fragmentPopped && target.fragmentManager.findFragmentByTag(backStateName) == null) {
			// Only reached when neither the back stack nor the manager holds this tag. Reopening
			// the same class with equal arguments pops back to its earlier entry (flag 0 keeps
			// that entry) instead of stacking a copy.
			final FragmentTransaction ft = target.fragmentManager.beginTransaction();
			ft.replace(target.getFrameId(), fragment, backStateName);
			ft.addToBackStack(backStateName);
			ft.commit();
		}
	}

	/**
	 * Replace the activated fragment in its current state in the target if it has not been added yet.
	 * Objects is not saved in the history.
	 */
	public static void replace(Fragment fragment, Target target) {
		/* Fragment state name */
		final String name = makeFragmentUID(fragment);

		/* If this fragment has not bet added yet */
		if (target.fragmentManager.findFragmentByTag(name) == null) {
			final FragmentTransaction ft = target.fragmentManager.beginTransaction();
			// Does nothing when a fragment with this tag is already attached, so its current state
			// is kept.
			ft.replace(target.frameId, fragment, name);
			ft.commit();
		}
	}

	/**
	 * Add the fragment in its current state to the target.
	 * Objects is not saved in the history.
	 *
	 * @return Fragment tag
	 */
	public static String add(Fragment fragment, Target target) {
		// Unlike replace, this adds even when a fragment with the same tag exists. The returned
		// tag can be used to find the fragment later.
		FragmentTransaction ft = target.fragmentManager.beginTransaction();

		/* Fragment state name */
		final String name = makeFragmentUID(fragment);

		ft.add(target.frameId, fragment, name);
		ft.commit();
		return name;
	}

	/**
	 * Remove a fragment.
	 */
	public static void del(Fragment fragment, FragmentActivity activity) {
		del(fragment, activity.getSupportFragmentManager());
	}

	/**
	 * Remove a fragment.
	 */
	public static void del(Fragment fragment, Target target) {
		del(fragment, target.fragmentManager);
	}

	/**
	 * Remove a fragment.
	 */
	private static void del(Fragment fragment, FragmentManager fm) {
		final FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}

	/**
	 * Clear fragment history.
	 */
	public static void clearBackStack(FragmentActivity activity) {
		final FragmentManager fm = activity.getSupportFragmentManager();
		// popBackStack() is asynchronous, so the count stays the same during the loop and one pop
		// is queued per entry.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
	}

	/**
	 * Simple adds a back stack entry named after the fragment without performing any fragment switching.
	 */
	public static void addBackStack(Fragment fragment, FragmentActivity activity) {
		/* Fragment state name */
		final String backStateName = makeFragmentUID(fragment);

		// The transaction holds no fragment operations. It only records a back-stack entry, so
		// Back pops it with no visible change.
		final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		ft.addToBackStack(backStateName);
		ft.commit();
	}

	/**
	 * Make a unique fragment UID.
	 *
	 * @return Fragment SHA1 hash
	 */
	public static String makeFragmentUID(Fragment fragment) {
		// The tag is a hash of the class name plus Bundle.toString(). Equal arguments give the
		// same tag, and different arguments give different fragments.
		String args = "";
		if (fragment.getArguments() != null) {
			args = fragment.getArguments().toString();
		}

		return HashUtil.sha1(fragment.getClass() + args);
	}
}
