package app.util;

import android.content.Context;

import g.h.a.f_2;

public class ServiceProvider {

    public static f_2 instance;

    /**
     * Caches one f_2 built from the application context, so passing an Activity does not retain
     * it.
     */
    public static f_2 getInstance(Context context) {
        if (instance != null) return instance;
        instance = create(context.getApplicationContext());
        return instance;
    }

    /**
     * Builds a new instance on every call and bypasses the cache.
     */
    public static f_2 create(Context context) {
        return new f_2(context);
    }
}
