package hu.branerix.android.util;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import hu.branerix.android.CreApplication;

import org.droidparts.util.L;

/**
 * Basic Google Analytics handler, for standart methods.
 */
public class GAUtil {

	private static String mTrackingId;
	private static Tracker mTracker = null;


	/**
	 * Set Google Auanlytics tracker ID from app Resources
	 * @param trackingId Resource tracking ID
	 */
	public static void setTrackingId(int trackingId) {
		// Must run before sendScreen. Both fields are set together, so a non-null mTrackingId
		// means mTracker is set too.
		mTrackingId = CreApplication.getContext().getString(trackingId);
		mTracker = GoogleAnalytics.getInstance(CreApplication.getContext()).getTracker(mTrackingId);
	}

	/**
	 * Send screen view.
	 *
	 * @param screenName Screen Name to sent, to the given format string
	 * @param args Argumentums for the given format string
	 */
	public static void sendScreen(String screenName, Object... args) {
		if (mTrackingId != null) {
			// Formatting happens only when arguments are given, so a plain screen name containing
			// '%' passes through unchanged.
			final String s = args.length > 0 ? String.format(screenName, args) : screenName;

			// The screen name is set only for this hit and cleared afterwards, so later hits on
			// the shared tracker do not carry it.
			mTracker.set("&cd", s);
			mTracker.send(MapBuilder.createAppView().build());
			mTracker.set("&cd", null);
		} else {
			L.w("No Google Analytics Tracker ID, use setTarckingId method as soon as posible.");
		}
	}

	/**
	 * EasyTracker activity start binding method.
	 * Execute this with the main activity in onStart method.
	 */
	public static void start(Activity context) {
		EasyTracker.getInstance(context).activityStart(context);
	}

	/**
	 * EasyTracker activity stop binding method.
	 * Execute this with the main activity in onStop method.
	 */
	public static void stop(Activity context) {
		EasyTracker.getInstance(context).activityStop(context);
	}
}
