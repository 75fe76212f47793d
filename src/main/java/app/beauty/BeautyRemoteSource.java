/*
 * Fetches and uploads the beauty configuration over the network through BeautyApi. Each call
 * builds a fresh API proxy from the shared ApiClient and returns its Single unchanged. A single
 * instance is created lazily.
 */
package app.beauty;

import com.miralio.project.girlchat.bean.Beauty;

import app.network.api.BeautyApi;
import app.util.network.ApiClient;

import io.reactivex.Single;

public class BeautyRemoteSource {

    public static BeautyRemoteSource instance;

    public static BeautyRemoteSource getInstance() {
        if (instance == null) {
            instance = new BeautyRemoteSource();
        }
        return instance;
    }

    public Single<Beauty> fetchBeauty() {
        return ApiClient.getInstance().create(BeautyApi.class).getBeautyConfig();
    }

    public Single<Beauty> uploadBeauty(Beauty beauty) {
        // Returns whatever Beauty the server sends back, not the object that was passed in.
        return ApiClient.getInstance().create(BeautyApi.class).updateBeautyConfig(beauty);
    }

}
