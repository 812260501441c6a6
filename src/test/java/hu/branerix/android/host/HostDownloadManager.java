/*
 * Records every id that enqueue hands out, and answers query with a fresh MatrixCursor built from
 * those ids in enqueue order. query reads the Query's private id filter by reflection and skips
 * ids whose request the parent shadow no longer returns. Each row's status, sizes and two URIs
 * come from that request's shadow.
 */
package hu.branerix.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's DownloadManager queries: every column of the requests that Device works on, read as
 * any number type (Robolectric's own cursor gives only the status as an int).
 */
@Implements(DownloadManager.class)
public class HostDownloadManager extends ShadowDownloadManager {

    /** The ids of the requests that the app enqueued since its process started. */
    static final List<Long> ENQUEUED = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ENQUEUED.add(id);
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        long[] ids;
        try {
            // A null filter, as read here, lets every enqueued id through the check below.
            Field idsField = DownloadManager.Query.class.getDeclaredField("mIds");
            idsField.setAccessible(true);
            ids = (long[]) idsField.get(query);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
            DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI});
        for (long id : ENQUEUED) {
            DownloadManager.Request request = getRequest(id);
            // A request the parent shadow no longer returns, such as a removed one, drops out of
            // the results.
            if (request != null && (ids == null || contains(ids, id))) {
                ShadowRequest shadow = shadowOf(request);
                // A status of 0 means it was never set. Such a request is shown as STATUS_PENDING
                // with a total size of -1, and any other status is passed on with the shadow's
                // total size. The URIs go through String.valueOf, so a missing one becomes the
                // text null.
                cursor.addRow(new Object[] {id, shadow.getStatus() == 0 ? DownloadManager.STATUS_PENDING : shadow.getStatus(),
                    shadow.getStatus() == 0 ? -1 : shadow.getTotalSize(), shadow.getBytesSoFar(),
                    String.valueOf(shadow.getUri()), String.valueOf(shadow.getDestination())});
            }
        }
        return cursor;
    }

    private static boolean contains(long[] ids, long id) {
        for (long i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }
}
