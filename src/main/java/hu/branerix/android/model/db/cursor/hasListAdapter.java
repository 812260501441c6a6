/*
 * Contract for a type that exposes a settable list adapter of a generic type.
 */
package hu.branerix.android.model.db.cursor;

/**
 * List viewer
 * 
 * @param <AdapterClass>
 */
public interface hasListAdapter<AdapterClass>{
	public AdapterClass getListAdapter();	
	public void setListAdapter(AdapterClass listAdapter);
}
