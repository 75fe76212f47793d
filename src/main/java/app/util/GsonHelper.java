package app.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.miralio.project.girlchat.bean.ResultsPage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared Gson for turning server JSON into beans.
 */
public class GsonHelper {

    public static final Gson gson = new Gson();

    /**
     * Also takes array classes, e.g. ChatRoom.Member[].class. Null or empty text gives null.
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * Each element of the array becomes one item, in order.
     */
    public static <T> List<T> fromJsonList(JsonArray array, Class<? extends T> cls) {
        List<T> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }

    /**
     * Reads a paged list response; the items are read as cls, e.g. ResultsPage&lt;User&gt; for
     * User.class.
     */
    public static <T> ResultsPage<T> fromJsonResultsPage(String json, Class<T> cls) {
        Type type = TypeToken.getParameterized(ResultsPage.class, cls).getType();
        return gson.fromJson(json, type);
    }
}
