/*
 * Join table of issue/category pairs, which Issue uses to hold downloaded, favourite, available
 * and other flags. Reads go through a cache keyed by "issue_id" or "category_id", each entry
 * holding the other side's ids. Single-pair writes invalidate the two affected keys, while bulk
 * and clearing writes drop the whole cache. Constraint violations from these writes are caught and
 * ignored.
 */
package hu.branerix.android.magazin.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteConstraintException;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import hu.branerix.android.magazin.db.IssueCategoryContract;
import hu.branerix.android.model.db.DatabaseSelection;
import hu.branerix.android.model.db.DatabaseUtil;
import hu.branerix.android.model.db.ormlite.ManyToManyOrmModel;

@DatabaseTable(tableName = "issuecategory")
@AdditionalAnnotation.DefaultContentUri(authority = "@string/app__package")
public class IssueCategory extends ManyToManyOrmModel<IssueCategory, Integer> {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * The uniqueCombo makes a duplicate pair fail on insert, which the single-pair join relies on.
     */
    @DatabaseField(foreign = true, columnName = "issue_id", uniqueCombo = true)
    private Issue issue;

    @DatabaseField(foreign = true, columnName = "category_id", uniqueCombo = true)
    private Category category;

    IssueCategory() {
        super(IssueCategory.class);
    }

    public IssueCategory(Issue issue, Category category) {
        super(IssueCategory.class);
        this.issue = issue;
        this.category = category;
    }

    /**
     * Delete then bulk insert, so existing pairs are replaced instead of violating the unique
     * combo; an empty array only clears the cache.
     */
    public static void join(DatabaseSelection[] values) {

        for (DatabaseSelection v : values) {
            DatabaseUtil.getContentResolver().delete(IssueCategoryContract.CONTENT_URI, v.getWhere(), v.getArgs());
        }
        if (values.length > 0) {
            DatabaseUtil.getContentResolver().bulkInsert(IssueCategoryContract.CONTENT_URI, DatabaseSelection.toContentValuesArray(values));
        }

        clearCache();
    }

    /**
     * Writes straight to the SQLite database, not through the content resolver. Calling join(5,
     * 12) twice makes the second insert throw SQLiteConstraintException, which is swallowed before
     * the cache invalidation runs.
     */
    public static void join(Integer categoryId, Integer issueId) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("issue_id", issueId);
        try {
            DatabaseUtil.getHelper().getWritableDatabase().insertOrThrow("issuecategory", null, values);

            // Both directions are invalidated, because the pair appears in the issue's category
            // list and in the category's issue list.
            invalidateCache("issue_id", issueId);
            invalidateCache("category_id", categoryId);
        } catch (SQLiteConstraintException e) {
        };
    }

    /**
     * Removes every issue from one category and clears the whole cache, since any issue key may be
     * stale.
     */
    public static void clear(Integer categoryId) {
        try {
            DatabaseSelection value = new DatabaseSelection();
            value.put("category_id", String.valueOf(categoryId));
            DatabaseUtil.getContentResolver().delete(IssueCategoryContract.CONTENT_URI, value.getWhere(), value.getArgs());

            clearCache();
        } catch (SQLiteConstraintException e) {
        };
    }

    /**
     * Deletes all pairs and empties the cache.
     */
    public static void clear() {
        try {
            DatabaseUtil.getContentResolver().delete(IssueCategoryContract.CONTENT_URI, null, null);

            clearCache();
        } catch (SQLiteConstraintException e) {
        };
    }

    /**
     * Deletes one pair and invalidates only the two keys it touches.
     */
    public static void explode(Integer categoryId, Integer issueId) {
        try {
            DatabaseSelection value = new DatabaseSelection();
            value.put("category_id", String.valueOf(categoryId));
            value.put("issue_id", String.valueOf(issueId));
            DatabaseUtil.getContentResolver().delete(IssueCategoryContract.CONTENT_URI, value.getWhere(), value.getArgs());

            invalidateCache("issue_id", issueId);
            invalidateCache("category_id", categoryId);
        } catch (SQLiteConstraintException e) {
        };
    }

    public static Integer[] getCategoryIdsByIssueId(Integer issueId) {
        return getCategoryIdsByIssueId(issueId, false);
    }

    /**
     * With forced true, or with no cache entry for the issue, the category ids are re-queried and
     * cached; the result is always served from the cache.
     */
    public static Integer[] getCategoryIdsByIssueId(Integer issueId, boolean forced) {
        if (forced || !hasCache("issue_id", issueId)) {
            setCache("issue_id", issueId,
                    DatabaseUtil.queryToIntArray(
                    IssueCategoryContract.CONTENT_URI,
                    "category_id",
                    String.format("%s = ?", "issue_id"),
                    new String[]{String.valueOf(issueId)},
                    null
                    )
            );
        }
        return getCache("issue_id", issueId);
    }

    public static Integer[] getIssueIdsByCategoryId(Integer categoryId) {
        return getIssueIdsByCategoryId(categoryId, false);
    }

    /**
     * Same caching as the issue lookup, in the other direction; the forced variant is private.
     */
    private static Integer[] getIssueIdsByCategoryId(Integer categoryId, boolean forced) {
        if (forced || !hasCache("category_id", categoryId)) {
            setCache("category_id", categoryId,
                    DatabaseUtil.queryToIntArray(
                    IssueCategoryContract.CONTENT_URI,
                    "issue_id",
                    String.format("%s = ?", "category_id"),
                    new String[]{String.valueOf(categoryId)},
                    null
                    )
            );
        }
        return getCache("category_id", categoryId);
    }
}
