/*
 * A splash screen that, while connected, brings categories, issues and adverts up to date from the
 * server into the local content provider, registers the install for a token, syncs purchased
 * issues and queues advert file downloads. Each step is a numbered task: startTask marks it
 * pending, endTask completes it, and startTaskAfter names the tasks it waits on plus the Runnable
 * that performs it. This gives the chain category, then issue, then advert, then purchases and
 * advert files, with registration running beside it. WAIT_TASK keeps the screen up for at least
 * the configured splash time. A failed step lets the chain go on only when all three update
 * timestamps are positive; otherwise the activity finishes.
 */
package hu.branerix.android.magazin.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import hu.branerix.android.CreApplication;
import hu.branerix.android.config.ConfigLoader;
import hu.branerix.android.config.ConfigLoaderActivity;
import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.MagazinConfig;
import hu.branerix.android.magazin.R;
import hu.branerix.android.magazin.db.CategoryContract;
import hu.branerix.android.magazin.db.IssueAdvertContract;
import hu.branerix.android.magazin.db.IssueCategoryContract;
import hu.branerix.android.magazin.db.IssueContract;
import hu.branerix.android.magazin.model.Advert;
import hu.branerix.android.magazin.model.AdvertUpdater;
import hu.branerix.android.magazin.model.CategoryUpdater;
import hu.branerix.android.magazin.model.IssueUpdater;
import hu.branerix.android.model.abstracts.AbstractRequest;
import hu.branerix.android.model.db.DatabaseSelection;
import hu.branerix.android.model.db.DatabaseUtil;
import hu.branerix.android.model.handler.BaseSpiceHandler;
import hu.branerix.android.model.service.JsonToORMLiteService;
import hu.branerix.android.util.Installation;

import java.io.File;
import java.util.ArrayList;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.util.L;

public class SplashActivity extends ConfigLoaderActivity {

    /**
     * Task ids passed to startTask, startTaskAfter and endTask; the debug database copy below uses
     * the literal 8, one past the last of these.
     */
    private final int 
	    WAIT_TASK = 1, 
	    SYNC_CATEGORY_TASK = 2, 
	    SYNC_ISSUE_TASK = 3, 
	    SYNC_ADVERT_TASK = 4, 
	    REGISTER_TASK = 5, 
	    PURCHASED_TASK = 6, 
	    ADVERT_TASK = 7;

    /**
     * Executes the JSON requests through JsonToORMLiteService; it is started in onStart and
     * stopped in onStop.
     */
    private BaseSpiceHandler spiceHandler = new BaseSpiceHandler(this, JsonToORMLiteService.class);
    
    /**
     * Timestamp of the last recorded update for each kind, formatted into that kind's request
     * query string. Each stays 0 when no update record can be read, and a 0 in any of them makes a
     * failed step finish the activity instead of continuing.
     */
    private Long mLastUpdateTimestampCategory = 0L;
    private Long mLastUpdateTimestampIssue = 0L;
    private Long mLastUpdateTimestampAdvert = 0L;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The initial database is copied in only when none exists, and before anything else in
		// onCreate runs, so it is in place for the openDatabase call below.
		if (!DatabaseUtil.isExists()) { DatabaseUtil.copyInitialDatabase(); }
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_splash);
		MagazinApp.handleIntent(getIntent());
		
		DatabaseUtil.openDatabase();
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void runDependants() {
		
		// WAIT_TASK ends after splash_time through a Handler on the calling thread's looper,
		// whether or not any sync runs.
		startTask(WAIT_TASK);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				endTask(WAIT_TASK);
			}
		}, MagazinConfig.integer_2.splash_time);
		
		// Offline, no sync, registration or download task is started, so only WAIT_TASK is
		// pending.
		if (MagazinApp.networkIsConnected()) {
		    
		    // Each lookup is caught separately, so a missing or failing updater record leaves only
		    // its own timestamp at 0.
		    try { mLastUpdateTimestampCategory = CategoryUpdater.getLastUpdate().getUpdateTimestamp(); } catch (Exception e) {}
            try { mLastUpdateTimestampIssue = IssueUpdater.getLastUpdate().getUpdateTimestamp(); } catch (Exception e) {}
            try { mLastUpdateTimestampAdvert = AdvertUpdater.getLastUpdate().getUpdateTimestamp(); } catch (Exception e) {}
    		
            // One query-string pattern is filled three times, once with each kind's last update
            // timestamp.
            final String
                categoryQS = String.format(ConfigLoader.getString(R.string.pref_query_string), mLastUpdateTimestampCategory),
                issueQS = String.format(ConfigLoader.getString(R.string.pref_query_string), mLastUpdateTimestampIssue),
                advertQS = String.format(ConfigLoader.getString(R.string.pref_query_string), mLastUpdateTimestampAdvert);
            
			startTask(SYNC_CATEGORY_TASK);
			spiceHandler.execute(new AbstractRequest<CategoryUpdater>(CategoryUpdater.class, MagazinConfig.string_2.category_list_url + categoryQS, -1) {},
					new UpdaterRequestListener<CategoryUpdater>(SYNC_CATEGORY_TASK) {
						@Override
						public void onRequestSuccess(CategoryUpdater result) {
						    L.d("==> Category count: %d", MagazinApp.countOf(MagazinApp.sCategories));
						    L.d("===> DELETE CategoryContract WHERE ISSUE NOT IN sCategories");
						    // Deletes local categories whose _id is not in MagazinApp.sCategories,
						    // a string placed directly in the SQL list. An empty string becomes
						    // -1, giving NOT IN (-1), which removes every row whose id is not -1.
						    getContentResolver().delete(CategoryContract.CONTENT_URI,
                                    String.format("%s NOT IN (%s)", "_id", MagazinApp.sCategories.length() > 0 ? MagazinApp.sCategories : "-1"), null);
						    endTask(SYNC_CATEGORY_TASK);
						}
					}
			);
			
			// Issue sync waits for the category sync because its link cleanup below reads
			// sCategories.
			startTaskAfter(SYNC_ISSUE_TASK, new Integer[]{SYNC_CATEGORY_TASK},
					new Runnable() {
						@Override
						public void run() {
							spiceHandler.execute(new AbstractRequest<IssueUpdater>(IssueUpdater.class, MagazinConfig.string_2.issue_list_url + issueQS, -1) {},
									new UpdaterRequestListener<IssueUpdater>(SYNC_ISSUE_TASK) {
										@Override
										public void onRequestSuccess(IssueUpdater result) {
										    L.d("==> Issue count: %d", MagazinApp.countOf(MagazinApp.sIssues));
										    
										    L.d("===> DELETE IssueContract WHERE ISSUE NOT IN sIssues");
										    getContentResolver().delete(IssueContract.CONTENT_URI, 
										            String.format("%s NOT IN (%s)", "_id", MagazinApp.sIssues.length() > 0 ? MagazinApp.sIssues : "-1"), null);
										    
										    L.d("===> DELETE IssueCategoryContract WHERE CATEGORY & ISSUE NOT IN sCategories & sIssues");
										    // Removes issue-category links whose category or issue
										    // is no longer present, with the same -1 substitute
										    // for an empty list.
										    getContentResolver().delete(IssueCategoryContract.CONTENT_URI, 
										            String.format("%s NOT IN (%s) OR %s NOT IN (%s)", "category_id", MagazinApp.sCategories.length() > 0 ? MagazinApp.sCategories : "-1",
										                    "issue_id", MagazinApp.sIssues.length() > 0 ? MagazinApp.sIssues : "-1"), null);

										    L.d("===> DELETE IssueCategoryContract WHERE CATEGORY = category_available");
										    // Links in category_available are rebuilt from
										    // scratch: all of them are removed here, then every
										    // issue with a NULL preview, which the log calls free,
										    // is linked again below.
										    getContentResolver().delete(IssueCategoryContract.CONTENT_URI, 
                                                    String.format("%s = ?", "category_id"), new String[]{String.valueOf(MagazinConfig.integer_2.category_available)});

										    L.d("===> SELECT FREE ISSUES"); 
										    Integer[] issueIds = DatabaseUtil.queryToIntArray(IssueContract.CONTENT_URI, "_id", 
										            String.format("%s IS NULL", "preview"), null, null);
										    
										    L.d("===> INSERT IssueCategoryContract CATEGORY & ISSUE INTO category_available");
										    ArrayList<DatabaseSelection> values = new ArrayList<>();
										    // queryToIntArray may return null; then nothing is
										    // inserted, and bulkInsert is also skipped for an
										    // empty array.
										    if (issueIds != null) {
										        for (Integer issueId : issueIds) {
										            DatabaseSelection ds = new DatabaseSelection();
										            ds.put("category_id", String.valueOf(MagazinConfig.integer_2.category_available));
										            ds.put("issue_id", String.valueOf(issueId));
										            values.add(ds);
										        }
										        if (values.size() > 0) {
										            DatabaseUtil.getContentResolver().bulkInsert(IssueCategoryContract.CONTENT_URI, DatabaseSelection.toContentValuesArray(values.toArray(new DatabaseSelection[0])));
										        }
										    }
										    
											// The task ends only on success; a failed request is
											// handled by UpdaterRequestListener.onRequestFailure.
											endTask(SYNC_ISSUE_TASK);
                                            
                                        }
									}
							);
						}
					}
			);
			
			// Advert sync waits for the issue sync because its cleanup reads sIssues.
			startTaskAfter(SYNC_ADVERT_TASK, new Integer[]{SYNC_ISSUE_TASK},
					new Runnable() {
						@Override
						public void run() {
							spiceHandler.execute(new AbstractRequest<AdvertUpdater>(AdvertUpdater.class, MagazinConfig.string_2.advert_list_url + advertQS, -1) {},
									new UpdaterRequestListener<AdvertUpdater>(SYNC_ADVERT_TASK) {
										@Override
										public void onRequestSuccess(AdvertUpdater result) {
										    L.d("==> Advert count: %d", MagazinApp.countOf(MagazinApp.sAdverts));
										    
										    L.d("===> DELETE IssueAdvertContract WHERE ADVERT NOT IN sAdverts");
										    getContentResolver().delete(IssueAdvertContract.CONTENT_URI, 
										            String.format("%s NOT IN (%s)", "advert_id", MagazinApp.sAdverts.length() > 0 ? MagazinApp.sAdverts : "-1"), null);

										    L.d("===> DELETE IssueAdvertContract WHERE ISSUE NOT IN sIssues");
										    getContentResolver().delete(IssueAdvertContract.CONTENT_URI, 
                                                    String.format("%s NOT IN (%s)", "issue_id", MagazinApp.sIssues.length() > 0 ? MagazinApp.sIssues : "-1"), null);
										    									        
											endTask(SYNC_ADVERT_TASK);
                                            
                                        }
									}
							);
						}
					}
			);
			
			// Registration runs beside the sync chain; its task ends when requestToken runs the
			// callback.
			startTask(REGISTER_TASK);
            Installation.requestToken(ConfigLoader.getString(R.string.pref_base_url) + ConfigLoader.getString(R.string.pref_register_url), new Runnable() {
				@Override
				public void run() {
					endTask(REGISTER_TASK);
				}
			});
            
            // Purchased-issue sync needs both the token from registration and the finished advert
            // sync.
            startTaskAfter(PURCHASED_TASK, new Integer[]{REGISTER_TASK, SYNC_ADVERT_TASK},
					new Runnable() {
						@Override
						public void run() {
	            			L.d("===> purchased item download task");
	            			MagazinApp.syncPurchasedIssues(SplashActivity.this, new AsyncTaskResultListener() {
								@Override
								public void onAsyncTaskSuccess(Object result) {
									endTask(PURCHASED_TASK);
								}
								
								@Override
								public void onAsyncTaskFailure(Exception e) {
									Toast.makeText(SplashActivity.this, R.string.branerix__network_not_connected, Toast.LENGTH_SHORT).show();

									// Same rule as a failed sync request: continue only when all
									// three timestamps are positive, otherwise close the splash
									// screen.
									if (mLastUpdateTimestampCategory > 0 && mLastUpdateTimestampIssue > 0 && mLastUpdateTimestampAdvert > 0) 
									{
										endTask(PURCHASED_TASK);
									} else {
										finish();
									}
								}
							});
						}
					}
			);
   
			// Queues a DownloadManager download for each ADVERT_ONLOAD advert and passes the list
			// of their target files to preserveFilesInDir for the advert directory. The task ends
			// even when the network check fails.
			startTaskAfter(ADVERT_TASK, new Integer[]{SYNC_ADVERT_TASK},
					new Runnable() {
						@Override
						public void run() {
							L.d("===>issue download screen adverts downloader task");
							
							if (CreApplication.networkIsConnected())
							{
								DownloadManager dmngr =  (DownloadManager)MagazinApp.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
								ArrayList<File> advertFiles = new ArrayList<>();
								for (Advert advert : Advert.getAdverts(MagazinConfig.ADVERT_ONLOAD, null)) {
									advert.enqueueDownload(dmngr);
                                    advertFiles.add(advert.getFile());
                                }
								
								MagazinApp.preserveFilesInDir(advertFiles, MagazinConfig.ADVERT_DIR_NAME);
							}
							
							endTask(ADVERT_TASK);
						}
					}
			);
			
			// Debug builds only: after the advert downloads are queued, the database is copied to
			// the download folder under task id 8.
			if (MagazinApp.isDebugable()) { startTaskAfter(8, new Integer[]{ADVERT_TASK}, new Runnable() {
				@Override
				public void run() {
					
					DatabaseUtil.copyToDownloadFolder();
					endTask(8);
				}
			}); }
   
		}

	}

	@Override
    public void onStart() {
        super.onStart();
        spiceHandler.onStart();
    }

    @Override
    public void onStop() {
        // The handler is stopped before super.onStop, mirroring onStart, where it is started after
        // super.onStart.
        spiceHandler.onStop();
        super.onStop();
    }
	
	/**
	 * Base listener for the three sync requests. Subclasses supply onRequestSuccess and must call
	 * endTask there, or tasks that depend on mTask never start. Progress updates are ignored.
	 */
	private abstract class UpdaterRequestListener<POJO> implements RequestListener<POJO> , RequestProgressListener {
		
		private final int mTask;
		
		protected UpdaterRequestListener(int task) {
			mTask = task;
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress requestProgress) { }

		@Override
        public void onRequestFailure(SpiceException spiceException)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
            builder.setTitle(getString(R.string.dialog_title_network_error));
            builder.setMessage(spiceException.getMessage());
            // Not cancelable, so the close button is the only way out, and it decides between
            // continuing the chain and finishing.
            builder.setCancelable(false);

            builder.setNegativeButton( getString(R.string.txt_button_close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        // For example, a first launch with no recorded category update has a
                        // category timestamp of 0, so a failure there finishes the activity.
                        if (mLastUpdateTimestampCategory > 0 && mLastUpdateTimestampIssue > 0 && mLastUpdateTimestampAdvert > 0) 
                        {
                            endTask(mTask);
                        } else {
                            finish();
                        }
                    }
                });

            builder.show();
        }
			
	}
	
	
}
