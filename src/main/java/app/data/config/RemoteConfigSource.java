/*
 * Fetches the config from the system-config API on every call and parses the reply's
 * "system_config" object into a Config with Gson; nothing is cached.
 */
package app.data.config;

import androidx.annotation.Nullable;

import app.network.api.SystemConfigApi;
import app.util.network.ApiClient;

import com.miralio.project.girlchat.bean.Config;
import com.google.gson.Gson;

import io.reactivex.Observable;

public class RemoteConfigSource implements ConfigSource {

    @Nullable public static RemoteConfigSource instance;

    public RemoteConfigSource() {
    }

    public static RemoteConfigSource getInstance() {
        if (instance == null) {
            instance = new RemoteConfigSource();
        }
        return instance;
    }

    @Override
    public Observable<Config> fetchConfig() {
        // A new API proxy and a new Gson instance are built for each call.
        return ApiClient.getInstance()
                .create(SystemConfigApi.class)
                .getSystemConfig()
                .map(jsonObject -> new Gson().fromJson(jsonObject.getAsJsonObject("system_config"), Config.class));
    }
}
