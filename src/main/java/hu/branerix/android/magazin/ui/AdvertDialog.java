/*
 * A full-screen dialog that cannot be cancelled. It shows one advert, picked at random from the
 * ids in the "ADVERTS" argument, in an HTML5 web view with a close button. It reuses the issue
 * download advert layout and hides that layout's progress bar, since nothing downloads here.
 */
package hu.branerix.android.magazin.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.RelativeLayout;

import hu.branerix.android.CreApplication;
import hu.branerix.android.magazin.R;
import hu.branerix.android.magazin.model.Advert;

import java.util.ArrayList;
import java.util.Random;

import org.pribeno.html5webview.HTML5WebView;

public class AdvertDialog extends DialogFragment {

	Advert mAdvert = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The list must be non-empty, because nextInt(0) throws IllegalArgumentException.
		ArrayList<Integer> advertIds = getArguments().getIntegerArrayList("ADVERTS");
		Random r = new Random();
		
		// Example: with three ids, nextInt(3) gives 0, 1 or 2, each about equally likely.
		mAdvert = Advert.loadById(advertIds.get(r.nextInt(advertIds.size())));
		
		Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar);
		CreApplication.getInflater().inflate(R.layout.issue_download_advert, (ViewGroup) dialog.findViewById(android.R.id.content), true);
		// Back presses and outside taps do nothing, so the close button is the only way out.
		setCancelable(false);

		final Button closeBtn = (Button) dialog.findViewById(R.id.dialog_button_close);
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				try {
					// Any exception thrown by dismiss is dropped, so a tap on close never crashes
					// the screen.
					dismiss();
				} catch (Exception e) {}
			}
		});
		final HTML5WebView webView = new HTML5WebView(getActivity());
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.loadUrl(mAdvert.getURLString());
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Stretches the advert to full width and centers it vertically in the container.
		lp.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		ViewGroup advertContainer = ((ViewGroup) dialog.findViewById(R.id.advertContainer));
		// Index 0 makes the web view the container's first child, so later children in the layout
		// draw above it.
		advertContainer.addView(webView.getLayout(), 0, lp);
		dialog.findViewById(R.id.downloadProgress).setVisibility(View.GONE);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
	
	/**
	 * Both overloads use the class's simple name as the fragment tag. This one uses the activity's
	 * support manager, the next one the fragment's own manager.
	 */
	public void show(FragmentActivity activity) {
		super.show(activity.getSupportFragmentManager(), getClass().getSimpleName());
	}
	
	public void show(Fragment activity) {
		super.show(activity.getFragmentManager(), getClass().getSimpleName());
	}
}
