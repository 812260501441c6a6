package hu.branerix.android.widget;

import android.content.Context;
import android.view.View;

/**
 * Popup menu anchored to a view; the platform's PopupMenu does the work.
 */
public class PopupMenu extends android.widget.PopupMenu {

	public PopupMenu(Context context, View anchor) {
		super(context, anchor);
	}
}
