/*
 * A MagazinDialog that shows one message, given by string resource id in the arguments, and a
 * close button. The button dismisses the dialog and then runs an optional callback. The setters
 * return this, so a caller can chain setMessage, setOnCloseListener and show.
 */
package hu.branerix.android.magazin.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hu.branerix.android.CreApplication;
import hu.branerix.android.magazin.R;
import hu.branerix.android.util.BundleBuilder;

public class AlertDialog extends MagazinDialog {
	private Runnable mCloseListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		setCancelable(true);
		setContentView(R.layout.dialog_alert);
		setDialogCloseButtonVisibity(View.GONE);
		setTitle(R.string.txt_alert_title);
		
		try {
			TextView alertMessage = (TextView) dialog.findViewById(R.id.alert_message);
			// With no arguments or no MSG_ID the lookup fails, and the error is rethrown unchecked
			// so the bad call shows up at once.
			alertMessage.setText(CreApplication.getContext().getString(getArguments().getInt("MSG_ID")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		dialog.findViewById(R.id.alert_button_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Dismissing first means the callback runs with the dialog already closing.
				dismiss();

				if (mCloseListener != null) {
					mCloseListener.run();
				}
			}
		});
		
		return dialog;
	}
	
	/**
	 * Replaces the whole argument bundle and must come before show, because onCreateDialog reads
	 * it.
	 */
	public AlertDialog setMessage(int msgId) {
		setArguments(new BundleBuilder().putInt("MSG_ID", msgId).build());
		return this;
	}
	
	public AlertDialog setOnCloseListener(Runnable runnable) {
		mCloseListener = runnable;
		return this;
	}
}
