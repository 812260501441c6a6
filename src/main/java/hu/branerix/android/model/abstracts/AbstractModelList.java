/*
 * Keeps models in list order and offers linear lookups by id or UID, plus named sub-lists that
 * subclasses fill through addObjectToIndex; the sub-lists hold the same objects as the main list.
 */
package hu.branerix.android.model.abstracts;

import android.os.Parcelable;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * List of models with optional keyed sub-lists.
 *
 */
public abstract class AbstractModelList<POJO extends AbstractModel> extends ArrayList<POJO> {

    protected HashMap<String, AbstractModelList<POJO>> mIndecies = new HashMap<>();
    protected View mTarget = null;

    public AbstractModelList() {
    }

    /**
     * The cast is unchecked, so a Parcelable of the wrong type is not caught here.
     */
    public AbstractModelList(ArrayList<Parcelable> array) {
        for (Parcelable e : array)
            this.add((POJO) e);
    }

    @Override
    public void add(int index, POJO object) {
        super.add(index, object);
    }

    public ArrayList<POJO> toArrayList() {
        return new ArrayList<>(this);
    }

    public POJO getById(Integer id) {
        for (POJO ini : this) {
            // The first match wins; getId never returns null, so a null id finds nothing and the
            // method returns null.
            if (ini.getId().equals(id)) {
                return ini;
            }
        }
        return null;
    }

    public POJO getByUID(String UID) {
        for (POJO ini : this) {
            if (ini.getUID().equals(UID)) {
                return ini;
            }
        }
        return null;
    }

    protected void addObjectToIndex(String key, POJO obj) {
        if (key != null) {
            if (!mIndecies.containsKey(key)) {
                // The list type is abstract, so an empty anonymous subclass is created; null keys
                // are ignored, and an object already in the sub-list is not added twice.
                mIndecies.put(key, new AbstractModelList<POJO>() {
                });
            }

            if (!mIndecies.get(key).contains(obj)) {
                mIndecies.get(key).add(obj);
            }
        }
    }

    public AbstractModelList<POJO> getListByIndexKey(String key) {
        if (mIndecies.containsKey(key)) {
            return mIndecies.get(key);
        }
        return null;
    }

    public Class<? extends AbstractModel> getItemClass() {
        return size() > 0 ? get(0).getClass() : AbstractModel.class;
    }
}
