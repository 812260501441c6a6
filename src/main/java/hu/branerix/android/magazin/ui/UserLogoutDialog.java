/*
 * A logout dialog whose button calls the logout URL with the installation token on a background
 * task. On a RESPONSE_OK body it clears the available, downloaded and favourite issue categories,
 * calls preserveIssueFilesInDir with null and reloads the shelf fragment. It then requests a new
 * token and dismisses itself once that request calls back. Any other body, or a request error,
 * only shows a toast and leaves the dialog open.
 */
package hu.branerix.android.magazin.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.MagazinConfig;
import hu.branerix.android.magazin.R;
import hu.branerix.android.magazin.model.IssueCategory;
import hu.branerix.android.util.Installation;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.concurrent.task.SimpleAsyncTask;
import org.droidparts.net.http.HTTPResponse;
import org.droidparts.net.http.RESTClient;

public class UserLogoutDialog extends MagazinDialog {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		setContentView(R.layout.dialog_user_logout);
		setTitle(R.string.txt_user_logout_title);
		
		dialog.findViewById(R.id.login_button_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
		    	new SimpleAsyncTask<HTTPResponse>(getActivity(), new AsyncTaskResultListener<HTTPResponse>() {

					@Override
					public void onAsyncTaskSuccess(HTTPResponse httpResponse) {
						if (MagazinConfig.RESPONSE_OK.equals(httpResponse.body))
						{
							// Local categories are cleared only after the server confirms the
							// logout, so a failed logout keeps the user's shelves.
							IssueCategory.clear(MagazinConfig.integer_2.category_available); 
							IssueCategory.clear(MagazinConfig.integer_2.category_downloaded); 
							IssueCategory.clear(MagazinConfig.integer_2.category_favorites);
							
							MagazinApp.preserveIssueFilesInDir(null);
							
							((ShelfFragment)(getActivity().getSupportFragmentManager().findFragmentById(R.id.branerix__main_container))).reload();
							
							// Dismissal waits for the new token; getDialog is checked because the
							// dialog may already be gone by then.
							Installation.requestToken(MagazinConfig.string_2.register_url, new Runnable() {
								
								@Override
								public void run() {
									if (getDialog() != null) { getDialog().dismiss(); }
								}
							});
						} else {
							Toast.makeText(getActivity(), R.string.logout_failed, Toast.LENGTH_LONG).show();
						}
					}
					
					@Override
					public void onAsyncTaskFailure(Exception e) {
						Toast.makeText(getActivity(), R.string.server_connection_error, Toast.LENGTH_LONG).show();
					}
		    	}) {
		    		private RESTClient restClient = new RESTClient(getContext());
		    		@Override
		    		protected HTTPResponse onExecute() throws Exception {
		                // The logout URL format takes only the installation token.
		                return restClient.get(String.format(MagazinConfig.string_2.logout_url, Installation.getToken()));
		    		}
		    	}.execute();
			}
		});
		
		return dialog;
	}
    
}
