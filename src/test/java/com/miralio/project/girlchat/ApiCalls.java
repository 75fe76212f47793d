package com.miralio.project.girlchat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** What another signed-in user does through the backend stand-in's own endpoints (another device, as it were). */
public final class ApiCalls {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private ApiCalls() {
    }

    /** POSTs form fields (name, value, ...) to v1/route as the user of this token; the reply must be "0000". */
    public static JsonObject post(String token, String route, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
        return send(token, route, form.build());
    }

    /** Uploads one file (with form fields) as a multipart body, as the app's upload service does. */
    public static JsonObject upload(String token, String route, String fileName, String type, byte[] data, String... fields) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.get(type), data));
        for (int i = 0; i < fields.length; i += 2) body.addFormDataPart(fields[i], fields[i + 1]);
        return send(token, route, body.build());
    }

    private static JsonObject send(String token, String route, RequestBody body) {
        Request request = new Request.Builder().url(Screens.backend.baseUrl() + "v1/" + route)
                .header("authorization", token).post(body).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
            if (!"0000".equals(reply.get("result").getAsString())) throw new AssertionError(route + ": " + reply);
            return reply;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
