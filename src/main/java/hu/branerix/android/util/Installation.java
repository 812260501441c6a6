package hu.branerix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import hu.branerix.android.CreApplication;

import java.util.UUID;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.concurrent.task.SimpleAsyncTask;
import org.droidparts.net.http.HTTPResponse;
import org.droidparts.net.http.RESTClient;
import org.droidparts.util.L;

/**
 * Installation.
 * One id per installation, kept until the app is removed, and the token that the server gives
 * to this installation.
 */
public class Installation {

	private static final String PREFS = "installation", ID = "id", TOKEN = "token";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized String id(Context context) {
		String id = getPrefs(context).getString(ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			getPrefs(context).edit().putString(ID, id).commit();
		}
		return id;
	}

	/**
	 * The stored token, null before the first registration.
	 */
	public static String getToken() {
		return getPrefs(CreApplication.getContext()).getString(TOKEN, null);
	}

	/**
	 * Asks the server for this installation's token: url is a format that takes the installation
	 * id. The answer is stored, then onFinished runs; on failure the old token stays.
	 */
	public static void requestToken(String url, final Runnable onFinished) {
		final Context context = CreApplication.getContext();
		final String registerUrl = String.format(url, id(context));
		new SimpleAsyncTask<HTTPResponse>(context, new AsyncTaskResultListener<HTTPResponse>() {
			@Override
			public void onAsyncTaskSuccess(HTTPResponse response) {
				getPrefs(context).edit().putString(TOKEN, response.body.trim()).commit();
				onFinished.run();
			}

			@Override
			public void onAsyncTaskFailure(Exception e) {
				L.e(e);
				onFinished.run();
			}
		}) {
			@Override
			protected HTTPResponse onExecute() throws Exception {
				return new RESTClient(context).get(registerUrl);
			}
		}.execute();
	}
}
