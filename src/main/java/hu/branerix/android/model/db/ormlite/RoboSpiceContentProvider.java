/*
 * Builds its URI table once, in onCreate, by reading each exposed class's contract constants
 * through reflection. Every later call matches the URI to a pattern code, then looks up that
 * code's table and mime type in sparse arrays keyed by the same code. A one-row code also narrows
 * the SQL to the id in the URI's last segment, adding the _id clause and its argument together.
 * Each write notifies observers of the given URI, and query cursors watch that same URI. onCreate
 * must run before any other call, as the arrays are empty until then.
 */
package hu.branerix.android.model.db.ormlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.j256.ormlite.table.DatabaseTableConfig;

import hu.branerix.android.model.db.DatabaseUtil;
import hu.branerix.android.util.ClassUtil;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Content provider over DatabaseUtil's helper. Each exposed model class is served on its table
 * under the authority, path, patterns and mime type of its "[contract package].[Class]Contract":
 * the path for all rows, the path with "/#" for one row.
 */
public abstract class RoboSpiceContentProvider extends ContentProvider {

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final SparseArray<String> mTables = new SparseArray<String>();
    private final SparseArray<String> mTypes = new SparseArray<String>();
    /**
     * Holds true only for one-row codes; a null lookup marks a many-row code, and where and
     * whereArgs both test for that.
     */
    private final SparseArray<Boolean> mOneRowCodes = new SparseArray<Boolean>();

    protected abstract Class<?>[] getExposedClasses();

    /**
     * Joined with each exposed class's simple name and "Contract" to find the contract, so package
     * a.b and class Issue give a.b.IssueContract.
     */
    protected abstract String getContractPackageName();

    @Override
    public boolean onCreate() {
        // Pattern codes must be distinct across all classes: the arrays are keyed by code alone,
        // so a repeated code keeps the last class's table and type.
        for (Class<?> clazz : getExposedClasses()) {
            Class<?> contract = ClassUtil.getClassByName(
                    String.format("%s.%sContract", getContractPackageName(), clazz.getSimpleName()));
            String authority = (String) field(contract, "AUTHORITY");
            String path = (String) field(contract, "CONTENT_URI_PATH");
            // For MIMETYPE_NAME x and MIMETYPE_TYPE y this gives "vnd.x.y", later prefixed with
            // the dir or item cursor type.
            String mime = String.format("vnd.%s.%s", field(contract, "MIMETYPE_NAME"), field(contract, "MIMETYPE_TYPE"));
            String table = DatabaseTableConfig.extractTableName(clazz);
            int many = (Integer) field(contract, "CONTENT_URI_PATTERN_MANY");
            int one = (Integer) field(contract, "CONTENT_URI_PATTERN_ONE");
            mMatcher.addURI(authority, path, many);
            // The "#" wildcard matches one number, so path/5 gives the one-row code and the bare
            // path gives the many-row code.
            mMatcher.addURI(authority, path + "/#", one);
            mTables.put(many, table);
            mTables.put(one, table);
            mTypes.put(many, "vnd.android.cursor.dir/" + mime);
            mTypes.put(one, "vnd.android.cursor.item/" + mime);
            mOneRowCodes.put(one, true);
        }
        return true;
    }

    /**
     * Reads a public static constant; a missing or inaccessible field becomes an unchecked
     * exception, which stops onCreate.
     */
    private static Object field(Class<?> contract, String name) {
        try {
            return contract.getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A URI outside the registered patterns is refused before any table lookup or database call.
     */
    private int match(Uri uri) {
        int code = mMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /**
     * Takes the writable database from the shared helper on every call; queries use it too.
     */
    private SQLiteDatabase db() {
        return DatabaseUtil.getHelper().getWritableDatabase();
    }

    /** A one-row URI adds "_id = ?" to the selection. */
    private String where(int code, String selection) {
        // Many-row codes pass the caller's selection through unchanged, null included.
        if (mOneRowCodes.get(code) == null) {
            return selection;
        }
        // The caller's selection is parenthesised so that an OR inside it cannot bypass the id
        // test: "a = ? OR b = ?" becomes "(a = ? OR b = ?) AND _id = ?".
        return selection == null ? BaseColumns._ID + " = ?" : "(" + selection + ") AND " + BaseColumns._ID + " = ?";
    }

    /**
     * Keeps the arguments in step with where: the URI's last segment is appended after the
     * caller's arguments, matching the trailing "_id = ?". For .../items/7 with args {"x"} this
     * gives {"x", "7"}, and with null args {"7"}.
     */
    private String[] whereArgs(int code, Uri uri, String[] selectionArgs) {
        return mOneRowCodes.get(code) == null ? selectionArgs
                : ArrayUtils.add(selectionArgs == null ? new String[0] : selectionArgs, uri.getLastPathSegment());
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        // Many-row codes give a vnd.android.cursor.dir type, one-row codes a
        // vnd.android.cursor.item type.
        return mTypes.get(match(uri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        // The notification URI set below lets a loader holding this cursor learn of later writes
        // to the same URI.
        Cursor cursor = db().query(mTables.get(code), projection, where(code, selection),
                whereArgs(code, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the table comes from the URI here; no id restriction applies, and the id insert
        // returns is appended to the URI as it is.
        long id = db().insert(mTables.get(match(uri)), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = mTables.get(match(uri));
        SQLiteDatabase db = db();
        int count = 0;
        // All rows go in one transaction, and observers are notified once after it ends.
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                // A row that insert refuses returns -1 and is not counted, while the other rows
                // still commit.
                if (db.insert(table, null, row) != -1) {
                    count++;
                }
            }
            // Reached only when no exception was thrown; otherwise endTransaction rolls every row
            // back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        // For a one-row URI, only the row with that id can be deleted, and only if it also matches
        // the selection.
        int count = db().delete(mTables.get(code), where(code, selection), whereArgs(code, uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = db().update(mTables.get(code), values, where(code, selection), whereArgs(code, uri, selectionArgs));
        notifyChange(uri);
        return count;
    }
}
