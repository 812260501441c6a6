/*
 * A full-screen download dialog that cannot be cancelled. It shows an issue's download layout and
 * a web-view advert from the "ITEM_ID", "TYPE" and "ADVERT" arguments. If the issue is not
 * downloaded yet, it downloads the content and reveals the close button on success, or shows an
 * alert and closes on failure. If the issue is already downloaded, it fills the progress bar over
 * three seconds and then reveals the button. The close button opens the issue and dismisses the
 * dialog one second later.
 */
package hu.branerix.android.magazin.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import hu.branerix.android.magazin.R;
import hu.branerix.android.magazin.model.Advert;
import hu.branerix.android.magazin.model.Issue;
import hu.branerix.android.magazin.model.IssueContentMeta;

import java.util.Timer;
import java.util.TimerTask;

import org.pribeno.html5webview.HTML5WebView;

public class DownloadDialogWithAdvert extends DialogFragment {
	private IssueContentMeta mMeta;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Black_NoTitleBar);

		// Without an item id this gives a blank full-screen dialog with no download.
		if (getArguments() == null || !getArguments().containsKey("ITEM_ID")) {
			return dialog;
		}

		final Issue item = Issue.loadById(getArguments().getString("ITEM_ID"));
		final String type = getArguments().getString("TYPE");
		final Advert advert = Advert.loadById(getArguments().getString("ADVERT"));

		mMeta = item.getContentMeta(type);
		item.setPostfixedLayout("download_advert");
		// The returned view is not kept. Its widgets are found later through dialog.findViewById,
		// so this layout must hold the close button, advertContainer and downloadProgress.
		item.getView(null,
				(ViewGroup) dialog.findViewById(android.R.id.content), true,
				null);
		// Only the close button can end the dialog.
		setCancelable(false);

		final Button closeBtn = (Button) dialog.findViewById(R.id.dialog_button_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				item.openIssue(getActivity(), type);
				// The issue opens first and the dialog stays for 1000 ms before dismiss.
				// Exceptions from the delayed dismiss are dropped.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							dismiss();
						} catch (Exception e) {
						}
					}
				}, 1000);
			}
		});
		final HTML5WebView webView = new HTML5WebView(getActivity());
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.loadUrl(advert.getURLString());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		ViewGroup advertContainer = ((ViewGroup) dialog
				.findViewById(R.id.advertContainer));
		advertContainer.addView(webView.getLayout(), 0, lp);

		final ProgressBar pv = (ProgressBar) dialog
				.findViewById(R.id.downloadProgress);
		// The check decides between a real download with real progress and the timed fill in the
		// else branch.
		if (!item.isDownloaded()) {
			mMeta.download(getActivity(), item.getName(), pv,
					new IssueContentMeta.onDownloadCompleteListener() {
						@Override
						public void onSuccess(IssueContentMeta meta) {
							// Only the "full" type is marked downloaded, and the flag is saved
							// before the isAdded check.
							if (type.equals("full")) {
								item.setDownloaded(true);
							}
							// Once the dialog is detached, e.g. its activity is gone, there is
							// nothing to reload or show.
							if (!isAdded()) {
								return;
							}
							final ShelfFragment shelf = (ShelfFragment) getFragmentManager()
									.findFragmentById(
											R.id.branerix__main_container);
							shelf.reload();
							// The close button appears only on success. A failure closes the
							// dialog after the alert.
							closeBtn.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFailed(IssueContentMeta meta) {
							if (!isAdded()) {
								return;
							}
							new AlertDialog().setMessage(
									R.string.error_issue_not_downloadable).show(
									getActivity());
							try {
								dismiss();
							} catch (Exception e) {
							}
						}
					});
		} else {
			final long POST_DOWNLOAD_WAIT_TIME = 3000;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					closeBtn.setVisibility(View.VISIBLE);
				}
			}, POST_DOWNLOAD_WAIT_TIME);
			// 3000 / 500 gives 6 steps, matching the 500 ms timer period.
			final int maxPeriod = (int) (POST_DOWNLOAD_WAIT_TIME / 500.0f);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				private int counter = 0;

				@Override
				public void run() {
					// The counter is read and then incremented. Ticks at 0, 500 through 3000 ms
					// show 0, 16, 33, 50, 66, 83 and 100. On the seventh tick the counter reaches
					// 7, which is above 6, so the timer stops just as the close button appears.
					pv.setProgress((int) (counter++ / (float) maxPeriod * 100));
					if (counter > maxPeriod) {
						timer.cancel();
						timer.purge();
					}
				}
			}, 0, 500);
		}

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	public void show(FragmentActivity activity) {
		super.show(activity.getSupportFragmentManager(), getClass()
				.getSimpleName());
	}

	public void show(Fragment activity) {
		super.show(activity.getFragmentManager(), getClass().getSimpleName());
	}

	/**
	 * Returns this so the arguments can be set and show called in one chain.
	 */
	public DownloadDialogWithAdvert setArgs(Bundle args) {
		super.setArguments(args);
		return this;
	}
}
