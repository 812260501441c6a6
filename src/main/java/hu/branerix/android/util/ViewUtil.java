package hu.branerix.android.util;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * View util.
 * Creates holder views in code.
 */
public class ViewUtil {

	public static FrameLayout createFrame(Context context, int id) {
		FrameLayout frame = new FrameLayout(context);
		frame.setId(id);
		return frame;
	}
}
