/*
 * Fetches a url with the Spring REST template, converts the response into the given class, and
 * supplies a cache key derived only from the url and a cache time in milliseconds.
 */
package hu.branerix.android.model.abstracts;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import hu.branerix.android.util.HashUtil;

import org.apache.commons.lang3.text.WordUtils;
import org.droidparts.util.L;

/**
 * Basic network request to get JSON data into POJOs.
 *
 */
public abstract class AbstractRequest<POJO> extends SpringAndroidSpiceRequest<POJO> {

    private final Class<POJO> mClass;
    protected String mUrl;
    /**
     * Minutes; getCacheTime multiplies by 60000, so the default gives 1,800,000 ms.
     */
    private int mCacheTime = 30;


    public AbstractRequest(Class<POJO> clazz, String url) {
        super(clazz);
        mClass = clazz;
        mUrl = url;
    }

    public AbstractRequest(Class<POJO> clazz,String url, int cacheTime) {
        super(clazz);
        mClass = clazz;
        mUrl = url;
        mCacheTime = cacheTime;
    }

    public String getCacheKey() {
        return HashUtil.sha1(mUrl);
    }

    @Override
    public POJO loadDataFromNetwork() throws Exception {
        L.i("Data load %s from url: %s", mClass, mUrl);
        return getRestTemplate().getForObject(mUrl, mClass);
    }

    public int getCacheTime() {
        return mCacheTime * 60000;
    }

    public String getUid() {
        return WordUtils.capitalize(mUrl.split("//|\\?")[1].split("/", 2)[1].replaceAll("([0-9]+)/[0-9]+", "$1"), '/', '_').replaceAll("/|_", "");
    }

}
