/*
 * Application class for the magazine app: it registers the database model classes at start and
 * offers static helpers shared by the screens. Static fields hold comma-joined id lists of the
 * issues, categories and adverts currently valid. syncPurchasedIssues fetches this installation's
 * purchased issue ids and links them into the available category. It then drops downloaded issues
 * that are no longer available and deletes content files that no remaining downloaded issue uses.
 * Other helpers resolve external storage directories, turn deep-link intents into a forced
 * download id and show an offline alert.
 */
package hu.branerix.android.magazin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewConfiguration;

import hu.branerix.android.CreApplication;
import hu.branerix.android.magazin.model.Advert;
import hu.branerix.android.magazin.model.AdvertUpdater;
import hu.branerix.android.magazin.model.Category;
import hu.branerix.android.magazin.model.CategoryUpdater;
import hu.branerix.android.magazin.model.Issue;
import hu.branerix.android.magazin.model.IssueAdvert;
import hu.branerix.android.magazin.model.IssueCategory;
import hu.branerix.android.magazin.model.IssueUpdater;
import hu.branerix.android.model.db.DatabaseSelection;
import hu.branerix.android.model.db.DatabaseUtil;
import hu.branerix.android.util.FileUtil;
import hu.branerix.android.util.Installation;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.concurrent.task.SimpleAsyncTask;
import org.droidparts.net.http.HTTPResponse;
import org.droidparts.net.http.RESTClient;
import org.droidparts.util.L;
import org.json.JSONArray;
import org.json.JSONException;

public class MagazinApp extends CreApplication {

    /**
     * Comma-joined ids; for example {3, 7} is stored as "3,7".
     */
    public static String sIssues = null;
    public static String sCategories = null;
    public static String sAdverts = null;
    /**
     * Set by handleIntent from an "open" deep link; null means no forced download is pending.
     */
    public static String sForceDownloadIssueId = null;

    /**
     * StringUtils.join yields null for a null array and "" for an empty one.
     */
    public static void setValidIssues(Integer[] issueIds)
    {
        sIssues = StringUtils.join(issueIds, ",");
    }

    public static void setValidCategories(Integer[] categories)
    {
        sCategories = StringUtils.join(categories, ",");
    }

    public static void setValidAdverts(Integer[] adverts)
    {
        sAdverts = StringUtils.join(adverts, ",");
    }

    /**
     * The caller's listener hears of success even when the body cannot be parsed, and hears of
     * failure only when the request itself fails.
     */
    public static void syncPurchasedIssues(Activity activity, final AsyncTaskResultListener listener) {
        new SimpleAsyncTask<HTTPResponse>(activity, new AsyncTaskResultListener<HTTPResponse>() {
            @Override
            public void onAsyncTaskSuccess(HTTPResponse response) {
                try {
                    JSONArray jsonArray = new JSONArray(response.body);

                    // An empty list leaves local categories and files untouched but still reports
                    // success.
                    if(jsonArray.length() > 0) {

                        DatabaseSelection[] issues = new DatabaseSelection[jsonArray.length()];

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each selection is one category/issue pair, all under the available
                            // category.
                            issues[i] = new DatabaseSelection();
                            issues[i].put("category_id", String.valueOf(MagazinConfig.integer_2.category_available));
                            issues[i].put("issue_id", jsonArray.getString(i));
                        }
                        IssueCategory.join(issues);

                        //remove downloaded issues which are not in the available list
                        Integer[] downloaded_issues_ids = IssueCategory.getIssueIdsByCategoryId(MagazinConfig.integer_2.category_downloaded);
                        // Downloaded ids minus available ids. Downloaded {1, 2, 5} and available
                        // {1, 5} give {2}, so issue 2 is unlinked from the downloaded category.
                        Integer[] difference = ArrayUtils.removeElements(
                            downloaded_issues_ids,
                            IssueCategory.getIssueIdsByCategoryId(Integer.valueOf(MagazinConfig.integer_2.category_available))
                        );
                        if(difference.length > 0) {
                            for (Integer issue_id : difference) {
                                IssueCategory.explode(MagazinConfig.integer_2.category_downloaded, issue_id);
                            }
                        }

                        // The list is read again after the loop above, so the files of the removed
                        // issues are freed.
                        MagazinApp.preserveIssueFilesInDir(IssueCategory.getIssueIdsByCategoryId(MagazinConfig.integer_2.category_downloaded));
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the success callback below still runs.
                    L.e(e.getMessage());
                }
                listener.onAsyncTaskSuccess(response);
            }
            @Override
            public void onAsyncTaskFailure(Exception e) {
                listener.onAsyncTaskFailure(e);
            }
        }) {
            // The request URL is the configured purchased-list pattern with this installation's
            // token filled in.
            private RESTClient restClient = new RESTClient(getContext());
            @Override
            protected HTTPResponse onExecute() throws Exception {
                return restClient.get(
                    String.format(
                        MagazinConfig.string_2.purchased_list_url,
                        Installation.getToken()
                    )
                );
            }
        }.execute();
    }

    /**
     * Collects the content files of the given issues and deletes everything else in the contents
     * directory. A null or empty array, or an SQLException from the query, leaves the list empty
     * and so clears the directory.
     */
    public static void preserveIssueFilesInDir(Integer[] issueIds)
    {
        ArrayList<File> fileList = new ArrayList<>();
        if(issueIds != null  && issueIds.length > 0) {
            try {
                List<Issue> issues = Issue.getDao(Issue.class).queryBuilder().where().in("_id", issueIds).query();
                for (Issue issue : issues) {
                    fileList.add(issue.getFull().getFile());
                }
            } catch (SQLException e) {
                //Nothing
            }
        }
        preserveFilesInDir(fileList, MagazinConfig.CONTENT_DIR_NAME);
    }

    /**
     * Files are matched with File.equals, which compares paths, so the kept files need the same
     * path form that listFiles returns. Unlisted directories are passed to delete too, which
     * removes only empty ones. A null from listFiles is caught as NullPointerException and treated
     * as an empty directory.
     */
    public static void preserveFilesInDir(List<File> files, String dirname)
    {
        //Delete files which is not in 'files' list
        try {
            for(File f: getDirectory(dirname).listFiles()) {
                if(f.isFile() || f.isDirectory()) {
                    if(!files.contains(f)) {
                        f.delete();
                    }
                }
            }
        }catch (NullPointerException e) {
            //no files in directory
        }
    }

    /**
     * Resolves the sub-directory under the app's external files area and passes it to
     * FileUtil.createDir before returning it.
     */
    public static File getDirectory(String subDir) {
        File file = new File(getContext().getExternalFilesDir(null), subDir);
        FileUtil.createDir(file);
        return file;
    }

    public static boolean isUserLoggedIn()
    {
        try {
            // The logged-in state is read from the first character of the installation token: an
            // even digit means logged in. "4..." gives true and "7..." gives false. A non-digit,
            // empty or null token ends in the catch and gives false.
            return Integer.valueOf(Installation.getToken().substring(0, 1)) % 2 == 0;
        }catch (Exception e) {
            return false;
        }
    }

    public static int countOf(String tableAsString)
    {
        // "3,7,9" gives 3 and a blank string gives 0. A null argument throws.
        return (tableAsString.trim().length() > 0) ? tableAsString.split(",").length : 0;
    }

    public static void handleIntent(Intent intent) {
        String action = intent.getAction();
        // Only VIEW intents whose data has authority "open" and at least one path segment are
        // used. The first segment becomes the forced issue id, so a URI ending in open/42 sets
        // "42".
        if (action != null && action.equals(Intent.ACTION_VIEW) ) {
            if(intent.getData() != null && "open".equals(intent.getData().getAuthority())
                    && !intent.getData().getPathSegments().isEmpty()) {
                MagazinApp.sForceDownloadIssueId = intent.getData().getPathSegments().get(0);
            }
        }
    }

    public static void showOfflineAlert(Context ctx)
    {
        // Not cancelable, so only the OK button closes it. ctx must be able to host a dialog, such
        // as an Activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(R.string.txt_offline_alert)
                .setCancelable(false)
                .setPositiveButton(hu.branerix.android.R.string.branerix__ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Hands the eight ORM model classes to DatabaseUtil right after the base application
        // setup.
        DatabaseUtil.setOrmClasses(new Class[]{
            Category.class, CategoryUpdater.class,
            Issue.class, IssueUpdater.class,
            IssueCategory.class,
            Advert.class, AdvertUpdater.class,
            IssueAdvert.class
        });
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Setting the private sHasPermanentMenuKey field to false by reflection makes the
            // framework report no hardware menu key, so the action bar shows its overflow menu.
            // Any failure here, such as a missing field, is ignored.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null)
            {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }
    }
}
