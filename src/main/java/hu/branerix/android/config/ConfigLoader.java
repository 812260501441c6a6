/*
 * Keeps the app's configuration in shared preferences and refreshes it from a remote API. load()
 * builds the single instance from a subclass named in manifest meta-data, and its constructor
 * starts an HTTP request. The top-level JSON keys of the response are saved as preferences.
 * postExecute then settles a Condition, calls onCreate to rebind public values, and notifies the
 * listener. Static accessors read preferences through that instance and return null until load()
 * has run. Values are stored as int, string or boolean; arrays and maps are kept as JSON text,
 * which the read helpers decode again.
 */
package hu.branerix.android.config;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Pair;

import hu.branerix.android.CreApplication;
import hu.branerix.android.R;
import hu.branerix.android.util.ClassUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.concurrent.task.SimpleAsyncTask;
import org.droidparts.net.http.HTTPResponse;
import org.droidparts.net.http.RESTClient;
import org.droidparts.persist.AbstractPrefsManager;
import org.droidparts.util.L;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ConfigLoader extends AbstractPrefsManager implements AsyncTaskResultListener<HTTPResponse> {

  /**
   * Resolved once, when the class loads. It serves both as the schema version passed to the base
   * preferences manager and as a path segment of every request URL.
   */
  private static final int API_VERSION = getApiVersion();

  /**
   * Format arguments, in order: the API token, API_VERSION, and either the current config version
   * or the previous preferences version.
   */
  private static final String CONFIG_URL = "https://api.example/config/%s/%d?current=%d",
      APPVERSION_URL = "https://api.example/appversion/%s/%d?old=%d";

  public enum Condition {
    SYNCHRONIZED, // letoltotte a cfg-t
    NOT_CHANGED, // cfg nem valtozott
    NO_CONFIG, // nem sikerult konfot letoltenie
    UNKNOWN
  }

  /**
   * Stays UNKNOWN until a response or a failure is handled. postExecute replaces UNKNOWN before
   * any listener is notified.
   */
  private Condition mCondition = Condition.UNKNOWN;

  /**
   * Each of these holders reads its preferences when it is constructed. An instance is therefore a
   * snapshot of the values at that moment and does not follow later saves.
   */
  protected class IntConfig {
    public final int version;
    public IntConfig() {
      super();
      this.version = readInt(
          R.string.pref_version,
          R.integer.pref_version_default);
    }
  }

  protected class StringConfig {
    public String lang;
    public StringConfig() {
      super();
      this.lang = readString(
          R.string.pref_lang,
          R.string.pref_string_empty);
    }
  }

  protected class BoolConfig {
    public boolean need_online_config;

    public BoolConfig() {
      super();
      // Goes through the static method, which dereferences sInstance, so load() must have assigned
      // the instance first.
      need_online_config = isNeedOnlineConfig();
    }

  }

  protected class ArrayConfig {
    public final String[] langs;

    public ArrayConfig() {
      super();
      this.langs = readStringArray(
          R.string.pref_langs);
    }

  }

  private String apiToken;

  /**
   * Sends the stored config version as the current parameter, and a 304 reply is later treated as
   * NOT_CHANGED. The request starts during construction, before load() stores this object in
   * sInstance.
   */
  protected ConfigLoader() {
    super(CreApplication.getContext(), API_VERSION);
    int configVersionCode = readInt(
        R.string.pref_version, R.integer.pref_version_default);
    callApi(CONFIG_URL, configVersionCode, this);
  }

  @Override
  protected void onUpgrade(SharedPreferences pref, int oldVersion, int newVersion) {
    super.onUpgrade(pref, oldVersion, newVersion);
    L.i("oldVersion: %d, newVersion: %d", oldVersion, newVersion);
    if (oldVersion < newVersion) {
      callApi(APPVERSION_URL, oldVersion, null);
    }
  }

  private void callApi(
      String completeUrl, final int paramCode, AsyncTaskResultListener<HTTPResponse> listener) {
    // The token comes from application meta-data. If the meta-data bundle is missing, the
    // NullPointerException is turned here into a RuntimeException.
    String metakey = getContext().getString(R.string.branerix__metakey_config_token);
    try {
      apiToken = CreApplication.getMetaData().getString(metakey);
    } catch (NullPointerException e) {
      throw new RuntimeException("No BraneRix API key found in meta.");
    }
    final String getConfigUrl =
        String.format(
            completeUrl,
            apiToken,
            API_VERSION,
            paramCode);
    // Only one request is tracked. A pending or running one is cancelled, and mTask then points to
    // the new request.
    if (mTask != null
        && (mTask.getStatus() == AsyncTask.Status.PENDING || mTask.getStatus() == AsyncTask.Status.RUNNING)) {
      L.i("ConfigLoader task canceled.");
      mTask.cancel(true);
    }
    mTask = new SimpleAsyncTask<HTTPResponse>(getContext(), listener) {
      private RESTClient restClient = new RESTClient(getContext());

      // Runs on the task's background thread. SimpleAsyncTask hands the response or the exception
      // to the listener.
      @Override
      protected HTTPResponse onExecute() throws Exception {
        return restClient.get(getConfigUrl);
      }
    }.execute();
  }

  /**
   * Prefers an integer from application meta-data, where a missing key yields 0. Any exception,
   * such as a missing meta-data bundle, falls back to the package versionCode. Example: meta-data
   * 3 gives 3, while no meta-data bundle gives the versionCode.
   */
  private static int getApiVersion() {
    int i;
    try {
      final String metakey = CreApplication.getContext()
        .getString(R.string.branerix__metakey_config_apiversion);
      i = CreApplication.getMetaData().getInt(metakey, 0);
    } catch (Exception e) {
      i = CreApplication.getPackageInfo(0).versionCode;
    }
    return i;
  }

  private ConfigLoaderStatusListener mListener;

  private AsyncTask<Void, Integer, Pair<Exception, HTTPResponse>> mTask;

  /**
   * Cloning is refused, so no second instance can be made this way.
   */
  @Override
  public ConfigLoader clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

  /**
   * Both dereference sInstance directly, so they require load() to have run. getStatus returns
   * null while no request has been created.
   */
  public static void setListener(ConfigLoaderStatusListener listener) {
    sInstance.mListener = listener;
  }

  public static AsyncTask.Status getStatus() {
    return sInstance.mTask != null ? sInstance.mTask.getStatus() : null;
  }

  protected static ConfigLoader sInstance;

  protected abstract void bindAllToPublic();

  /**
   * Synchronized, so concurrent callers create at most one instance. The subclass is looked up by
   * the class name in meta-data and instantiated through ClassUtil as a ConfigLoader.
   */
  public static synchronized void load() {
    ActivityInfo infos[] = CreApplication.getPackageInfo(PackageManager.GET_ACTIVITIES).activities;
    for (ActivityInfo info : infos) {
    }
    if (sInstance == null) {
      Class<ConfigLoader> c = ConfigLoader.class;
      String metakey = CreApplication
          .getContext().getString(R.string.branerix__metakey_config_class);
      String className = CreApplication.getMetaData().getString(metakey);
      sInstance = (ConfigLoader) ClassUtil.newInstance(c, className);
    }
  }

  /**
   * Once initialized, a missing key yields the default named by the resource argument; before
   * that, these return null.
   */
  public static String getString(int keyResId) {
    return isInitialized() ? sInstance.readString(
        keyResId, R.string.pref_string_empty) : null;
  }

  public static Boolean getBool(int keyResId) {
    return isInitialized() ? sInstance.readBoolean(
        keyResId, R.bool.pref_bool_false) : null;
  }

  public static Integer getInt(int keyResId) {
    return isInitialized() ? sInstance.readInt(
        keyResId, R.integer.pref_integer_null) : null;
  }

  public static String[] getStringArray(int keyResId) {
    return isInitialized() ? sInstance.readStringArray(
        keyResId) : null;
  }

  public static <KEY, ITEM> HashMap<KEY, ITEM> getHashMap(
      int keyResId,
      Class<KEY> kclazz,
      Class<ITEM> vclazz) {
    return isInitialized() ? sInstance.<KEY, ITEM> readHashMap(
        keyResId,
        kclazz,
        vclazz) : null;
  }

  protected HashMap<String, C8rConfig> mControllerConfigs = new HashMap<String, C8rConfig>();

  /**
   * Returns the stored object itself, not a copy.
   */
  public static C8rConfig getC8rConfig(String name) {
    return isInitialized() && sInstance.mControllerConfigs.containsKey(name) ?
        sInstance.mControllerConfigs.get(name) :
        null;
  }

  /**
   * Stores a clone, so later changes to the caller's layout or menu ids do not reach the stored
   * config, though its lists and Bundle are still shared. Does nothing before load().
   */
  public static void putC8rConfigs(String name, C8rConfig config) {
    if (isInitialized()) {
      sInstance.mControllerConfigs.put(name, config.clone());
    }
  }

  @Override
  public void onAsyncTaskSuccess(HTTPResponse httpResponse) {
    if (httpResponse.code != 304) {
      try {
        JSONObject jo = new JSONObject(httpResponse.body);
        Iterator<?> keys = jo.keys();
        while (keys.hasNext()) {
          String key = (String) keys.next();
          save(
              key,
              jo.get(key));
        }
        mCondition = Condition.SYNCHRONIZED;
      } catch (JSONException e) {
        L.e(e);
        bindAllToPublic();
      }
    } else {
      mCondition = ConfigLoader.Condition.NOT_CHANGED;
    }
    postExecute();
  }

  @Override
  public void onAsyncTaskFailure(Exception e) {
    postExecute();
  }

  private void postExecute() {
    // Reached after a failure or a parse error. A stored version above the resource default means
    // an earlier download was kept; for example, stored 5 against a default of 1 gives
    // NOT_CHANGED. Otherwise the condition is NO_CONFIG and the default version is written back.
    if (mCondition == Condition.UNKNOWN) {
      int currentConfigVersionCode = readInt(
          R.string.pref_version, R.integer.pref_version_default);
      if (currentConfigVersionCode > getContext().getResources()
          .getInteger(R.integer.pref_version_default)) {
        mCondition = ConfigLoader.Condition.NOT_CHANGED;
      } else {
        mCondition = ConfigLoader.Condition.NO_CONFIG;
        save(R.string.pref_version, getContext().getResources().getInteger(R.integer.pref_version_default));
      }
    }
    L.i(sInstance);
    // Rebinding happens before the listener is told, so the listener sees current values.
    onCreate();
    if (mListener != null) {
      mListener.onConfigLoadingFinished(mCondition);
    }
  }

  protected void onCreate() {
    bindAllToPublic();
    CreApplication.setLanguage();
  }

  /**
   * A stored preference wins. Until one is saved, the meta-data flag picks the default. Requires
   * sInstance.
   */
  public static boolean isNeedOnlineConfig() {
    String metakey = CreApplication
        .getContext().getString(R.string.branerix__metakey_config_need_online);
    return sInstance.readBoolean(
        R.string.pref_need_online_config,
        CreApplication.getMetaData().getBoolean(metakey)
            ? R.bool.pref_bool_true
            : R.bool.pref_bool_false);
  }

  public static boolean isInitialized() {
    return sInstance != null;
  }

  /**
   * Resolves the key resource to its name, saves, and then rebinds public values so readers see
   * the change. Returns what the instance save returned.
   */
  public static boolean save(int keyId, Object value) {
    boolean ret =
        sInstance.save(sInstance.getContext().getString(keyId), value);
    sInstance.bindAllToPublic();
    return ret;
  }

  /**
   * Writes by runtime type and returns the result of the preference write, or false when nothing
   * was written. JSON arrays and objects are stored as text, and only when they are not empty;
   * nesting is refused by checking the first element alone. Primitive and String arrays are
   * wrapped in a JSONArray and saved again through this method. Other types are logged and
   * skipped.
   */
  protected boolean save(String key, Object value) {
    boolean ret = false;
    if (Integer.class.isInstance(value)) {
      ret = saveInt(key, (Integer) value);
    } else if (String.class.isInstance(value)) {
      ret = saveString(key, (String) value);
    } else if (Boolean.class.isInstance(value)) {
      ret = saveBoolean(key, (Boolean) value);
    } else if (JSONArray.class.isInstance(value)) {
      JSONArray ja = (JSONArray) value;
      if (ja.length() > 0) {
        try {
          if (ja.get(0) instanceof JSONObject) {
            throw new RuntimeException("JSONObject in JSONArray is not supported.");
          }
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }
        ret = saveString(key, ja.toString());
      }
    } else if (JSONObject.class.isInstance(value)) {
      JSONObject jo = (JSONObject) value;
      if (jo.length() > 0) {
        try {
          if (jo.get((String) jo.keys().next()) instanceof JSONObject) {
            throw new RuntimeException("JSONObject in JSONObject is not supported.");
          }
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }
        ret = saveString(key, jo.toString());
      }
    } else if (int[].class.isInstance(value) || String[].class.isInstance(value)
        || boolean[].class.isInstance(value)) {
      try {
        ret = save(key, new JSONArray(value));
      } catch (JSONException e) {
        throw new RuntimeException(e);
      }
    } else if (HashMap.class.isInstance(value)) {
      // Keys must be Integer or String, and values Integer, String or Boolean. All of them are
      // turned into strings; for example, {1=true} is saved as the text {"1":"true"}, which
      // readHashMap converts back.
      @SuppressWarnings("unchecked")
      HashMap<Object, Object> hm = (HashMap<Object, Object>) value;
      JSONObject jo = new JSONObject();
      Iterator<Map.Entry<Object, Object>> entries = hm.entrySet().iterator();
      while (entries.hasNext()) {
        Map.Entry<Object, Object> e = entries.next();
        if (Integer.class.isInstance(e.getKey()) || String.class.isInstance(e.getKey())) {
          // OK
        } else {
          throw new RuntimeException("Not supported HashMap key class.");
        }
        if (Integer.class.isInstance(e.getValue()) ||
            String.class.isInstance(e.getValue()) ||
            Boolean.class.isInstance(e.getValue())) {
          // OK
        } else {
          throw new RuntimeException("Not supported HashMap value class.");
        }
        try {
          jo.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        } catch (JSONException e1) {
          throw new RuntimeException(e1);
        }
      }
      ret = save(key, jo);
    } else {
      L.e("Value class (%s) is not supported.", value.getClass().getSimpleName());
    }
    return ret;
  }

  public static Condition getCondition() {
    return sInstance.mCondition;
  }

  public String toString() {
    return String.format(
        "condition: %s, token: %s, versionCode: %d, config version: %d",
        mCondition,
        apiToken,
        API_VERSION,
        readInt(
            R.string.pref_version,
            R.integer.pref_version_default));
  }

  // helpers

  protected String[] readStringArray(int keyResId) {
    // Reads a JSON array string, using the empty-array resource as the default, and converts each
    // element to a String; for example, ["a",2] gives {"a","2"}. Malformed text becomes a
    // RuntimeException.
    try {
      JSONArray ja = new JSONArray(sInstance.readString(
          keyResId, R.string.pref_jsonarray_empty));
      String[] ret = new String[ja.length()];
      for (int i = 0; i < ja.length(); i++) {
        ret[i] = ja.getString(i);
      }
      return ret;
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  protected <KEY, ITEM> HashMap<KEY, ITEM> readHashMap(int keyResId, Class<KEY> kclazz, Class<ITEM> vclazz) {
    // The inverse of the HashMap branch of save. Each value is read as a string, and keys and
    // values are parsed only when Integer, or for values Boolean, is asked for. Example:
    // {"1":"true"} read with Integer and Boolean gives {1=true}. A non-numeric string under
    // Integer throws NumberFormatException, and a non-string value fails the String cast.
    try {
      JSONObject jo = new JSONObject(sInstance.readString(
          keyResId, R.string.pref_jsonobject_empty));
      HashMap<KEY, ITEM> ret = new HashMap<KEY, ITEM>();
      Iterator<?> keys = jo.keys();
      while (keys.hasNext()) {
        String k = (String) keys.next();
        String v = (String) jo.get(k);
        Object o = k;
        Object ov = v;
        if (kclazz == Integer.class) {
          o = Integer.parseInt(k);
        }
        if (vclazz == Integer.class) {
          ov = Integer.parseInt(v);
        } else if (vclazz == Boolean.class) {
          ov = Boolean.parseBoolean(v);
        }
        @SuppressWarnings("unchecked")
        KEY key = (KEY) o;
        @SuppressWarnings("unchecked")
        ITEM val = (ITEM) ov;
        ret.put(key, val);
      }
      return ret;
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }
}
