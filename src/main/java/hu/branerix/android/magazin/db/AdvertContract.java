package hu.branerix.android.magazin.db;

import android.net.Uri;
import android.provider.BaseColumns;

import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.R;

public final class AdvertContract implements BaseColumns {

    private AdvertContract() {
    }

    public static final Uri CONTENT_URI;
    public static final String AUTHORITY = MagazinApp.getContext().getString(R.string.app__package);
    public static final String TABLE_NAME = "advert";
    public static final String CONTENT_URI_PATH = "advert";
    public static final String MIMETYPE_TYPE = "advert";
    public static final String MIMETYPE_NAME = "hu.branerix.android.magazin.model.provider";
    public static final int CONTENT_URI_PATTERN_MANY = 7;
    public static final int CONTENT_URI_PATTERN_ONE = 8;
    public static final String ENDAT = "end_at";
    public static final String STARTAT = "start_at";
    public static final String UPDATER = "update_id";
    public static final String TYPE = "type";
    public static final String ZIP = "zip";

    static {
        // This only works because the static block comes after AUTHORITY in the text, so AUTHORITY
        // is already set when the block runs.
        CONTENT_URI = new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(CONTENT_URI_PATH).build();
    }
}
