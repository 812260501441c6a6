package hu.branerix.android.config;

/**
 * Controllers can be added to various controllers in CreApplication platform. They all have a controller configuration,
 * read from config XMLS.
 */
public interface ConfigurableC8r {

    /**
     * Returns with a controller configuration for the activity.
     * 
     * @return Default controller configuration.
     */
    public C8rConfig getDefaultC8rConfig();

    /**
     * @return Configuration key.
     */
    public String getConfigClassName();


    public static class C8rConfigKey {
    }

}
