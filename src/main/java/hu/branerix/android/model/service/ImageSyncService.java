/*
 * Gives the image spice service a cache manager whose one persister keeps bitmaps as files in the
 * application's storage. Cached images are then read from those files rather than fetched again.
 */
package hu.branerix.android.model.service;

import android.app.Application;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;

/**
 * Spice service of the BitmapRequests, with a bitmap cache in files.
 */
public class ImageSyncService extends SpiceService {

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        cacheManager.addPersister(new InFileBitmapObjectPersister(application));
        return cacheManager;
    }
}
