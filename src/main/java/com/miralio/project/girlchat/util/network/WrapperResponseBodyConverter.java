package com.miralio.project.girlchat.util.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miralio.project.girlchat.errorhandle.ServerException;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Checks the envelope of every response before the wrapped converter reads it. A JSON object
 * whose "result" is not "0000" becomes a ServerException with that result as its code and
 * "reason" as its message, e.g. {"result":"1002","reason":"..."} gives code 1002. Anything else
 * goes on to the wrapped converter unchanged.
 */
public class WrapperResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    public static final String SUCCESS = "0000";

    private final Converter<ResponseBody, T> converter;

    public WrapperResponseBodyConverter(Converter<ResponseBody, T> converter) {
        this.converter = converter;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        // The body can be read only once, so it is read as text here and handed on as a new body.
        MediaType contentType = value.contentType();
        String body = value.string();

        JsonElement json = JsonParser.parseString(body);
        if (json.isJsonObject()) {
            JsonObject envelope = json.getAsJsonObject();
            JsonElement result = envelope.get("result");
            if (result != null && !result.isJsonNull() && !SUCCESS.equals(result.getAsString())) {
                JsonElement reason = envelope.get("reason");
                throw new ServerException(Integer.parseInt(result.getAsString()),
                        reason == null || reason.isJsonNull() ? null : reason.getAsString());
            }
        }
        return converter.convert(ResponseBody.create(contentType, body));
    }
}
