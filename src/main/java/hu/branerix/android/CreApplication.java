/*
 * Application subclass that stores itself in a static field when constructed, so static helpers
 * can reach resources, system services and package metadata without being passed a Context. On
 * startup it loads configuration and, when the manifest metadata names a database, hands that name
 * and version to DatabaseUtil. Language handling works in two steps: changeLanguage stores the
 * requested code, then setLanguage chooses among the stored, default and device languages and
 * applies the chosen locale. Every static helper dereferences sInstance, so calling one before the
 * framework has constructed the application throws a NullPointerException.
 */
package hu.branerix.android;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;

import hu.branerix.android.config.ConfigLoader;
import hu.branerix.android.model.abstracts.AbstractModel;
import hu.branerix.android.model.db.DatabaseUtil;
import hu.branerix.android.util.BundleBuilder;
import hu.branerix.android.util.ClassUtil;

import java.lang.reflect.Field;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.droidparts.AbstractApplication;
import org.droidparts.util.L;

public class CreApplication extends AbstractApplication {
	
	/**
	 * App Context
	 */
	private static Context sInstance;
	
	/**
	 * The framework constructs the application before any component, so assigning sInstance here
	 * makes the static helpers usable from then on.
	 */
	public CreApplication() {
		super();
		sInstance = this;		
	}		
		
    /**
     * infoType takes PackageManager flag values. A missing own package is converted into an
     * unchecked exception, so callers need no checked handling.
     */
    public static PackageInfo getPackageInfo(int infoType) {
    	try {    		
	    	return sInstance.getPackageManager()
	    			.getPackageInfo(sInstance.getPackageName(), infoType);    			    		
    	} catch (NameNotFoundException e) {
    		throw new RuntimeException(
    				String.format("Name not found: %s", sInstance.getPackageName()));
    	}
    }
	
	public static boolean networkIsConnected() {
		ConnectivityManager conMgr = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so this check treats that
		// case as disconnected.
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	public static Context getContext() {
		return sInstance;
	}

    /**
     * Reads the meta-data declared in the manifest for the component's own class. Only Activity
     * and Service are handled; any other Context yields null, and the result can also be null when
     * the component declares no meta-data.
     */
    public static Bundle getComponentMeta(Context component) {
        try {
            Bundle meta;
            ComponentName compName = new ComponentName(
                    component, component.getClass()
            );
            if(component instanceof Activity) {
                meta = component.getPackageManager().getActivityInfo(compName,
                        PackageManager.GET_META_DATA).metaData;
            } else if(component instanceof Service){
                meta = component.getPackageManager().getServiceInfo(compName,
                        PackageManager.GET_META_DATA).metaData;
            } else {
                meta = null;
            }
            return meta;
        } catch (NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
	
	public static LayoutInflater getInflater() {
		return (LayoutInflater) sInstance
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}	
	
	public static Point getDisplaySize() {
		Point p = new Point();
		Display d = getDefaultDisplay();
		// API 13 and later fill the point with getSize. Older versions fall back to the deprecated
		// width and height getters.
		if(Build.VERSION.SDK_INT > 12) {
			d.getSize(p);
		} else {
			p.set(d.getWidth(), d.getHeight());
		}
		return p;
	}
	
	/**
	 * Returns the default display.
	 * @return Display
	 */
	@SuppressWarnings("deprecation")
	public static Display getDefaultDisplay() {
		WindowManager wm = 
				(WindowManager) sInstance.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();		
	}
	
	
	/**
	 * Changes and save the application current language.
	 * @param lang
	 */
	public static void changeLanguage(String lang) {		
		ConfigLoader.save(R.string.pref_lang, StringUtils.lowerCase(lang));
		setLanguage();
	}

    /**
     * Used to initialize the current application language.
     */
    public static void setLanguage() {
        String[] langs = ConfigLoader.getStringArray(R.string.pref_langs);
        String defaultLang = null;
        // The default_lang resource is optional; getResourceId returns 0 when it is absent, and
        // defaultLang then stays null.
        int res = getResourceId("@string/default_lang");
        if (res != 0) {
            defaultLang = getContext().getString(res);
        }
        String lang = ConfigLoader.getString(R.string.pref_lang);
        // The stored language is kept when it is non-empty and either no allowed list exists or
        // the list contains it. For example, with langs {en, hu} and a stored "de", the default
        // "hu" is chosen if it is defined; otherwise the device language is used, and that one is
        // not checked against the list.
        if (lang.isEmpty() || (langs.length > 0 && !ArrayUtils.contains(langs, lang))) {
            if (defaultLang != null
                    && (langs.length == 0 || ArrayUtils.contains(langs, defaultLang))) {
                lang = defaultLang;
            } else {
                lang = getDeviceLang();
            }
        }
        Locale locale = new Locale(lang);
        // The Locale's language code is saved back, so the next call reads the same value that was
        // applied.
        ConfigLoader.save(R.string.pref_lang, locale.getLanguage());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
    }
	
	/**
	 * Used to get a resource id by its String id
	 * @param resourceName "@drawalble/nameofthedrawable"
	 *  @return foundresourceID
	 */
	public static int getResourceId(String resourceName) {
		int resID = 0;
		// For "@string/default_lang", chunk[0].substring(1) gives the type "string" and chunk[1]
		// the name "default_lang". A name without a slash returns 0 without logging a warning.
		String[] chunk = resourceName.split("/");
		if (chunk.length > 1) {
			resID = sInstance.getResources()
					.getIdentifier(
							chunk[1],
							chunk[0].substring(1),						
					        sInstance.getPackageName());
			if (resID == 0) {
				L.w("Resource not found: %s", resourceName);
			}
		}
		return resID;
	}	

	public static String getDeviceLang() {
		return getConfig().locale.getLanguage();
	}	
	
	/**
	 * Returns the Configuration object.
	 * @return Configuration
	 */
	public static Configuration getConfig() {
		return sInstance.getResources().getConfiguration();
	}

	
	public static int getScreenLayout() {
		// The mask keeps only the size bits, so the result can be compared with the
		// SCREENLAYOUT_SIZE_* constants.
		return getConfig().screenLayout 
				& Configuration.SCREENLAYOUT_SIZE_MASK;		
	}
		
	/**
	 * If value is false, activity will forced to chosen orientation.
	 * @param activity
	 */
	public static void requestOrientationBySetting(Activity activity) {
		// The orientation is forced only when the branerix__rotated flag is false.
		if(!isRotatable()) {
			activity.setRequestedOrientation(getContext()
					.getResources().getInteger(R.integer.branerix__forced_orientation));
		}
	}

	public static boolean isRotatable() {
		return sInstance.getResources()
				.getBoolean(R.bool.branerix__rotated);
	}

	public static void broadcast(int actionID, Bundle data)  {
		Intent mIntent = new Intent();
		// The action string is resolved from a resource id. receiver() resolves the same id the
		// same way, so both sides agree on the action.
		mIntent.setAction(sInstance.getString(actionID));
		if(data != null) {
			mIntent.putExtras(data);
		}
		getContext().sendBroadcast(mIntent);
	}

	
	public static void receiver(Context component, int actionID, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(sInstance.getString(actionID));
		// The receiver is registered on the given component, not on the application context, so it
		// is tied to that component's registration.
		component.registerReceiver(receiver, filter);		
	}

	@Deprecated
	public static void logd(Exception e) {
		Log.d("Branerix", e.getClass().getSimpleName()+": "+e.getMessage());	
		e.printStackTrace();
	}

	@Deprecated
	public static void logd(String message) {		
			Log.d("Branerix", message);		
	}

	/**
	 * A sprintf alapján legenerálja az erőforrás ID-t
	 * @param resSource
	 * @param res
	 * @return
	 */
	public static int getResourceId(String resSource, String... res) {
		// Formats the pattern first, then resolves it. For example, ("@drawable/icon_%s", "home")
		// looks up "@drawable/icon_home".
		return getResourceId(String.format(resSource, (Object[]) res));
	}
	
	public static boolean isDebugable() {
		// Reads the installed application's debuggable flag at runtime rather than a compile-time
		// constant.
		return (getContext().getApplicationInfo().flags
	            & ApplicationInfo.FLAG_DEBUGGABLE) != 0; 
	}

	public static Field getFieldFromStyleable(String fieldName) {
		try {
			// Uses reflection on the generated R$styleable class of this package. A missing field
			// is rethrown unchecked.
			return ClassUtil.getClassByName(
					sInstance.getPackageName()+".R$styleable")
					.getField(fieldName);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}	
						
	}
	
	public static Bundle buildExtraWithModel(AbstractModel model) {
		// Packs the model's UID as the item and its short string as the title, for use as intent
		// extras.
		return new BundleBuilder()
				.putItem(model.getUID())
				.putTitle(model.toShortString())
				.build();
	}

	public static float getActionBarHeight(final ActionBarActivity activity) {
		// The attribute id is looked up by name in the app package. The method returns 0 both when
		// the attribute is unknown and when the activity theme does not resolve it.
		int styleID = getResourceId("@attr/actionBarSize");
		if(styleID != 0){
			TypedValue tv = new TypedValue();
		    if (activity.getTheme().resolveAttribute(styleID, tv, true)) {
				return TypedValue.complexToDimension(tv.data, getDisplayMetrics());		        
		    }
		}	    
	    return 0;
	}

	public static float convertToPx(int dps) {
		// Scales by screen density; for example, 16 dp at density 2.0 gives 32 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getDisplayMetrics());
	}

	public static DisplayMetrics getDisplayMetrics() {
		return sInstance.getResources().getDisplayMetrics();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Configuration is loaded before the metadata is read and the database is set up.
		ConfigLoader.load();		
		String dbName = getMetaData().getString(
				sInstance.getString(R.string.branerix__metakey_databse_name));
		// Database setup happens only for a non-empty name. Bundle.getInt yields 0 when the
		// version key is missing.
		if(dbName != null && !dbName.isEmpty()) {
			Integer dbVers = getMetaData().getInt(
					sInstance.getString(R.string.branerix__metakey_databse_version));
			DatabaseUtil.setDatabase(dbName, dbVers);
		}
	};
	
	public static Bundle getMetaData() {
		Bundle metaData = null;
		try {
			ApplicationInfo ai = sInstance.getPackageManager().getApplicationInfo(
		    		sInstance.getPackageName(),
		            PackageManager.GET_META_DATA);
		    metaData = ai.metaData;
		} catch (NameNotFoundException e) {
			// Lookup failure is only logged, and null is returned.
			L.e(e);
		}
		return metaData;
	}	
}
