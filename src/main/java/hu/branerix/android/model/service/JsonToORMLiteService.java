package hu.branerix.android.model.service;

import android.app.Application;

import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.ormlite.InDatabaseObjectPersisterFactory;

import hu.branerix.android.model.db.DatabaseUtil;

/**
 * Spice service of the JSON requests whose cache is the app's ORMLite database: a fetched object
 * is stored with its rows in the tables of DatabaseUtil's ORM classes.
 */
public class JsonToORMLiteService extends JSONSyncService {

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new InDatabaseObjectPersisterFactory(
                application, DatabaseUtil.getHelper(), DatabaseUtil.getOrmClasses()));
        return cacheManager;
    }
}
