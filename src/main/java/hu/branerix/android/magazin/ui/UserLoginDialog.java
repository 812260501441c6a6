/*
 * A login dialog that sends the typed user name and password to the login URL on a background
 * task. When the response body equals RESPONSE_OK, it requests a new installation token, syncs
 * purchased issues, runs the optional success callback, reloads the shelf fragment and dismisses
 * itself. Every callback after the request returns early once the fragment is no longer added, so
 * a dialog removed while work is in flight touches nothing. The register button opens the
 * registration link, and closing the dialog triggers the home menu item.
 */
package hu.branerix.android.magazin.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import hu.branerix.android.config.ControllerManager;
import hu.branerix.android.magazin.MagazinApp;
import hu.branerix.android.magazin.MagazinConfig;
import hu.branerix.android.magazin.R;
import hu.branerix.android.model.handler.OnClickNavigationListener;
import hu.branerix.android.util.BundleBuilder;
import hu.branerix.android.util.HashUtil;
import hu.branerix.android.util.Installation;

import java.net.URLEncoder;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.concurrent.task.SimpleAsyncTask;
import org.droidparts.net.http.HTTPResponse;
import org.droidparts.net.http.RESTClient;

public class UserLoginDialog extends MagazinDialog {

	/**
	 * Optional callback, set through setOnLoginSuccessListener; it runs after the purchased-issue
	 * sync succeeds, before the shelf reload and dismiss.
	 */
	private Runnable onLoginSuccess;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		
		setContentView(R.layout.dialog_user_login);
		setTitle(R.string.txt_user_login_title);
		
		dialog.findViewById(R.id.login_button_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDialog() != null)
				{
					final String 
						user = ((EditText)getDialog().findViewById(R.id.login_user)).getText().toString(),
						password = ((EditText)getDialog().findViewById(R.id.login_password)).getText().toString();
					
					// If either field is empty, nothing is sent and no message is shown.
					if (!user.isEmpty() && !password.isEmpty()) 
					{
				    	new SimpleAsyncTask<HTTPResponse>(getActivity(), new AsyncTaskResultListener<HTTPResponse>() {

							@Override
							public void onAsyncTaskSuccess(HTTPResponse httpResponse) {
								// A dialog closed while the login ran has cancelled it.
								if (!isAdded()) { return; }
								if (MagazinConfig.RESPONSE_OK.equals(httpResponse.body))
								{
									// Purchases are synced only inside this token request's
									// callback, so the sync follows the token request.
									Installation.requestToken(MagazinConfig.string_2.register_url, new Runnable() {
										
										@Override
										public void run() {
											if (!isAdded()) { return; }
											MagazinApp.syncPurchasedIssues(getActivity(), new AsyncTaskResultListener() {
												@Override
												public void onAsyncTaskSuccess(Object result) {
													if (!isAdded()) { return; }
													Toast.makeText(getActivity(), R.string.login_success, Toast.LENGTH_SHORT).show();
													
													if (onLoginSuccess != null) { onLoginSuccess.run(); }
													
													((ShelfFragment)(getActivity().getSupportFragmentManager().findFragmentById(R.id.branerix__main_container))).reload();
													getDialog().dismiss();
												}
												
												@Override
												public void onAsyncTaskFailure(Exception e) {
													if (!isAdded()) { return; }
													Toast.makeText(getActivity(), R.string.server_connection_error, Toast.LENGTH_LONG).show();
												}
											});
										}
									});
									
								} else {
									// A wrong login leaves the dialog open for another try, unlike
									// a connection error, which dismisses it.
									Toast.makeText(getActivity(), R.string.login_failed, Toast.LENGTH_SHORT).show();
								}
							}
							
							@Override
							public void onAsyncTaskFailure(Exception e) {
								if (!isAdded()) { return; }
								Toast.makeText(getActivity(), R.string.server_connection_error, Toast.LENGTH_LONG).show();
								
								getDialog().dismiss();
							}
				    	}) {
				    		private RESTClient restClient = new RESTClient(getContext());
				    		@Override
				    		protected HTTPResponse onExecute() throws Exception {
				                // The login URL format takes, in order, the UTF-8 URL-encoded user
				                // name, HashUtil.md5 of the password, and the current installation
				                // token.
				                return restClient.get(String.format(MagazinConfig.string_2.login_url, 
				                		URLEncoder.encode(user, "UTF-8"), HashUtil.md5(password), Installation.getToken()));
				    		}
				    	}.execute();
					}
				}
			}
		});
		
		dialog.findViewById(R.id.login_button_register).setOnClickListener(new OnClickNavigationListener(getActivity(), Intent.ACTION_VIEW, 
				new BundleBuilder().putString("DATA", MagazinConfig.string_2.link_register).build()));
		
		return dialog;
	}
    
	@Override
    protected void onDialogClose() {

    	// Closing the dialog returns to the home screen by triggering the home menu item.
    	ControllerManager.triggerMenuItem(getActivity(), R.id.action_home);
	}

	/**
	 * Returns this so it can be chained, as in new UserLoginDialog().setOnLoginSuccessListener(r).
	 */
	public UserLoginDialog setOnLoginSuccessListener(Runnable onLoginSuccess) {
		this.onLoginSuccess = onLoginSuccess;
		
		return this;
	}
}
