package hu.branerix.android.support;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter base of the library's list adapters.
 */
public class ArrayAdapterCompat<T> extends ArrayAdapter<T> {

	public ArrayAdapterCompat(Context context, int resource) {
		super(context, resource);
	}
}
