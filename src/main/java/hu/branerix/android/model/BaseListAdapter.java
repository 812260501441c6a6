/*
 * Turns a list of AbstractModel items into list rows where each distinct layout name is one view
 * type. Both addAll overloads go through add(), which may apply a global layout postfix to the
 * model and then registers its layout name. getItemViewType returns that name's index, and getView
 * lets the model inflate or reuse its view and bind itself with one shared Params object. The list
 * given to the constructor is kept as the unfiltered source, and the filter rebuilds both the
 * contents and the view types from it.
 */
package hu.branerix.android.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import hu.branerix.android.model.abstracts.AbstractModel;
import hu.branerix.android.model.abstracts.AbstractModelList;
import hu.branerix.android.model.view.Params;
import hu.branerix.android.support.ArrayAdapterCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseListAdapter extends ArrayAdapterCompat<AbstractModel> {

    /**
     * Postfix values a caller can pass to the three-argument constructor; none of them is read by
     * the adapter itself.
     */
    public static final String PAGE_ITEM = "page_item";
    public static final String LIST_ITEM = "list_item";
    public static final String EMBED_ITEM = "embed_item";
    public static final String LIST_ITEM_FEAT = "list_item_featured";
    /**
     * Store viewTypes
     */
    protected ArrayList<String> mViewTypes = new ArrayList<>();
    /**
     * When non-null, add() switches each item to the layout named after its class with this
     * postfix appended, before its view type is registered.
     */
    protected String mGlobalLayoutPostfix = null; //"list_item_$postfix"
    /**
     * Unfiltered model list, used as the source of filtering
     */
    protected AbstractModelList<? extends AbstractModel> mList;
    /**
     * Shared by every getView call, so a key put here (as setClickable does) reaches all items.
     */
    private Params mParams = Params.build();

    public BaseListAdapter(Context context) {
        super(context, 0);
    }

    public BaseListAdapter(Context context, AbstractModelList<? extends AbstractModel> objects) {
        super(context, 0);
        addAll(objects);
        mList = objects;
    }

    /**
     * List with global layout postfix ($postFix: "page_item" or "list_item")
     *
     * @param ctx
     * @param objects
     * @param postFix listitem classes define own layout
     */
    public BaseListAdapter(Context ctx, AbstractModelList<? extends AbstractModel> objects, String postFix) {
        super(ctx, 0);
        // Set before addAll so the postfix is applied to the constructor's items too.
        mGlobalLayoutPostfix = postFix;
        addAll(objects);
        mList = objects;
    }


    @Override
    public void add(AbstractModel object) {
        // The postfix is applied to the model object itself, so the same object held in mList
        // changes layout as well; the type is registered afterwards so its index matches the final
        // layout name.
        super.add(object);
        if (mGlobalLayoutPostfix != null) {
            object.setPostfixedLayout(mGlobalLayoutPostfix);
        }
        addViewType(object.getLayoutName());
    }

    @Override
    public void addAll(Collection<? extends AbstractModel> collection) {
        if(collection != null) {
            for (AbstractModel item : collection)
                this.add(item);
        }
    }

    @Override
    public void addAll(AbstractModel... items) {
        for (AbstractModel item : items)
            this.add(item);
    }

    @Override
    public void insert(AbstractModel object, int index) {
        // Unlike add, this registers no view type and applies no postfix.
        super.insert(object, index);
    }

    @Override
    public void remove(AbstractModel object) {
        super.remove(object);
    }

    @Override
    public int getViewTypeCount() {
        // Counts the distinct non-null layout names added since the last clearViewType; a list view
        // needs at least one type, also while the adapter is empty.
        return Math.max(1, mViewTypes.size());
    }

    @Override
    public int getItemViewType(int position) {
        // The index follows registration order: with types [a, b], an item laid out as b gives 1,
        // and a name never registered gives -1.
        return mViewTypes.indexOf(getItem(position).getLayoutName());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The model reuses convertView when one is given and binds its values into it; the list
        // view only passes a view recycled from the same type index.
        return getItem(position).getView(convertView, parent, false, mParams);
    }

    protected void addViewType(String layoutName) {
        if (!mViewTypes.contains(layoutName) && layoutName != null)
            mViewTypes.add(layoutName);
    }

    protected void clearViewType() {
        mViewTypes.clear();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // A null or empty query restores the whole source list; otherwise only Filterable
                // items whose isQueryMatch returns true are kept, and all other items are dropped.
                if (constraint != null && constraint.length() != 0) {
                    List<AbstractModel> filter = new ArrayList<AbstractModel>();
                    for (AbstractModel obj : mList) {
                        if (obj instanceof AbstractModel.Filterable && ((AbstractModel.Filterable) obj).isQueryMatch(constraint.toString()))
                            filter.add(obj);
                    }
                    result.values = filter;
                    result.count = filter.size();
                } else {
                    result.values = mList;
                    result.count = mList.size();
                }

                return result;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                List<AbstractModel> filtered = (List<AbstractModel>) filterResults.values;
                clear();
                // View types are registered again from the unfiltered list first, so each type
                // keeps the index that the list view's recycled views carry.
                clearViewType();
                for (AbstractModel item : mList)
                    addViewType(item.getLayoutName());
                // addAll goes through add, so the postfix is applied again, and items taken from
                // mList add no new type index.
                addAll(filtered);
                notifyDataSetChanged();
            }
        };
    }

    public void onResume() {}
    public void onPause() {}

    public void setClickable(boolean hasClick) {
        if (hasClick)
            mParams.put(Params.Key.CTX, getContext());
        else
            mParams.remove(Params.Key.CTX);
    }

    /**
     * Replaces the shared params wholesale, dropping a context set earlier by setClickable, so
     * setClickable has to be called after this.
     */
    public void setParams(Params data) {
        mParams = data;
    }

}
