package app.util;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class ServiceProvider {

    public static HttpProxyCacheServer instance;

    /**
     * Caches one HttpProxyCacheServer built from the application context, so passing an Activity does not retain
     * it.
     */
    public static HttpProxyCacheServer getInstance(Context context) {
        if (instance != null) return instance;
        instance = create(context.getApplicationContext());
        return instance;
    }

    /**
     * Builds a new instance on every call and bypasses the cache.
     */
    public static HttpProxyCacheServer create(Context context) {
        return new HttpProxyCacheServer(context);
    }
}
