package hu.branerix.android.util;

import hu.branerix.android.CreApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Asset util.
 * Opens the files shipped in the app's assets.
 */
public class AssetUtil {

	public static InputStream getInputStream(String name) throws IOException {
		return CreApplication.getContext().getAssets().open(name);
	}
}
