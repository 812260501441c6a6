/*
 * Advert is an advert record that is filled from JSON, stored with ORMLite and downloaded as a zip
 * through Android's DownloadManager. The static queries pick adverts by type and, optionally, by
 * the issue they are linked to through IssueAdvert. The local copy lives in the advert directory
 * under the MD5 of the zip URL, so zip must be set before getFile, isDownloaded, enqueueDownload
 * or getURLString is called. Category links can arrive in the JSON before the id does. In that
 * case they are kept in pendingCategories and written once setAdvertId supplies the id.
 */
package hu.branerix.android.magazin.model;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.MagazinConfig;
import hu.branerix.android.model.annotation.LayoutSettings;
import hu.branerix.android.model.db.DatabaseSelection;
import hu.branerix.android.model.db.ormlite.OrmLiteAbstractModel;
import hu.branerix.android.util.FileUtil;
import hu.branerix.android.util.HashUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "advert")
@AdditionalAnnotation.DefaultContentUri(authority = "@string/app__package")
@LayoutSettings(defaultLayout = false)
public class Advert extends OrmLiteAbstractModel<Advert, Integer> {

    /**
     * Primary key, read from JSON "id"; until it is set, setCategories can only buffer its input.
     */
    @JsonProperty("id")
    @DatabaseField(columnName = "_id", id = true)
    private Integer advertId;

    @JsonProperty("start_ts")
    @DatabaseField(columnName = "start_at", dataType = DataType.DATE)
    private Date startAt;

    @JsonProperty("end_ts")
    @DatabaseField(columnName = "end_at", dataType = DataType.DATE)
    private Date endAt;

    @JsonProperty("type")
    @DatabaseField
    private Integer type;

    /**
     * Stored as a serialized blob, so page numbers cannot be filtered in SQL.
     */
    @JsonProperty("pages")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Integer[] pages;

    /**
     * Source URL of the advert archive; its MD5 also names the local file, so changing it points
     * at a different file.
     */
    @DatabaseField
    private String zip;

    /**
     * Foreign key to the sync batch this advert arrived in, filling AdvertUpdater's lazy adverts
     * collection.
     */
    @DatabaseField(columnName = "update_id", foreign = true)
    private AdvertUpdater updater;

    /** Categories read before the id, linked once the id is set. */
    private Integer[] pendingCategories;

    public Advert() {
        super(Advert.class);
    }

    /**
     * Runs the same query as getAdverts and keeps only adverts whose local file exists and is
     * readable.
     */
    public static List<Advert> getDownloadedAdverts(int type, Integer issueId) {
        List<Advert> downloadedAdverts = new ArrayList<Advert>();
        for (Advert advert: getAdverts(type, issueId)) {
            if (advert.isDownloaded()) {
                downloadedAdverts.add(advert);
            }
        }
        return downloadedAdverts;
    }

    public static List<Advert> getAdverts(Integer type, Integer issueId) {
        return getAdverts(new Integer[] {type}, issueId);
    }

    public boolean isDownloaded() {
        return getFile().exists() && getFile().canRead();
    }

    /**
     * An empty type array drops the type filter. A null issueId drops the issue filter.
     */
    public static List<Advert> getAdverts(Integer[] type, Integer issueId) {
        List<Advert> adverts = new ArrayList<Advert>();
        try {
            // On SQLException the empty list created above is returned.
            QueryBuilder<Advert, Integer> qb = getDao(Advert.class).queryBuilder();
            Where<Advert, Integer> where = qb.where();
            if (type.length > 0) {
                where = where.in("type", type);
            }
            if (issueId != null) {
                Integer[] advertIds = IssueAdvert.getAdvertByIssueId(issueId);
                // When the issue has no linked ids, a single -1 keeps the IN list non-empty.
                advertIds = advertIds == null ? new Integer[] {-1} : advertIds;
                where.and().in("_id", advertIds);
            }
            qb.setWhere(where);
            adverts = qb.query();
        } catch (SQLException e) {
        }

        return adverts;
    }

    public File getFile() {
        // Each call builds a fresh File object, so the path always follows the current zip value.
        return new File(MagazinApp.getDirectory(MagazinConfig.ADVERT_DIR_NAME), String.format("%s", HashUtil.md5(zip)));
    }

    public static Advert loadById(Object id) {
        return (Advert) loadById(Advert.class, id);
    }

    @Override
    public String getUID() {
        return String.valueOf(getAdvertId());
    }

    @Override
    public String toShortString() {
        return null;
    }

    /**
     * enqueueDownload repeats the isDownloaded check, so adverts that are already stored locally
     * are skipped either way.
     */
    public static void downloadPageAdverts(int issueId) {
        // Only the issue's page adverts are fetched here.
        List<Advert> adverts = getAdverts(MagazinConfig.ADVERT_PAGE, issueId);
        if (adverts.size() > 0) {
            DownloadManager dmngr = (DownloadManager) MagazinApp.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
            for (Advert a: adverts) {
                if (!a.isDownloaded()) {
                    a.enqueueDownload(dmngr);
                }
            }
        }
    }

    public Integer getAdvertId() {
        return advertId;
    }

    /**
     * The pending list is cleared after it is flushed, so setting the id again does not write the
     * links a second time.
     */
    public void setAdvertId(Integer advertId) {
        this.advertId = advertId;
        if (pendingCategories != null) {
            setCategories(pendingCategories);
            pendingCategories = null;
        }
    }

    /**
     * On the first call the path still holds the downloaded archive as a plain file. It is renamed
     * with a ".zip" suffix, passed to FileUtil.unzip together with the original path, and the
     * renamed archive is then deleted. A URL to index.html is returned only when the path is a
     * directory. Otherwise, or if the URL cannot be built, the result is "".
     */
    public String getURLString(){
        File file = getFile();
        if (file.isFile()) {
            File zipFile = new File(file + ".zip");
            file.renameTo(zipFile);
            FileUtil.unzip(file, zipFile);
            zipFile.delete();
        }

        if (file.isDirectory()) {
            try {
                return new File(file, "index.html").toURI().toURL().toString();
            } catch (MalformedURLException e) {
            }
        }
        return "";
    }

    public AdvertUpdater getUpdater() {
        return updater;
    }

    public void setUpdater(AdvertUpdater updater) {
        this.updater = updater;
    }

    public Date getStartAt() {
        return startAt;
    }

    /**
     * The JSON carries seconds. Multiplying by 1000L in long arithmetic avoids int overflow:
     * 1400000000 becomes 1400000000000 ms, a value far outside the int range.
     */
    public void setStartAt(Integer startAt) {
        this.startAt = new Date(startAt.intValue() * 1000L);
    }

    public Date getEndAt() {
        return endAt;
    }

    public void setEndAt(Integer endAt) {
        this.endAt = new Date(endAt.intValue() * 1000L);
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public Integer[] getPages() {
        return pages;
    }

    public void setPages(Integer[] pages) {
        this.pages = pages;
    }

    /**
     * Each category id is expanded to the issues of that category, and one advert_id/issue_id row
     * per issue is passed to IssueAdvert.join. For example, category 3 with issues {10, 11} gives
     * two rows, (advertId, 10) and (advertId, 11).
     */
    @JsonProperty("categories")
    public void setCategories(Integer[] categories) {
        // JSON keys come in any order; without the id the links wait for setAdvertId.
        if (advertId == null) {
            pendingCategories = categories;
            return;
        }
        for (Integer categoryId: categories) {
            Integer[] issueIds = IssueCategory.getIssueIdsByCategoryId(categoryId);
            DatabaseSelection[] values = new DatabaseSelection[issueIds.length];
            for (int i = 0; i < issueIds.length; i++) {
                values[i] = new DatabaseSelection();
                values[i].put("advert_id", String.valueOf(advertId));
                values[i].put("issue_id", String.valueOf(issueIds[i]));
            }
            IssueAdvert.join(values);
        }
    }

    /**
     * The download goes straight to getFileUri, and the user sees no notification and no
     * Downloads-app entry. Nothing is queued when a readable local file already exists.
     */
    public void enqueueDownload(DownloadManager dmngr) {
        if (!isDownloaded()) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(zip));
            // setNotificationVisibility is only available from API 11, so older devices keep the
            // default visibility.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }
            request.setVisibleInDownloadsUi(false);
            request.setDestinationUri(getFileUri());
            dmngr.enqueue(request);
        }
    }

    public Uri getFileUri() {
        return Uri.fromFile(getFile());
    }
}
