/*
 * A magazine issue stored in the "issue" table and filled from JSON, whose downloaded, favourite,
 * available and for-sale states are not fields but rows in the issuecategory join table, read and
 * written through IssueCategory with issueId as the key. JSON may deliver "categories" before
 * "id", so setCategories buffers them in pendingCategories and setIssueId flushes them. bindData
 * wires a list or detail view: it sets badges, a ribbon level, an optional delete button and
 * listeners for opening, previewing, downloading and buying. Those listeners choose between
 * IssueDialog, the download dialogs with or without an advert, IssueViewActivity and a browser buy
 * link. The availability markers are then set and the superclass finishes the binding.
 */
package hu.branerix.android.magazin.model;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

import hu.branerix.android.CreApplication;
import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.MagazinConfig;
import hu.branerix.android.magazin.R;
import hu.branerix.android.magazin.db.MagazinLoader;
import hu.branerix.android.magazin.ui.DownloadDialog;
import hu.branerix.android.magazin.ui.DownloadDialogWithAdvert;
import hu.branerix.android.magazin.ui.IssueDialog;
import hu.branerix.android.magazin.ui.IssueViewActivity;
import hu.branerix.android.magazin.ui.UserLoginDialog;
import hu.branerix.android.model.annotation.ViewMeta;
import hu.branerix.android.model.annotation.ViewMetaAliases;
import hu.branerix.android.model.db.ormlite.OrmLiteAbstractModel;
import hu.branerix.android.model.handler.OnClickNavigationListener;
import hu.branerix.android.model.view.MetaContainer;
import hu.branerix.android.model.view.Params;
import hu.branerix.android.util.BundleBuilder;
import hu.branerix.android.util.Installation;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.NotImplementedException;

@DatabaseTable(tableName = "issue")
@AdditionalAnnotation.DefaultContentUri(authority = "@string/app__package")
public class Issue extends OrmLiteAbstractModel<Issue, Integer> {

    /**
     * Updater of the row with the largest update_id, filled on the first call to
     * getLastRealUpdater. Nothing in this class resets it, so it keeps that first value for the
     * life of the process.
     */
    private static IssueUpdater sLastIssueUpdater = null;

    /**
     * Ehhez a számhoz hasonlíthatjuk a friss számokat a többi alapján.
     */
    public static IssueUpdater getLastRealUpdater() {
        // The lookup runs only while the cache is null, so the max query hits the database once.
        if (sLastIssueUpdater == null) {
            sLastIssueUpdater = new Issue().getModelByMax("update_id").updater;
        }
        return sLastIssueUpdater;
    }

    /**
     * Narrows the generic loader's result to Issue.
     */
    public static Issue loadById(Object id) {
        return (Issue) loadById(Issue.class, id);
    }
    
    /**
     * Foreign key to the update this issue arrived in; getRibbonLevel compares its id with the
     * newest update's id.
     */
    @DatabaseField(columnName = "update_id", foreign = true)
    private IssueUpdater updater;

    /**
     * JSON "id" becomes the primary key _id, and every category helper in this class passes it as
     * the issue key.
     */
    @JsonProperty("id")
    @DatabaseField(id = true, columnName = "_id")
    private Integer issueId;

    /** Categories read before the id, joined once the id is set. */
    private Integer[] pendingCategories;

    /**
     * Exposed to the generic view binding through ViewMeta.
     */
    @ViewMeta
    @DatabaseField
    private String name;

    @DatabaseField
    private String description;

    /**
     * Raw "publish_date" text kept for display; the timestamp comes separately as publish_ts.
     */
    @JsonProperty("publish_date")
    @DatabaseField
    @ViewMeta
    private String published;

    /**
     * Filled by setPublishedAt, which converts seconds to a Date.
     */
    @JsonProperty("publish_ts")
    @DatabaseField(columnName = "published_at", dataType = DataType.DATE)
    private Date publishedAt;

    @DatabaseField
    private String url;

    /**
     * Preview PDF metadata stored serialized in one column; when it is null the issue counts as
     * free.
     */
    @JsonProperty("preview_pdf")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private IssueContentMeta preview;

    /**
     * Full PDF metadata, also serialized; its file is deleted by the delete badge.
     */
    @JsonProperty("full_pdf")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private IssueContentMeta full;

    @DatabaseField
    private Integer priority;

    public Issue() {
        super(Issue.class);
    }

    /**
     * Prefers the preview thumbnail and falls back to the full one when the preview is missing or
     * has no thumbnail; returns null if neither gives one.
     */
    @ViewMeta(id = "issue_pdf_thumbnail", image = true)
    public String getPdfThumb() {
        String thumbUrl = null;
        if (preview != null) {
            thumbUrl = preview.getThumbnail();
        }
        if (thumbUrl == null && full != null) {
            thumbUrl = full.getThumbnail();
        }
        return thumbUrl;
    }

    /**
     * Downloaded issues expose the full content, all others the preview.
     */
    public IssueContentMeta getContentMeta() {
        return getContentMeta(isDownloaded() ? "full" : "preview");
    }

    /**
     * Only the exact string "full" selects full; any other value, "preview" included, returns
     * preview, and a null type throws on equals.
     */
    public IssueContentMeta getContentMeta(String type) {
        return type.equals("full") ? full : preview;
    }

    /**
     * Membership in category_downloaded, read through IssueCategory's per-issue cache.
     */
    public boolean isDownloaded() {
        return hasCategory(MagazinConfig.integer_2.category_downloaded);
    }

    public void setDownloaded() {
        setDownloaded(true);
    }

    public void setDownloaded(boolean downloaded) {
        if (downloaded) {
            addToCategory(MagazinConfig.integer_2.category_downloaded);
        } else {
            removeFromCategory(MagazinConfig.integer_2.category_downloaded);
        }
    }

    /**
     * Inserts the issue/category pair; an already existing pair is silently ignored by
     * IssueCategory.join.
     */
    public void addToCategory(int categoryId) {
        IssueCategory.join(categoryId, issueId);
    }

    /**
     * Deletes the pair and invalidates the cached lists for both ids.
     */
    public void removeFromCategory(int categoryId) {
        IssueCategory.explode(categoryId, issueId);
    }

    private boolean hasCategory(int categoryId) {
        // Linear scan of the cached category id array for this issue.
        return ArrayUtils.contains(getCategoryIds(), categoryId);
    }

    public Integer[] getCategoryIds() {
        return IssueCategory.getCategoryIdsByIssueId(issueId);
    }

    @ViewMeta(id = "issue_preview_size")
    public String getPreviewPdfSizeInMb() {
        // Converts bytes to MiB: 5,242,880 bytes gives 5.00, and a missing preview gives 0.00. The
        // decimal separator follows the default locale.
        float size = preview != null ? preview.getSize() / 1024f / 1024f : 0;
        return String.format(Locale.getDefault(), "%.2f %s", size, CreApplication.getContext().getString(R.string.txt_details_mb));
    }

    /**
     * The alias binds the same value to a second view id.
     */
    @ViewMeta(id = "issue_full_size")
    @ViewMetaAliases("issue_full_size2")
    public String getFullPdfSizeInMb() {
        float size = full != null ? full.getSize() / 1024f / 1024f : 0;
        return String.format(Locale.getDefault(), "%.2f %s", size, CreApplication.getContext().getString(R.string.txt_details_mb));
    }

    @Override
    public void registerFields(MetaContainer cont) {
        // Gives the container the image loader used for the image-typed ViewMeta fields, such as
        // the thumbnail.
        cont.setImageLoader(MagazinConfig.SIL);
    }

    @Override
    public int bindData(MetaContainer cont, final View view, Params params) {
        // All listener wiring needs an ActionBarActivity under CTX, because the dialogs and
        // navigation are shown on it. The availability markers further down are set even without
        // it.
        if (params != null && params.is(Params.Key.CTX, ActionBarActivity.class)) {
            final ActionBarActivity ctx = (ActionBarActivity) params.get(Params.Key.CTX);

            // If the layout lacks one of these views, findViewById returns null and the
            // NullPointerException ends this block early, leaving the remaining badges untouched.
            try {
                view.findViewById(R.id.issue_badge_fav).setVisibility(isFavoriteFlagVisible());
                ImageView img = (ImageView) view.findViewById(R.id.issue_ribbon);
                // The ribbon drawable's level picks its image: 0 to 3 show a ribbon, and -1 hides
                // it.
                if (getRibbonLevel() > -1) {
                    img.setVisibility(View.VISIBLE);
                    img.getDrawable().setLevel(getRibbonLevel());
                } else {
                    img.setVisibility(View.GONE);
                }
                view.findViewById(R.id.issue_nylon_over).setVisibility(isDownloadableFlagVisible());
            } catch (NullPointerException e) {
                /* ignore disappearing top-elements */
            }

            // The delete badge is handled only for downloaded issues, when the layout has it and
            // the caller passed an unnamed parameter. That first unnamed value must be a Boolean:
            // true shows the badge, and false hides it.
            if (isDownloaded() && params.hasUnnamed() && view.findViewById(R.id.issue_badge_del) != null) {
                final View delButton = view.findViewById(R.id.issue_badge_del);
                if ((Boolean) params.unnamed(0)) {
                    delButton.setVisibility(View.VISIBLE);
                    delButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View buttonView) {
                            // Membership is dropped before the overlay refresh below, because
                            // isDownloadableFlagVisible reads it and must already see the issue as
                            // not downloaded.
                            removeFromCategory(MagazinConfig.integer_2.category_downloaded);
                            getFull().getFile().delete();
                            delButton.setVisibility(View.GONE);
                            view.findViewById(R.id.issue_nylon_over).setVisibility(isDownloadableFlagVisible());
                        }
                    });
                } else {
                    delButton.setVisibility(View.GONE);
                }
            }

            // Only clickable views get the open handler. A downloaded issue opens its full
            // content, possibly behind an advert dialog; any other issue shows IssueDialog. Either
            // way, page adverts for this issue are fetched.
            if (view.isClickable()) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isDownloaded()) {
                            openIssueWithAdvert(ctx, "full");
                        } else {
                            new IssueDialog().setArgs(MagazinApp.buildExtraWithModel(Issue.this)).show(ctx);
                        }
                        Advert.downloadPageAdverts(getIssueId());
                    }
                });
            }

            // The preview button closes the fragment tagged "IssueDialog" and then starts a
            // DownloadDialog of type preview, but only when the network is up.
            Button btnDownloadPreview = (Button) view.findViewById(R.id.issue_button_preview);
            if (btnDownloadPreview != null) {
                btnDownloadPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MagazinApp.networkIsConnected()) {
                            ((DialogFragment) ctx.getSupportFragmentManager().findFragmentByTag("IssueDialog")).dismiss();
                            new DownloadDialog()
                                    .setArgs(
                                    new BundleBuilder()
                                    .putItem(getUID())
                                    .putString("TYPE", "preview")
                                    .build()
                                    )
                                    .show(ctx);

                        } else {
                            MagazinApp.showOfflineAlert(ctx);
                        }
                    }
                });
            }

            // A full download goes through download, which may insert an advert.
            Button btnDownloadFull = (Button) view.findViewById(R.id.issue_button_download);
            if (btnDownloadFull != null) {
                btnDownloadFull.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        download(ctx);
                    }
                });
            }

            // Buying needs a connection and a logged-in user; otherwise the login dialog runs
            // first and opens the link on success.
            Button btnBuy = (Button) view.findViewById(R.id.issue_button_buy);
            if (btnBuy != null) {
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CreApplication.networkIsConnected()) {
                            if (MagazinApp.isUserLoggedIn()) {
                                getBuyLinkOpenHandler(ctx).run();
                            } else {
                                // The handler is made once logged in, so the link carries the new token.
                                new UserLoginDialog()
                                        .setOnLoginSuccessListener(new Runnable() {
                                            @Override
                                            public void run() {
                                                getBuyLinkOpenHandler(ctx).run();
                                            }
                                        })
                                        .show(ctx);
                            }
                        } else {
                            MagazinApp.showOfflineAlert(ctx);
                        }
                    }
                });
            }

        }

        // Runs for every bind, with or without a context, so a reused row never keeps the previous
        // issue's marker.
        try {
            // One of the two markers is made visible and the other hidden, also in a reused view.
            if (isAvailable()) {
                view.findViewById(R.id.issue_available).setVisibility(View.VISIBLE);
                view.findViewById(R.id.issue_not_available).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.issue_not_available).setVisibility(View.VISIBLE);
                view.findViewById(R.id.issue_available).setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
            /* ignore missing top-level elements */
        }

        // The superclass binds the ViewMeta fields and supplies the return value.
        return super.bindData(cont, view, params);
    }

    /**
     * First match wins: 0 when the issue came with the newest update, then 1 when free, 2 when
     * available, 3 when for sale, and -1 otherwise. For example, a free issue from the newest
     * update gets 0, not 1.
     */
    private int getRibbonLevel() {
        return updater.getUpdaterId() == getLastRealUpdater().getUpdaterId() ? 0 : (isFree() ? 1 : (isAvailable() ? 2 : hasCategory(MagazinConfig.integer_2.category_forsale) ? 3 : -1));
    }

    /**
     * Flips membership in category_favorites based on the current cached state.
     */
    public void toggleFavorite() {
        if (isFavorite()) {
            removeFromCategory(MagazinConfig.integer_2.category_favorites);
        } else {
            addToCategory(MagazinConfig.integer_2.category_favorites);
        }
    }

    public boolean isFavorite() {
        return hasCategory(MagazinConfig.integer_2.category_favorites);
    }

    /**
     * Free means there is no preview metadata, not that the price is zero.
     */
    public boolean isFree() {
        return preview == null;
    }

    public boolean isAvailable() {
        return hasCategory(MagazinConfig.integer_2.category_available);
    }

    /**
     * Needs the network. It dismisses the IssueDialog and then picks a random onload advert:
     * Math.random() times the count, truncated, gives an index from 0 to count-1. With 3 adverts
     * and 0.7, that is 2.1, so index 2. With no adverts, the plain DownloadDialog is used.
     */
    private void download(ActionBarActivity ctx) {
        if (MagazinApp.networkIsConnected()) {
            List<Advert> adverts = Advert.getDownloadedAdverts(MagazinConfig.ADVERT_ONLOAD, getIssueId());
            ((DialogFragment) ctx.getSupportFragmentManager().findFragmentByTag("IssueDialog")).dismiss();
            if (adverts.size() > 0) {
                new DownloadDialogWithAdvert()
                        .setArgs(
                        new BundleBuilder()
                        .putItem(getUID())
                        .putString("TYPE", "full")
                        .putString("ADVERT", adverts.get((int) (Math.random() * adverts.size())).getUID())
                        .build()
                        )
                        .show(ctx);
            } else {
                new DownloadDialog().setArgs(
                        new BundleBuilder()
                        .putItem(getUID())
                        .putString("TYPE", "full")
                        .build()
                        )
                        .show(ctx);
            }
        } else {
            MagazinApp.showOfflineAlert(ctx);
        }
    }

    /**
     * Unlike download, this neither checks the network nor dismisses a dialog. Only type "full"
     * with at least one downloaded onload advert goes through the advert dialog; every other case
     * navigates directly.
     */
    public void openIssueWithAdvert(final FragmentActivity activity, String type) {
        List<Advert> adverts = Advert.getDownloadedAdverts(MagazinConfig.ADVERT_ONLOAD, getIssueId());
        if (type.equals("full") && adverts.size() > 0) {
            new DownloadDialogWithAdvert()
                    .setArgs(
                    new BundleBuilder()
                    .putItem(getUID())
                    .putString("TYPE", "full")
                    .putString("ADVERT", adverts.get((int) (Math.random() * adverts.size())).getUID())
                    .build()
                    )
                    .show(activity);
        } else {
            openIssue(activity, type);
        }
    }

    /**
     * Opens IssueViewActivity with the UID, content type and the page MagazinLoader reports for
     * this issue under OPEN_PAGE.
     */
    public void openIssue(final FragmentActivity activity, String type) {
        new OnClickNavigationListener(activity, IssueViewActivity.class,
                new BundleBuilder()
                .putItem(getUID())
                .putType(type)
                .putInt("OPEN_PAGE", MagazinLoader.getPageIfInResult(getIssueId()))
                .build()
                )
                .navigate();
    }

    /**
     * Returns View visibility constants so bindData can pass them straight to setVisibility.
     */
    public Integer isFavoriteFlagVisible() {
        return (isFavorite() ? View.VISIBLE : View.GONE);
    }

    public Integer isDownloadableFlagVisible() {
        return !isDownloaded() ? View.VISIBLE : View.GONE;
    }

    /**
     * token_query is filled with the issue url first and the installation token second. The token
     * is read when this method is called, which is why the buy path calls it after login.
     */
    public Runnable getBuyLinkOpenHandler(Activity activity) {
        return new OnClickNavigationListener(activity, Intent.ACTION_VIEW,
                new BundleBuilder()
                .putString("DATA",
                String.format(MagazinConfig.string_2.token_query,
                url,
                Installation.getToken()))
                .build()
                );
    }

    @Override
    public String getUID() {
        // String form of the id; an issue without an id yields "null".
        return String.valueOf(issueId);
    }

    @Override
    public String toShortString() {
        return null;
    }

    public Integer getIssueId() {
        return issueId;
    }

    /**
     * Once the id is known, any categories buffered by setCategories are joined and the buffer is
     * cleared, so they are applied once.
     */
    public void setIssueId(Integer issueId) {
        this.issueId = issueId;
        if (pendingCategories != null) {
            setCategories(pendingCategories);
            pendingCategories = null;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(Integer publishedAt) {
        // The JSON value is in seconds. The long literal 1000l makes the multiplication 64-bit, so
        // 1,500,000,000 seconds does not overflow int. A null argument throws when unboxed.
        this.publishedAt = new Date(publishedAt * 1000l);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public IssueContentMeta getPreview() {
        return preview;
    }

    public void setPreview(IssueContentMeta preview) {
        this.preview = preview;
    }

    public IssueContentMeta getFull() {
        return full;
    }

    public void setFull(IssueContentMeta full) {
        this.full = full;
    }

    public Collection<Category> getCategories() {
        throw new NotImplementedException("getCategories not implemented.");
    }

    @JsonProperty("categories")
    public void setCategories(Integer[] categories) {
        // Categories from JSON are only added, never removed, so earlier memberships stay. Every
        // join uses issueId, and JSON keys come in any order, so without it they wait for
        // setIssueId.
        if (issueId == null) {
            // Only the latest array is kept: a second call before the id arrives replaces the
            // first one.
            pendingCategories = categories;
            return;
        }
        // Each id is a separate insert, and ids already joined are skipped by the constraint
        // handling in IssueCategory.join.
        for (Integer category : categories) {
            addToCategory(category);
        }
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
}
