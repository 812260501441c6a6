/*
 * Base for many-to-many ORM models with one static cache shared by every subclass. The cache maps
 * a string key, then an integer id, to an array of related ids. Empty arrays are treated as no
 * entry, so invalidation stores an empty array instead of removing the key.
 */
package hu.branerix.android.model.db.ormlite;

import android.util.SparseArray;

import java.util.HashMap;

public abstract class ManyToManyOrmModel<POJO extends IOrmLiteModel, ID> extends OrmLiteModel<POJO, ID>{
	/** Chached models */
	private static HashMap<String, SparseArray<Integer[]>> cache = new HashMap<String, SparseArray<Integer[]>>();
	
	protected ManyToManyOrmModel(Class<? extends IOrmLiteModel> mClass) {
		super(mClass);
	}
	
	protected static Integer[] getCache(String from, Integer fromId) {
		// On a miss, returns a new empty array rather than null, so callers can iterate the result
		// without a check.
		return hasCache(from, fromId) ? cache.get(from).get(fromId) : new Integer[]{};
	}	
	
	protected static void setCache(String from, Integer fromId, Integer[] to) {
		if (!cache.containsKey(from)) {
			cache.put(from, new SparseArray<Integer[]>());
		}
		
		cache.get(from).put(fromId, to);
	}	
	
	protected static void invalidateCache(String from, Integer fromId) {
		if (hasCache(from, fromId)) {
			// Overwrites the entry with an empty array, which hasCache then reports as false.
			cache.get(from).put(fromId, new Integer[] {});
		}
	}

	protected static boolean hasCache(String from, Integer fromId) {
		// The checks run in order so that no get is dereferenced before its key is known to exist.
		// An entry such as {} fails the final length test.
		return cache.containsKey(from) && cache.get(from) != null && cache.get(from).indexOfKey(fromId) > -1 && cache.get(from).get(fromId) != null && cache.get(from).get(fromId).length > 0;
	}
	
	protected static void clearCache(){
		// Replaces the whole map, dropping every cached key for all subclasses.
		cache = new HashMap<String, SparseArray<Integer[]>>();
	}
}
