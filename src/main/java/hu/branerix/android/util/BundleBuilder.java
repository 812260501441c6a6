package hu.branerix.android.util;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Bundle builder.
 * Chainable helper to fill the extras and arguments that the controllers read.
 */
public class BundleBuilder {

	private final Bundle mBundle = new Bundle();

	public BundleBuilder putItem(String itemId) {
		return putString("ITEM_ID", itemId);
	}

	public BundleBuilder putTitle(String title) {
		return putString("ACTIONBAR_TITLE", title);
	}

	public BundleBuilder putType(String type) {
		return putString("TYPE", type);
	}

	public BundleBuilder putURL(String url) {
		return putString("URL", url);
	}

	public BundleBuilder putString(String key, String value) {
		mBundle.putString(key, value);
		return this;
	}

	public BundleBuilder putInt(String key, int value) {
		mBundle.putInt(key, value);
		return this;
	}

	public BundleBuilder putIntegerArrayList(String key, ArrayList<Integer> value) {
		mBundle.putIntegerArrayList(key, value);
		return this;
	}

	public Bundle build() {
		return mBundle;
	}

	/**
	 * A new bundle with the values of base, overwritten by those of over.
	 */
	public static Bundle merge(Bundle base, Bundle over) {
		Bundle merged = new Bundle(base);
		merged.putAll(over);
		return merged;
	}
}
