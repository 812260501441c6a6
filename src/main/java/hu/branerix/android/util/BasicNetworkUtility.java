/*
 * Sends HTTP GET and POST requests through HttpURLConnection and returns the response body as a
 * string. The public get, post and postJSON overloads turn strings into URLs or query strings into
 * maps, and every one of them ends in sendAndLoadURL. That method encodes the map either as a form
 * query string (glueParams) or as a JSON object (jsonParam), appends it to the URL for GET or
 * writes it as the body for POST, and reads the whole reply. Failures are logged and yield an
 * empty string, so a caller cannot tell an error from an empty reply. networkIsConnected checks
 * the active network through the application context.
 */
package hu.branerix.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import hu.branerix.android.CreApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic network utility.
 * Simple helper class for server communication.
 */
public class BasicNetworkUtility {

	public static final String REQUEST_GET = "GET";
	public static final String REQUEST_POST = "POST";

	/**
	 * Connection timeout in millisecond
	 */
	private static final int CONNECTION_TIMEOUT = 5000;
	/**
	 * Read timeout in millisecond
	 */
	private static final int READ_TIMEOUT = 20000;


	public static String get(String url, HashMap<String, Object> params) {
		try {
			return get(new URL(url.substring(
					0,
					url.indexOf('?') > -1 ? url.indexOf('?') : url.length()
			)), params);
		} catch (MalformedURLException e) {
			CreApplication.logd(e);
		}
		return "";
	}

	public static String get(String url) {
		try {
			return get(new URL(url));
		} catch (MalformedURLException e) {
			CreApplication.logd(e);
		}
		return "";
	}

	public static String get(URL url) {
		return get(url.toString(), splitQuery(url.getQuery()));
	}

	public static String get(URL url, HashMap<String, Object> params) {
		return sendAndLoadURL(url, REQUEST_GET, params);
	}

	public static String post(String url, String params) {
		try {
			return post(new URL(url), params);
		} catch (MalformedURLException e) {
			CreApplication.logd(e);
		}
		return "";
	}

	public static String post(URL url, String params) {
		// The raw query string is decoded into a map first and re-encoded as a form body, so
		// "a=1&b" is sent as a=1 and b= .
		return post(url, splitQuery(params));
	}

	public static String post(String url, HashMap<String, Object> params) {
		try {
			return post(new URL(url), params);
		} catch (MalformedURLException e) {
			CreApplication.logd(e);
		}
		return "";
	}

	public static String post(URL url, HashMap<String, Object> params) {
		return sendAndLoadURL(url, REQUEST_POST, params);
	}

	public static String postJSON(String url, HashMap<String, Object> params) {
		try {
			return postJSON(new URL(url), params);
		} catch (MalformedURLException e) {
			CreApplication.logd(e);
		}
		return "";
	}

	public static String postJSON(URL url, HashMap<String, Object> params) {
		// Like post, but the map is sent as a JSON object body with Content-Type application/json.
		return sendAndLoadURL(url, REQUEST_POST, params, "application/json");
	}

	private static String sendAndLoadURL(URL httpUrl, final String requestMethod, HashMap<String, Object> params) {
		return sendAndLoadURL(httpUrl, requestMethod, params, "application/x-www-form-urlencoded");
	}

	private static String sendAndLoadURL(URL httpUrl, final String requestMethod, HashMap<String, Object> params, String contentType) {
		CreApplication.logd(requestMethod + params + ": " + httpUrl.toString());
		String encodedParams;

		// Only the exact string "application/json" selects JSON; any other content type gets form
		// encoding.
		if (contentType.equals("application/json")) {
			encodedParams = jsonParam(params);
		} else {
			encodedParams = glueParams(params);
		}

		// For GET the encoded params follow a '?', which is added even when the map is empty and
		// leaves a trailing '?'. If the combined URL is malformed, the original URL is used
		// without params.
		if (requestMethod == REQUEST_GET) {
			try {
				httpUrl = new URL(httpUrl.toString() + "?" + encodedParams);
			} catch (MalformedURLException e) {
				CreApplication.logd(e);
			}
		}

		try {
			HttpURLConnection httpConnection = (HttpURLConnection) httpUrl.openConnection();
			httpConnection.setReadTimeout(READ_TIMEOUT);
			httpConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			httpConnection.setDoInput(true);
			httpConnection.setRequestMethod(requestMethod);
			// Only POST enables output and fixed-length streaming. Streaming mode has to be set
			// before connect(), so the length is taken here from the encoded params.
			if (requestMethod == REQUEST_POST) {
				httpConnection.setDoOutput(true);
				httpConnection.setFixedLengthStreamingMode(encodedParams.getBytes().length);
				httpConnection.setRequestProperty("Content-Type", contentType);
			} else {
				httpConnection.setDoOutput(false);
			}
			httpConnection.setUseCaches(false);
			httpConnection.setInstanceFollowRedirects(true);
			httpConnection.connect();

			// The body is written as UTF-8, and only when there is something to send.
			if (requestMethod == REQUEST_POST && encodedParams != null && !encodedParams.equals("")) {
				OutputStreamWriter httpOutputStreamWriter = new OutputStreamWriter(httpConnection.getOutputStream(), "UTF-8");
				httpOutputStreamWriter.write(encodedParams);
				httpOutputStreamWriter.flush();
				httpOutputStreamWriter.close();
			}
			InputStream httpInputStream = httpConnection.getInputStream();
			try {
				// The \A delimiter makes the Scanner return the whole stream as one token. An
				// empty reply throws NoSuchElementException, which is logged and falls through to
				// the final "". The finally block closes the stream and disconnects on both paths.
				return new Scanner(httpInputStream).useDelimiter("\\A").next();
			} catch (NoSuchElementException e) {
				CreApplication.logd(e);
			} finally {
				httpInputStream.close();
				httpConnection.disconnect();
			}
		} catch (IOException e) {
			// Connection failures, and error statuses that make getInputStream throw, end here and
			// give "".
			CreApplication.logd(e);
		}
		return "";
	}

	private static String jsonParam(HashMap<String, Object> params) {
		JSONObject json = new JSONObject();
		try {
			// A JSONException leaves the loop, so entries after the failing one are missing from
			// the returned object.
			for (Map.Entry<String,Object> e : params.entrySet()) {
				json.put(e.getKey(), e.getValue());
			}
		} catch (JSONException e) {
			CreApplication.logd(e);
		}
		return json.toString();
	}

	private static HashMap<String, Object> splitQuery(String query) {
		final HashMap<String, Object> map = new HashMap<>();
		// A null query, as from a URL without '?', gives an empty map.
		if (query != null) {
			for (String param : TextUtils.split(query, "&")) {
				final String[] entry = TextUtils.split(param, "=");
				// Values are decoded here, since glueParams encodes them again; a bare flag gets "".
				map.put(Uri.decode(entry[0]), entry.length > 1 ? Uri.decode(entry[1]) : "");
			}
		}
		return map;
	}

	private static String glueParams(HashMap<String, Object> params) {
		final ArrayList<String> paramString = new ArrayList<>();
		// Keys and values are percent-encoded as UTF-8 and joined with '&', and an empty map gives
		// "". Values go through toString(), so Integer 5 becomes "5".
		for (Map.Entry<String,Object> entry : params.entrySet()) {
			try {
				paramString.add(
						URLEncoder.encode(entry.getKey(), "UTF-8") + "=" +
						URLEncoder.encode(entry.getValue().toString(), "UTF-8")
				);
			} catch (UnsupportedEncodingException e) {
				CreApplication.logd(e);
			}
		}
		return TextUtils.join("&", paramString);
	}

	public static boolean networkIsConnected() {
		/* Check network availability */
		final ConnectivityManager conMgr = (ConnectivityManager) CreApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives null, which is reported as not connected.
		final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		return (activeNetwork != null) && activeNetwork.isConnected();
	}

}
