package hu.branerix.android.model.service;

import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;

/**
 * Spice service of the JSON requests: fetches JSON over HTTP into POJOs and keeps them in its
 * file cache.
 */
public class JSONSyncService extends Jackson2SpringAndroidSpiceService {
}
