package hu.branerix.android.magazin.db;

import android.net.Uri;
import android.provider.BaseColumns;

import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.R;

public final class CategoryContract implements BaseColumns {

    private CategoryContract() {
    }

    public static final Uri CONTENT_URI;
    public static final String AUTHORITY = MagazinApp.getContext().getString(R.string.app__package);
    public static final String TABLE_NAME = "category";
    public static final String CONTENT_URI_PATH = "category";
    public static final String MIMETYPE_TYPE = "category";
    public static final String MIMETYPE_NAME = "hu.branerix.android.magazin.model.provider";
    public static final int CONTENT_URI_PATTERN_MANY = 3;
    public static final int CONTENT_URI_PATTERN_ONE = 4;
    public static final String NAME = "name";
    public static final String UPDATER = "update_id";
    public static final String PARENT = "parent_id";
    public static final String ORDER = "order_num";

    static {
        // AUTHORITY must already be initialized here, and text order guarantees that.
        CONTENT_URI = new Uri.Builder().scheme(
                "content").authority(
                AUTHORITY).appendPath(CONTENT_URI_PATH).build();
    }
}
