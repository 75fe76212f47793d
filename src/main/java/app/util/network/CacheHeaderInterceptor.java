package app.util.network;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class CacheHeaderInterceptor implements Interceptor {

    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        return response.newBuilder()
                .header("Cache-Control", "public, no-store")
                .removeHeader("Pragma")
                .build();
    }

}
