/*
 * A download dialog that loads an issue by the "ITEM_ID" argument and starts downloading the
 * content for the "TYPE" argument. It shows the issue's download layout with its progress bar. On
 * success it marks full downloads done, opens the issue, reloads the shelf and closes. On failure
 * it shows an alert and closes.
 */
package hu.branerix.android.magazin.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import hu.branerix.android.magazin.R;
import hu.branerix.android.magazin.model.Issue;
import hu.branerix.android.magazin.model.IssueContentMeta;

public class DownloadDialog extends MagazinDialog {
	private IssueContentMeta mMeta;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		setTitle(R.string.txt_download_title);
		setDialogCloseButtonVisibity(View.GONE);

		// Without an item id the dialog shows only its title and starts no download.
		if (getArguments() == null || !getArguments().containsKey("ITEM_ID")) {
			return dialog;
		}

		final Issue item = Issue.loadById(getArguments().getString("ITEM_ID"));

		final String type = getArguments().getString("TYPE");

		mMeta = item.getContentMeta(type);
		// The "download" layout variant must contain issue_progress, which is cast to a
		// ProgressBar below.
		item.setPostfixedLayout("download");
		final View v = item.getView(null, getContainer(), true, null);

		mMeta.download(getActivity(), item.getName(),
				(ProgressBar) v.findViewById(R.id.issue_progress),
				new IssueContentMeta.onDownloadCompleteListener() {
					@Override
					public void onSuccess(IssueContentMeta meta) {
						if (type.equals("full")) {
							// Only the "full" type counts as downloaded. The flag is set before
							// the isAdded check, so it is saved even when the dialog is gone.
							item.setDownloaded(true);
						}
						// Once the dialog is detached, e.g. its activity is gone, there is nothing
						// to open or reload.
						if (!isAdded()) {
							return;
						}
						item.openIssue(getActivity(), type);
						// Assumes the main container holds a ShelfFragment, so the shelf can show
						// the new state.
						final ShelfFragment shelf = (ShelfFragment) getFragmentManager()
								.findFragmentById(R.id.branerix__main_container);
						shelf.reload();
						try {
							dismiss();
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailed(IssueContentMeta meta) {
						if (!isAdded()) {
							return;
						}
						// The alert is shown on the activity before this dialog dismisses itself.
						new AlertDialog().setMessage(
								R.string.error_issue_not_downloadable).show(
								getActivity());
						try {
							dismiss();
						} catch (Exception e) {
						}
					}
				});

		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
}
