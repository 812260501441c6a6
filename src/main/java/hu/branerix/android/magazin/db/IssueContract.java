/*
 * Holds the constants for the issue table: table name, URI path, MIME type parts, pattern ids 1
 * and 2, and column names. MagazinLoader orders the issue list by PRIORITY, then PUBLISHEDAT, both
 * descending, and filters on the inherited _ID column. AUTHORITY comes from a string resource
 * through MagazinApp's context, so that context must be ready when the class first loads.
 */
package hu.branerix.android.magazin.db;

import android.net.Uri;
import android.provider.BaseColumns;

import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.R;

public final class IssueContract implements BaseColumns {

    private IssueContract() {
    }

    public static final Uri CONTENT_URI;
    public static final String AUTHORITY = MagazinApp.getContext().getString(R.string.app__package);
    public static final String TABLE_NAME = "issue";
    public static final String CONTENT_URI_PATH = "issue";
    public static final String MIMETYPE_TYPE = "issue";
    public static final String MIMETYPE_NAME = "hu.branerix.android.magazin.model.provider";
    public static final int CONTENT_URI_PATTERN_MANY = 1;
    public static final int CONTENT_URI_PATTERN_ONE = 2;
    public static final String NAME = "name";
    public static final String URL = "url";
    public static final String FULL = "full";
    public static final String PREVIEW = "preview";
    public static final String PRIORITY = "priority";
    public static final String DESCRIPTION = "description";
    public static final String PUBLISHEDAT = "published_at";
    public static final String PUBLISHED = "published";
    public static final String UPDATER = "update_id";

    static {
        CONTENT_URI = new Uri.Builder().scheme(
                "content").authority(
                AUTHORITY).appendPath(CONTENT_URI_PATH).build();
    }
}
