/*
 * Holds renderer arguments: named values under Key plus a list of positional values stored under
 * __UNNAMED__.
 */
package hu.branerix.android.model.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Params extends HashMap<Params.Key, Object> {

	public enum Key {
		__UNNAMED__, VAL, PRNT, SIL, CTX, CFG, TRGT
	}

	private boolean hasUnnamed = false;

	private Params() {
	};

	/**
	 * Arguments are read left to right: a Key takes the next argument as its value, and anything
	 * else is appended to the unnamed list. For example build("a", Key.VAL, 5) gives VAL=5 and
	 * unnamed ["a"]. A Key must not be the last argument.
	 */
	public static Params build(Object... params) {
		Params p = new Params();
		p.put(Key.__UNNAMED__, new ArrayList<Object>());
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Params.Key) {
				p.put((Params.Key) params[i], params[i + 1]);
				i++;
			} else {
				p.add(params[i]);
			}
		}
		return p;
	}

	public boolean is(Params.Key key) {
		return is(key, Object.class);
	}

	public boolean is(Params.Key key, Class<?> chkClass) {
		if (containsKey(key)) {
			Object v = get(key);
			// A key mapped to null counts as absent.
			if (v != null && chkClass.isInstance(v))
				return true;
		}
		return false;
	}

	public void add(Object obj) {
		unnamed().add(obj);
	}

	public Object unnamed(int id) {
		return unnamed().get(id);
	}

	public ArrayList<Object> unnamed() {
		return (ArrayList<Object>) get(Key.__UNNAMED__);
	}

	public boolean hasUnnamed() {
		return unnamed().size() > 0;
	}

	/**
	 * A shallow copy of every entry. HashMap's own copy reads size(), which counts only the
	 * unnamed values, so it would copy nothing when there are none.
	 */
	@Override
	public Object clone() {
		Params copy = new Params();
		for (Map.Entry<Params.Key, Object> entry : entrySet()) {
			copy.put(entry.getKey(), entry.getValue());
		}
		return copy;
	}

	/**
	 * Counts only the unnamed values, not the named keys.
	 */
	public int size() {
		return unnamed().size();
	}

}
