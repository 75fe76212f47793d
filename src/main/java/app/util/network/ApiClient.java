/*
 * Builds the single Retrofit instance and the OkHttp stack behind it. Requests pass the header
 * interceptor first, then a body-level logger; network responses get their cache headers rewritten
 * before reaching the response cache. Callers get API interfaces through
 * getInstance().create(...).
 */
package app.util.network;

import android.os.Build;
import android.text.TextUtils;

import com.miralio.project.girlchat.App;
import okhttp3.logging.HttpLoggingInterceptor;

import app.util.AppInfo;
import app.util.PrefsUtil;

import java.io.File;

import net.gotev.uploadservice.UploadServiceConfig;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

public class ApiClient {

    public static volatile ApiClient instance;

    // Adds device and app headers, plus the stored JWT if there is one, to every request.
    public static final Interceptor headerInterceptor = chain -> {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder();
        builder.header("os", "Android")
                .header("system-version", String.valueOf(Build.VERSION.RELEASE))
                .header("app-id", "com.example.app")
                .header("device-id", AppInfo.getDeviceId(App.getInstance()))
                .header("locale", "zh")
                .header("app-version", AppInfo.getVersionName(App.getInstance()))
                .header("app-build", String.valueOf(AppInfo.getVersionCode(App.getInstance())));

        // The token is read on every request, so storing or clearing it takes effect on the next
        // call without rebuilding the client; an empty token sends no authorization header.
        final String jwt = (String) PrefsUtil.get(App.getInstance(), "jwt", "");
        if (!TextUtils.isEmpty(jwt)) {
            builder.header("authorization", jwt);
        }

        // Method and body are carried over unchanged; only the headers differ from the original
        // request.
        Request request = builder.method(original.method(), original.body()).build();
        return chain.proceed(request);
    };

    public Retrofit retrofit;

    public ApiClient() {
        final HttpLoggingInterceptor aInterceptor = new HttpLoggingInterceptor();
        aInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        final OkHttpClient rawOkHttpClient = buildHttpClient();
        OkHttpClient.Builder okHttpBuilder = rawOkHttpClient.newBuilder();
        // Appended after the header interceptor inherited from the raw client, so the logged
        // requests already carry the added headers.
        okHttpBuilder.addInterceptor(aInterceptor);

        this.retrofit = new Retrofit.Builder()
                .client(okHttpBuilder.build())
                .baseUrl(System.getProperty("whistalk.api.url", "https://api.example/"))
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .addConverterFactory(new ResponseConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()))
                .build();

        // Uploads get rawOkHttpClient, which keeps the header and cache interceptors but not the
        // logger.
        UploadServiceConfig.setHttpStack(new net.gotev.uploadservice.okhttp.OkHttpStack(rawOkHttpClient));
    }

    public static OkHttpClient buildHttpClient() {
        File responseCacheDir = new File(App.getInstance().getCacheDir(), "responses");
        // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache under cacheDir/responses.
        final Cache cache = new Cache(responseCacheDir, 10 * 1024 * 1024);
        return new OkHttpClient.Builder()
                .addInterceptor(headerInterceptor)
                .addNetworkInterceptor(new CacheHeaderInterceptor())
                .cache(cache)
                .build();
    }

    /**
     * Double-checked locking; the volatile field makes the fully built client visible to other
     * threads. The first call needs the App instance, since construction reads its cache
     * directory.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public <T> T create(final Class<T> service) {
        return retrofit.create(service);
    }

}
