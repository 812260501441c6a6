/*
 * A list fragment of categories that MagazinLoader fills through the FILTER_LIST loader. Tapping a
 * category row toggles it, updates the loader's filter and reloads the shelf in the main
 * container. The adapter is created in onCreateView before the first reload, and reload hands this
 * fragment to the loader, which sees the adapter through getListAdapter.
 */
package hu.branerix.android.magazin.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import hu.branerix.android.config.C8rConfig;
import hu.branerix.android.config.ConfigurableC8r;
import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.magazin.R;
import hu.branerix.android.magazin.db.MagazinLoader;
import hu.branerix.android.magazin.model.Category;
import hu.branerix.android.model.BaseListAdapter;
import hu.branerix.android.model.db.cursor.hasListAdapter;

public class FilterFragment extends ListFragment implements ConfigurableC8r, hasListAdapter<BaseListAdapter> {
	private BaseListAdapter mListAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ControllerManager builds the layout, using this fragment as the configurable controller.
		View rootView = ControllerManager.setLayout(this, inflater, container);

		mListAdapter = new BaseListAdapter(getActivity());
		// reload comes after the adapter exists, so the first load always has an adapter to fill.
		this.reload();

		return rootView;
	}

	@Override
	public String getConfigClassName() {
		return getClass().getSimpleName();
	}

	@Override
	public C8rConfig getDefaultC8rConfig() {
		// No default controller config.
		return null;
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return mListAdapter;
	}

	@Override
	public void setListAdapter(BaseListAdapter adapter) {
		// The cast picks ListFragment's setListAdapter(ListAdapter) overload instead of calling
		// this method again.
		setListAdapter((ListAdapter) adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set in onStart because the list view exists only after onCreateView. It is set again on
		// every start.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long l) {
				Category item = (Category) av.getItemAtPosition(position);

				// Only rows using the category_list_item layout react to taps, and all other rows
				// are ignored.
				if(item.getLayoutName().equals("category_list_item")) {
					// The item handles the click before getChecked is read, so the filter gets the
					// state after the tap.
					item.onItemClick(view);
					MagazinLoader.setFilter(item, item.getChecked());
					// Assumes the main container holds a ShelfFragment, which reloads to apply the
					// new filter.
					final ShelfFragment shelf = (ShelfFragment) getFragmentManager()
							.findFragmentById(R.id.branerix__main_container);
					shelf.reload();
				}
			}
		});
	}
	
	public void reload() {
		MagazinLoader.restartLoader(FilterFragment.this, MagazinLoader.FILTER_LIST);
	}
}
