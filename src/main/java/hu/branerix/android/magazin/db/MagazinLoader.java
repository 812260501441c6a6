/*
 * Builds cursor loaders for the issue list and the category filter list, then hands each result to
 * the adapter holder registered under that loader id. A static map records the checked category
 * ids for each parent id. A second static map records, for each issue id, the pages from the last
 * search. onCreateLoader turns this shared state into an SQL selection. Call restartLoader first,
 * because it registers the holder that onLoadFinished and onLoaderReset look up. The first
 * activity passed in fixes the LoaderManager until destroy() is called.
 */
package hu.branerix.android.magazin.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;

import hu.branerix.android.magazin.model.Category;
import hu.branerix.android.model.BaseListAdapter;
import hu.branerix.android.model.db.cursor.hasListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.droidparts.util.L;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loader for Category tree items/Issue list items
 * Singleton and can work only on one Activity at a time
 */
public class MagazinLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Used for LoaderManager
     */
    public static final int ISSUE_LIST = 0;
    /**
     * Both ids serve as LoaderManager loader ids and as keys into mAdapters.
     */
    public static final int FILTER_LIST = ISSUE_LIST + 1;
    /**
     * "Filter" handlers
     */
    private static HashMap<Integer, ArrayList<Integer>> sFilters = new HashMap<>();
    /**
     * Only issues whose search hit had at least one page are stored here. When this map is
     * non-empty, the issue selection uses it and ignores sFilters. Both static maps outlive
     * destroy(), and only clear() empties them.
     */
    private static HashMap<Integer, ArrayList<Integer>> sSearchResult = new HashMap<>();
    private static MagazinLoader sInstance;
    private final LoaderManager mLoaderManager;
    private Context mContext;
    /**
     * Keyed by loader id, this holds the latest holder passed to restartLoader for that id.
     */
    private SparseArray<hasListAdapter> mAdapters;

    /**
     * Constructor.
     * Only called by getInstance() method
     *
     * @param ctx BaseActivity requesting the LoaderManager instance
     */
    private MagazinLoader(ActionBarActivity ctx) {
        mAdapters = new SparseArray<>();
        // Captured once, so every later loader runs on this activity's LoaderManager.
        mLoaderManager = ctx.getSupportLoaderManager();
        mContext = ctx;
    }

    /**
     * Add filter
     *
     * @param cat Category selected
     */
    public static void putFilter(Category cat) {
        setFilter(cat, true);
    }

    public static void setFilter(Category cat, boolean checked) {
        // Checked categories are grouped under their parent id.
        setFilter(cat.getParentId(), cat.getCategoryId(), checked);
    }

    /**
     * Set filter manually
     * @param parentId
     * @param categoryId
     * @param checked
     */
    private static void setFilter(int parentId, Integer categoryId, boolean checked) {
        // Unchecking can leave an empty list behind, and getFiltersSelectionString skips empty
        // lists.
        if (!sFilters.containsKey(parentId)) {
            sFilters.put(parentId, new ArrayList<Integer>());
        }
        // The contains check keeps each category id at most once per parent.
        if (checked && !sFilters.get(parentId).contains(categoryId)) {
            sFilters.get(parentId).add(categoryId);
        } else if (!checked && sFilters.get(parentId).contains(categoryId)) {
            // categoryId is an Integer, so this calls remove(Object) and removes the value. With
            // an int it would remove by index instead.
            sFilters.get(parentId).remove(categoryId);
        }
    }

    public static void removeFilter(Category cat) {
        setFilter(cat, false);
    }

    public static void clear() {
        sFilters.clear();
        sSearchResult.clear();
    }

    public static void setSearchResult(JSONArray searchResult) {
        ArrayList<Integer> pages;
        JSONArray jsonP;
        // Earlier results are dropped before parsing, even if every item then fails.
        sSearchResult.clear();
        for (int i = 0; i < searchResult.length(); i ++) {
            try {
                // Each item needs an issue_id key and a "pages" array. A JSONException skips only
                // that item. For example,
                // [{"issue_id":5,"pages":[12,30]},{"issue_id":7,"pages":[]}] gives {5:[12,30]}.
                JSONObject item = searchResult.getJSONObject(i);
                pages = new ArrayList<>();
                jsonP = item.getJSONArray("pages");
                if (jsonP.length() > 0) {
                    for (int j = 0; j < jsonP.length(); j ++) {
                        pages.add(jsonP.getInt(j));
                    }
                    // If an issue id appears twice, the later item's pages replace the earlier
                    // ones.
                    sSearchResult.put(item.getInt(IssueCategoryContract.ISSUE), pages);
                }
            } catch (JSONException e) {
                // @todo handle error
            }
        }
    }

    public static Integer getPageIfInResult(Integer issueId) {
        // Returns the first stored page, or -1 when the issue is not in the result. With the map
        // above, issue 5 gives 12.
        return sSearchResult.containsKey(issueId)
                ? sSearchResult.get(issueId).get(0)
                : -1;
    }

	/**
	 * Restarts the Loader with the given ID.
     * @param frag Fragment who requested the restart and receives the
     *             results
	 * @param <F> BaseFragment subclass
	 * @return loader Loader<Cursor>
	 */
    public static <F extends Fragment & hasListAdapter> Loader<Cursor> restartLoader(F frag, int loaderId) {
        // The fragment's activity must be an ActionBarActivity for this cast to work.
        return restartLoader((ActionBarActivity)frag.getActivity(), frag, loaderId);
    }

	/**
	 * Restarts the Loader with the given ID.
     * @param activityCallback BaseActivity who requested the restart and receives the results
     * @param <A> BaseActivity subclass
	 * @return loader Loader<Cursor>
	 */
    public static <A extends ActionBarActivity & hasListAdapter> Loader<Cursor> restartLoader(A activityCallback, int loaderId) {
        // The activity is both the owner of the LoaderManager and the adapter holder.
        return restartLoader(activityCallback, activityCallback, loaderId);
    }

    private static Loader<Cursor> restartLoader(ActionBarActivity activity, hasListAdapter adapterHolder, int loaderId) {
        // If an instance already exists, this activity is ignored and the first activity's
        // LoaderManager is used.
        MagazinLoader self = getInstance(activity);

        // The holder is registered before the restart so the callbacks can find it. This replaces
        // any earlier holder for the id.
        self.mAdapters.put(loaderId, adapterHolder);

        // No args Bundle is passed, so onCreateLoader works only from loaderId and the static
        // state.
        return self.mLoaderManager.restartLoader(loaderId, null, self);
    }

    /**
     * Returns singleton class instance, creating it with the given
     * activity if none exists yet.
     * @param ctx ActionBarActivity which would load contract
     * @return instance MagazinLoader
     */
    private static MagazinLoader getInstance(ActionBarActivity ctx) {
        if (MagazinLoader.sInstance == null) {
            MagazinLoader.sInstance = new MagazinLoader(ctx);
        }
        return MagazinLoader.sInstance;
    }

    /**
     * Drops the singleton instance
     */
    public static void destroy() {
        // The next restartLoader call binds a new instance to its activity, while the filters and
        // search results stay.
        MagazinLoader.sInstance = null;
    }

    /**
     * Clone throws CloneNotSupportedException.
     * @return this (un)Clone-able object
     * @throws java.lang.CloneNotSupportedException
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // This keeps clone() from producing a second instance.
        throw new CloneNotSupportedException();
    }

	/**
	 * Sub-interface method of @LoaderCallbacks
     * Creates the CursorLoader for the given loader id
	 *
	 * @return loader Loader<Cursor>
	 */
	@Override
	public CursorLoader onCreateLoader(int id, Bundle args) {
        // A null projection means all columns. Values are written straight into the selection, so
        // there are no selection args.
        Uri u = null;
        String[] projection = null;
        String select = null;
        String[] selectArgs = null;
        String sort = null;

		switch (id) {
			case ISSUE_LIST:
				u = IssueContract.CONTENT_URI;
                // A null selection loads every issue.
                select = getFiltersSelectionString();
                // This gives "priority DESC, published_at DESC".
                sort = String.format("%s DESC, %s DESC", IssueContract.PRIORITY, IssueContract.PUBLISHEDAT);

			break;
			case FILTER_LIST:
				u = CategoryContract.CONTENT_URI;
                // This gives "parent_id ASC, order_num ASC", so within each parent group the rows
                // arrive in display order.
                sort = String.format("%s ASC, %s ASC", CategoryContract.PARENT, CategoryContract.ORDER);
            break;
		}
		return new CursorLoader(mContext, u, projection, select, selectArgs, sort);
	}

    /**
     * Returns selection string for issue list
     * @return sql select string
     */
    private static String getFiltersSelectionString() {
        // Each entry is an id list or a subquery, and the entries are joined with INTERSECT.
        ArrayList<String> ret = new ArrayList<>();

        if (sSearchResult.size() > 0) {
            // Search hits become one id list. For example, {5:[..],7:[..]} gives "_id IN (5,7)".
            ret.add(StringUtils.join(sSearchResult.keySet(), ","));
        } else {
            // Each parent group becomes one subquery. Categories in a group are ORed by IN, and
            // groups are ANDed by INTERSECT. For example, {1:[3,4], 2:[9]} gives "_id IN (SELECT
            // issue_id FROM issuecategory WHERE category_id IN (3,4) INTERSECT SELECT issue_id
            // FROM issuecategory WHERE category_id IN (9))". HashMap order does not change the
            // result.
            for (ArrayList<Integer> categories : sFilters.values()) {
                if (categories.size() > 0) {
                    ret.add(
                            String.format(
                                    "SELECT %s FROM %s WHERE %s IN (%s)",
                                    IssueCategoryContract.ISSUE,
                                    IssueCategoryContract.TABLE_NAME,
                                    IssueCategoryContract.CATEGORY,
                                    StringUtils.join(categories, ",")
                            )
                    );
                }
            }
        }

        if (ret.size() > 0) {
            L.d("%s IN (%s)", IssueContract._ID, StringUtils.join(ret, " INTERSECT "));
            return String.format(
                    "%s IN (%s)",
                    IssueContract._ID,
                    StringUtils.join(ret, " INTERSECT ")
            );
        }
        // null means no WHERE clause when there is neither a search result nor a checked category.
        return null;
    }

    /**
     * Sub-method of @LoaderCallbacks
     * Sets returned data to the Fragment's Adapter
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case ISSUE_LIST:
                // The holder's adapter must be a CursorAdapter. swapCursor hands back the old
                // cursor without closing it.
                CursorAdapter issueListAdapter = (CursorAdapter)mAdapters.get(ISSUE_LIST).getListAdapter();
                issueListAdapter.swapCursor(cursor);

            break;
            case FILTER_LIST:
                Category catObj;
                // Maps each parent id to its categories, in cursor order.
                SparseArray<ArrayList<Category>> children = new SparseArray<>();
                // The loop starts before the first row and consumes the cursor, which the loader
                // still owns.
                while (cursor.moveToNext()) {
                    catObj = new Category().initiateFromCursor(cursor);
                    if (children.indexOfKey(catObj.getParentId()) < 0) {
                        children.put(catObj.getParentId(), new ArrayList<Category>());
                    }
                    children.get(catObj.getParentId()).add(catObj);
                }
                BaseListAdapter adapter = new BaseListAdapter(mContext);
                // Top-level sections are the categories whose parent id is 0.
                if (children.size() > 0) {
                    for (Category cat : children.get(0)) {
                        cat.setPostfixedLayout("section");
                        adapter.add(cat);
                        // Only two levels are shown, so children of children are never added.
                        if (children.indexOfKey(cat.getCategoryId()) > -1) {
                            for (Category child : children.get(cat.getCategoryId())) {
                                adapter.add(child);
                                // The checked state comes from sFilters, so selections survive a
                                // reload.
                                child.setChecked(isFilteredBy(child));
                            }
                        }
                    }
                }
                // A fresh adapter replaces the old one on every load, instead of swapping a
                // cursor.
                mAdapters.get(FILTER_LIST).setListAdapter(adapter);
            break;
        }
    }

    private boolean isFilteredBy(Category cat) {
        // Without an entry for the parent, the category counts as unchecked.
        return sFilters.containsKey(cat.getParentId())
                ? sFilters.get(cat.getParentId()).contains(cat.getCategoryId())
                : false;
    }

    /**
     * Sub-method of @LoaderCallbacks.
     * Resets the underlying model to have no data
     */
    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            // FILTER_LIST holds Category objects, not a cursor, so only the issue adapter has a
            // cursor to release.
            case ISSUE_LIST:
                ((CursorAdapter) mAdapters.get(loader.getId()).getListAdapter()).swapCursor(null);
            break;
        }
    }

}
