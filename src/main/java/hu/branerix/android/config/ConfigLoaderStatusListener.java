package hu.branerix.android.config;

/**
 * Listen on ConfigLoader finish loading. Used as a callback.
 * 
 */
public interface ConfigLoaderStatusListener {
	/**
	 * Called once the loader has stopped, with the condition it ended in.
	 */
	public void onConfigLoadingFinished(ConfigLoader.Condition condition);
}
