/*
 * Retrofit converter factory that delegates JSON encoding and decoding to Gson and wraps the
 * response converters in WrapperResponseBodyConverter. Request bodies go straight to the Gson
 * converter.
 */
package app.util.network;

import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.BiddingResult;
import com.miralio.project.girlchat.util.network.WrapperResponseBodyConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class ResponseConverterFactory extends Converter.Factory {

    public GsonConverterFactory delegate;

    public ResponseConverterFactory(GsonConverterFactory delegate) {
        this.delegate = delegate;
    }

    @Nullable
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

        // The Gson converter is built first for both branches. The check is an exact type match,
        // so a subclass of BiddingResult, like every other response type, still goes through the
        // wrapper.
        Converter<ResponseBody, ?> bodyConverter = delegate.responseBodyConverter(type, annotations, retrofit);
        // A guard bid's caller reads its codes itself (1002 no points, 1013 outbid, with the winning guard)
        if (type == BiddingResult.class) return bodyConverter;
        return new WrapperResponseBodyConverter<>(bodyConverter);
    }
}
