/*
 * Loads gift groups from the gift API, turning the "gift_types" array of each JSON reply into a
 * list of GiftGroup with GsonHelper. The regular list comes as an Observable and the live-show
 * list as a Single. Both use the same parsing, and nothing is cached.
 */
package app.data.gift;

import androidx.annotation.Nullable;

import app.network.api.GiftApi;
import app.util.network.ApiClient;
import app.util.GsonHelper;

import com.miralio.project.girlchat.bean.GiftGroup;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public class RemoteGiftSource implements GiftGroupSource {

    @Nullable public static RemoteGiftSource instance;

    public RemoteGiftSource() {
    }

    public static RemoteGiftSource getInstance() {
        if (instance == null) {
            instance = new RemoteGiftSource();
        }

        return instance;
    }

    @Override
    public Observable<List<GiftGroup>> fetchGiftGroups() {
        // A fresh API proxy is created from the shared client on each call.
        return ApiClient
                .getInstance()
                .create(GiftApi.class)
                .getGifts()
                .map(jsonObject -> GsonHelper.fromJsonList(
                        jsonObject.getAsJsonArray("gift_types"), GiftGroup.class));
    }

    @Override
    public Single<List<GiftGroup>> fetchLiveShowGiftGroups() {
        return ApiClient
                .getInstance()
                .create(GiftApi.class)
                .getLiveShowGifts()
                .map(jsonObject -> GsonHelper.fromJsonList(
                        jsonObject.getAsJsonArray("gift_types"), GiftGroup.class));
    }
}
