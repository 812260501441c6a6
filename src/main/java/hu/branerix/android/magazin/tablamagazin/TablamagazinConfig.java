/*
 * Extends the shared magazine config with this app's values, read through readString and
 * readBoolean when the inner containers are built. It then decides which main-activity actions are
 * visible. onCreate reads string_3 and bool_3, so it relies on bindAllToPublic having created them
 * first. The final action set goes to the MainActivity controller config.
 */
package hu.branerix.android.magazin.tablamagazin;

import hu.branerix.android.config.ConfigLoader;
import hu.branerix.android.magazin.MagazinConfig;

public class TablamagazinConfig extends MagazinConfig {

	/*
	 * STATIC
	 */
	public static StringContainer string_3;
	public static IntContainer integer;
	public static BoolContainer bool_3;
	public static ArrayContainer array;

	@Override
	protected void bindAllToPublic() {
		super.bindAllToPublic();

		// The containers are inner classes, so their field initializers call the enclosing
		// config's read methods at this point.
		string_3 = new StringContainer();
		integer = new IntContainer();
		bool_3 = new BoolContainer();
		array = new ArrayContainer();
	}

	@Override
	protected void onCreate() {
		super.onCreate();

		String pkg = getContext().getString(R.string.app__package);
		
		// An action is added only when its package is configured and is not this app's own
		// package, so the app never links to itself.
		if (!string_3.package_akciosujsagok.isEmpty() && !pkg.equals(string_3.package_akciosujsagok)) {
			mMenu.add(R.id.action_akciosujsagok);
		}
		if (!string_3.package_magyarkozlony.isEmpty() && !pkg.equals(string_3.package_magyarkozlony)) {
			mMenu.add(R.id.action_magyarkozlony);
		}
		if (!string_3.package_tablamagazin.isEmpty() && !pkg.equals(string_3.package_tablamagazin)) {
			mMenu.add(R.id.action_tablamagazin);
		}
		
		if (!bool_3.can_user_login) {
			// The id is boxed so it is removed as an element value.
			mMenu.remove(Integer.valueOf(R.id.action_user));
		}
		
		ConfigLoader.getC8rConfig("MainActivity").setVisibleActions(mMenu);
	}

	public class BoolContainer {
		public final boolean can_user_login = readBoolean(R.string.pref_can_user_login, R.bool.pref_bool_false);

		protected BoolContainer() {
		}
	}

	public class ArrayContainer {
	}

	public class IntContainer {
	}

	public class StringContainer {
		/**
		 * The defaults are the empty-string resource, and an empty package name keeps the matching
		 * action hidden in onCreate.
		 */
		public final String package_akciosujsagok = readString(R.string.pref_package_akciosujsagok, R.string.pref_string_empty);
		public final String package_magyarkozlony = readString(R.string.pref_package_magyarkozlony, R.string.pref_string_empty);
		public final String package_tablamagazin = readString(R.string.pref_package_tablamagazin, R.string.pref_string_empty);

		protected StringContainer() {
		}
	}
}
