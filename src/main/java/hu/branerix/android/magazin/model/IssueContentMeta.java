/*
 * Holds the thumbnail, URL and size of one downloadable content file, maps that URL to a local
 * file, and downloads the file through the system DownloadManager. The local name is the MD5 of
 * the URL formatted into the configured content file pattern inside the content directory. The
 * same URL therefore gives the same path each time, and the download writes to exactly the file
 * that getFile and isFileExists check. download enqueues one request and shares its id-filtered
 * query between two parts. A broadcast receiver calls the listener once when the download ends,
 * and a timer polls the same query to move a progress bar.
 */
package hu.branerix.android.magazin.model;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ProgressBar;

import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.MagazinConfig;
import hu.branerix.android.magazin.R;
import hu.branerix.android.util.HashUtil;
import hu.branerix.android.util.Installation;

import java.io.File;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class IssueContentMeta implements Serializable {

	private String thumbnail;

	private String url;

	private int size;

	/**
	 * Returns null both when the file is missing and when it exists but cannot be read.
	 */
	public File getFileIfExists() {
		return isFileExists() ? getFile() : null;
	}

	public boolean isFileExists() {
		return getFile().exists() && getFile().canRead();
	}

	/**
	 * The path depends only on url, so url must be set before any file method is used, and
	 * changing url points this object at a different file.
	 */
	public File getFile() {
		return new File(MagazinApp.getDirectory(MagazinConfig.CONTENT_DIR_NAME), String.format(
				MagazinConfig.CONTENT_FILE_NAME, HashUtil.md5(url)));
	}

	public String getBaseDir() {
		return getFile().getParent();
	}

	/**
	 * Uses the URI form of the path, so characters not allowed in a URI path come back
	 * percent-encoded.
	 */
	public String getEncodedPath() {
		return getFileUri().getEncodedPath();
	}

	public Uri getFileUri() {
		return Uri.fromFile(getFile());
	}

	/**
	 * The activity owns the receiver registration and the UI thread used for progress updates. The
	 * listener may be null, in which case only the progress bar reacts.
	 */
	public void download(final Activity activity, String title,
			final ProgressBar progressView,
			final onDownloadCompleteListener listener) {
		final DownloadManager dmngr = (DownloadManager) MagazinApp.getContext()
				.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download URL comes from formatting the configured token query pattern with the
		// content URL plus "?" and this installation's token.
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(String.format(MagazinConfig.string_2.token_query, url + "?", Installation.getToken())));
		request.setDescription(title);
		request.setTitle(activity.getString(R.string.app__name));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setVisibleInDownloadsUi(false);
		// Writing straight to getFileUri means isFileExists turns true once the download succeeds,
		// with no copy step.
		request.setDestinationUri(getFileUri());

		// Both the receiver and the timer use this query, so each only ever sees this one
		// download.
		final long enqueueId = dmngr.enqueue(request);
		final DownloadManager.Query enqueueQuery = new DownloadManager.Query();
		enqueueQuery.setFilterById(enqueueId);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					// The completion broadcast fires for every finished download on the device, so
					// the id check below ignores the others.
					long downloadId = intent.getLongExtra(
							DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					if (downloadId == enqueueId) {
						Cursor c = dmngr.query(enqueueQuery);
						// An empty cursor means the download was removed, and then no callback is
						// made. The cursor is still closed and the receiver still unregistered.
						if (c.moveToFirst() && listener != null) {
							int status = c.getInt(c
									.getColumnIndex(DownloadManager.COLUMN_STATUS));
							// Only the two final states reach the listener. Pending or paused rows
							// are ignored.
							switch (status) {
							case DownloadManager.STATUS_SUCCESSFUL:
								listener.onSuccess(IssueContentMeta.this);
								break;
							case DownloadManager.STATUS_FAILED:
								listener.onFailed(IssueContentMeta.this);
								break;
							default:
								break;
							}
						}
						c.close();
						// This download's broadcast has come, so the receiver is done.
						activity.unregisterReceiver(this);
					}
				}
			}
		};
		activity.registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		// Polls every 500 ms, starting at once. The timer runs on its own thread, so view changes
		// are posted to the UI thread. It cancels itself on success or failure, when the download
		// is removed, and when the activity finishes.
		final Timer progressUpdater = new Timer();
		progressUpdater.schedule(new TimerTask() {
			@Override
			public void run() {
				Cursor c = dmngr.query(enqueueQuery);
				// An empty cursor means the download is gone, and a finishing activity has no view
				// left to update. In both cases polling stops for good.
				if (!c.moveToFirst() || activity.isFinishing()) {
					c.close();
					progressUpdater.cancel();
					return;
				}
				final int bytesDownloaded = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				final int bytesTotal = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				int status = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				c.close();

				switch (status) {
				case DownloadManager.STATUS_RUNNING:
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Multiplying by 100L does the math in long so files over about 21 MB
							// cannot overflow int. Example: 512000 of 2048000 bytes gives 51200000
							// / 2048000 = 25.
							progressView
									.setProgress((int) (bytesDownloaded * 100L / bytesTotal));
						}
					});
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					progressUpdater.cancel();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The last RUNNING poll may have shown less than 100, so the bar is
							// filled here.
							progressView.setProgress(100);
						}
					});
					break;
				case DownloadManager.STATUS_FAILED:
					progressUpdater.cancel();
					break;
				}
			}
		}, 0, 500);
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Both callbacks come from the receiver's onReceive, which runs on the main thread.
	 */
	public interface onDownloadCompleteListener {
		public void onSuccess(IssueContentMeta meta);

		public void onFailed(IssueContentMeta meta);
	}
}
