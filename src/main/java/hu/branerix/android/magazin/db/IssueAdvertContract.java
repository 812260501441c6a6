package hu.branerix.android.magazin.db;

import android.net.Uri;
import android.provider.BaseColumns;

import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.R;

public final class IssueAdvertContract implements BaseColumns {

    private IssueAdvertContract() {
    }

    public static final Uri CONTENT_URI;
    public static final String AUTHORITY = MagazinApp.getContext().getString(R.string.app__package);
    public static final String TABLE_NAME = "issueadvert";
    public static final String CONTENT_URI_PATH = "issueadvert";
    public static final String MIMETYPE_TYPE = "issueadvert";
    public static final String MIMETYPE_NAME = "hu.branerix.android.magazin.model.provider";
    public static final int CONTENT_URI_PATTERN_MANY = 9;
    public static final int CONTENT_URI_PATTERN_ONE = 10;
    public static final String ADVERT = "advert_id";
    public static final String ISSUE = "issue_id";

    static {
        // This block depends on AUTHORITY being set by the earlier initializer.
        CONTENT_URI = new Uri.Builder().scheme(
                "content").authority(
                AUTHORITY).appendPath(CONTENT_URI_PATH).build();
    }
}
