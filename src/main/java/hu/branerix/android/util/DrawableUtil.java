package hu.branerix.android.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Drawable util.
 * Simple helper class to manage drawable items.
 */
public class DrawableUtil {

	/**
	 * Only a StateListDrawable reacts to the state. Any other drawable is returned as its own
	 * current drawable.
	 */
	public static Drawable getDrawableState(Drawable drawable, int... state) {
		if (drawable instanceof StateListDrawable) {
			drawable.setState(state);
		}
		return drawable.getCurrent();
	}
}
