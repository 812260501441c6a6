/*
 * Join table linking issues to adverts, with each issue/advert pair unique. The static join
 * methods replace pairs through the content resolver and then clear the shared cache, while
 * getAdvertByIssueId reads advert ids for one issue straight from the provider.
 */
package hu.branerix.android.magazin.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import hu.branerix.android.magazin.db.IssueAdvertContract;
import hu.branerix.android.model.db.DatabaseSelection;
import hu.branerix.android.model.db.DatabaseUtil;
import hu.branerix.android.model.db.ormlite.ManyToManyOrmModel;

@DatabaseTable(tableName = "issueadvert")
@AdditionalAnnotation.DefaultContentUri(authority = "@string/app__package")
public class IssueAdvert extends ManyToManyOrmModel<IssueAdvert, Integer> {

    /**
     * Surrogate key; the pair itself is kept unique by the uniqueCombo on the two foreign keys.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;
    
    @DatabaseField(foreign = true, columnName = "issue_id", uniqueCombo = true)
    private Issue issue;

    @DatabaseField(foreign = true, columnName = "advert_id", uniqueCombo = true)
    private Advert advert;
    
    /**
     * Package-private no-argument constructor for ORM instantiation.
     */
    IssueAdvert() {
        super(IssueAdvert.class);
    }

    public IssueAdvert(Issue issue, Advert advert) {
        super(IssueAdvert.class);
        this.issue = issue;
        this.advert = advert;
    }
    
    /**
     * Wraps the single issue so it shares the batch path.
     */
    public static void join(Integer advertId, Integer issueId) {
        join(advertId, new Integer[]{issueId});
    }

    public static void join(Integer advertId, Integer[] issueIds) {
        // Builds one selection per issue holding both ids as strings, usable both as a delete
        // filter and as insert values.
        DatabaseSelection[] values = new DatabaseSelection[issueIds.length];
        for (int i = 0; i < issueIds.length; i++) {
            values[i] = new DatabaseSelection();

            values[i].put("advert_id", String.valueOf(advertId));
            values[i].put("issue_id", String.valueOf(issueIds[i]));
        }
        join(values);
    }

    /**
     * Matching rows are deleted before the bulk insert, so re-joining an existing pair does not
     * hit the unique combo. An empty array inserts nothing, and the whole cache is cleared
     * afterwards.
     */
    public static void join(DatabaseSelection[] values) {

        for (DatabaseSelection v : values) {
            DatabaseUtil.getContentResolver().delete(IssueAdvertContract.CONTENT_URI, v.getWhere(), v.getArgs());
        }
        if (values.length > 0) {
            DatabaseUtil.getContentResolver().bulkInsert(IssueAdvertContract.CONTENT_URI, DatabaseSelection.toContentValuesArray(values));
        }

        clearCache();
    }
    
    /**
     * Not cached: every call queries the provider for advert_id where issue_id matches.
     */
    public static Integer[] getAdvertByIssueId(Integer issueId) {
        return DatabaseUtil.queryToIntArray(
                IssueAdvertContract.CONTENT_URI,
                "advert_id",
                String.format("%s = ?", "issue_id"),
                new String[]{String.valueOf(issueId)},
                null
        );
    }
}
