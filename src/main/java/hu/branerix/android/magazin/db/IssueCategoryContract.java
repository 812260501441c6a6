package hu.branerix.android.magazin.db;

import android.net.Uri;
import android.provider.BaseColumns;

import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.R;

public final class IssueCategoryContract implements BaseColumns {

    private IssueCategoryContract() {
    }

    public static final Uri CONTENT_URI;
    public static final String AUTHORITY = MagazinApp.getContext().getString(R.string.app__package);
    public static final String TABLE_NAME = "issuecategory";
    public static final String CONTENT_URI_PATH = "issuecategory";
    public static final String MIMETYPE_TYPE = "issuecategory";
    public static final String MIMETYPE_NAME = "hu.branerix.android.magazin.model.provider";
    public static final int CONTENT_URI_PATTERN_MANY = 5;
    public static final int CONTENT_URI_PATTERN_ONE = 6;
    public static final String ISSUE = "issue_id";
    public static final String CATEGORY = "category_id";

    static {
        // AUTHORITY is initialized above, so the URI gets the real authority.
        CONTENT_URI = new Uri.Builder().scheme(
                "content").authority(
                AUTHORITY).appendPath(CONTENT_URI_PATH).build();
    }
}
