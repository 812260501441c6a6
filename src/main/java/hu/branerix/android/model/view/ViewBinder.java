/*
 * Renders values held in Params into views. setViewValue passes VAL to a Setable view, to the
 * TextView or ImageView overloads here, or to a named method on the view, and hides the view when
 * VAL is absent or null.
 */
package hu.branerix.android.model.view;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hu.branerix.android.model.SpiceImageLoader;
import hu.branerix.android.util.ClassUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.droidparts.util.L;

/***************************************
 * Class for binding model fields to view elements.
 */
public final class ViewBinder {

	private static final Class[] HANDLED_CLASSES = { TextView.class,
			ImageView.class };

	/***************************************
	 * Sets views field value (calls setViewValue(view, value)).
	 */
	public final View bindAll(View container,
			HashMap<Integer, Params> fieldsMap) {
		// Each entry maps a child view id to the Params rendered into it; missing views are only
		// logged.
		for (Map.Entry<Integer, Params> entry : fieldsMap.entrySet()) {
			View viewField = container.findViewById(entry.getKey());
			if (viewField != null) {
				setViewValue(viewField, entry.getValue());
			} else {
				L.d("View not found");
			}
		}
		return container;
	}

	public final ViewBinder setViewValue(View view, Params valueSet) {
		return setViewValue(view, "setViewValue", valueSet);
	}

	public final ViewBinder setViewValue(View view, String method, Params valueSet) {
		if (view != null) {
			// containsKey alone is not enough, since is() also rejects a null value.
			if (valueSet.containsKey(Params.Key.VAL)
					&& valueSet.is(Params.Key.VAL)) {
				if (method.equals("setViewValue")) {
					if (view instanceof Setable) {
						((Setable) view).setViewValue(valueSet);
					} else if (Arrays.asList(HANDLED_CLASSES).contains(
							view.getClass())) {
						ClassUtil.invokeMethod(this, getClass(),
								"setViewValue", view, valueSet);
					} else {
						throw new RuntimeException(String.format(
								"No suitable render method for class: %s", view
										.getClass().getSimpleName()));
					}
				} else {
					// Any other method name is called on the view with VAL as its single argument.
					ClassUtil.invokeMethod(view, view.getClass(), method,
							valueSet.get(Params.Key.VAL));
				}
			} else {
				view.setVisibility(View.GONE);
			}
		}
		return this;
	}

	public void setViewValue(TextView view, Params valueSet) {
		String text = getTextRepresentation(valueSet.get(Params.Key.VAL));
		if (valueSet.hasUnnamed()) {
			// Starting at 1 skips the first unnamed value; only String extras are appended, e.g.
			// VAL 5 with unnamed ["x", "kg"] shows "5 kg".
			for (int i = 1; i < valueSet.size(); i++) {
				if (valueSet.unnamed(i) instanceof String)
					text += " " + getTextRepresentation(valueSet.unnamed(i));
			}
		}
		// An empty result hides the view.
		if (text.isEmpty()) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	public void setViewValue(ImageView view, Params valueSet) {
		if (valueSet.is(Params.Key.VAL, String.class)
				&& !((String) valueSet.get(Params.Key.VAL)).isEmpty()
				&& valueSet.is(Params.Key.SIL, SpiceImageLoader.class)) {
			((SpiceImageLoader) valueSet.get(Params.Key.SIL)).requestImage(
					view, (String) valueSet.get(Params.Key.VAL));
			// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16)
				view.setBackgroundDrawable(null);
			else
				view.setBackground(null);
		} else if (view.getBackground() != null) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/***************************************
	 * Returns value's string representation. Tries: - .toString()
	 */
	protected String getTextRepresentation(Object value) {
		// A null value, or one whose toString returns null, gives an empty string.
		String text = "";
		if (value != null) {
			if (value.toString() != null) {
				text = value.toString();
			}
		}
		return text;
	}

	/***************************************
	 * A view that implements this interface can define how to
	 * display the given value.
	 * 
	 */
	public interface Setable {

		void setViewValue(Params valueSet);

	}
}
