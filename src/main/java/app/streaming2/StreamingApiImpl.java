/*
 * Implements the live-stream operations by forwarding each one to the matching call on the
 * LiveStreamApi network interface, obtained from the shared ApiClient. Each call returns an RxJava
 * Single. Only banSendMessage reshapes its reply; every other call passes the server's result
 * through unchanged. A lazily created shared instance is kept.
 */
package app.streaming2;

import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.BaseResponse;
import com.miralio.project.girlchat.bean.StreamingEndResult;
import com.miralio.project.girlchat.bean.StreamingStartResult;
import com.miralio.project.girlchat.bean.StreamingWatchResult;

import app.network.api.LiveStreamApi;
import app.util.network.ApiClient;

import io.reactivex.Single;

public class StreamingApiImpl implements StreamingApi {

    @Nullable public static StreamingApiImpl instance;

    public static StreamingApiImpl getInstance() {
        if (instance == null) {
            instance = new StreamingApiImpl();
        }
        return instance;
    }

    @Override
    public Single<StreamingWatchResult> watchStream(String streamId) {
        // The stream id is passed straight through to watchLiveShow.
        return ApiClient.getInstance().create(LiveStreamApi.class)
                .watchLiveShow(streamId);
    }

    @Override
    public Single<BaseResponse> stopWatching(String streamId) {
        return ApiClient.getInstance().create(LiveStreamApi.class)
                .leaveLiveShow(streamId);
    }

    @Override
    public Single<StreamingEndResult> endStream() {
        // Takes no id, so the request itself does not name which stream ends.
        return ApiClient.getInstance().create(LiveStreamApi.class)
                .endLiveShow();
    }

    @Override
    public Single<Long> banSendMessage(String channelId, String audienceUserId) {
        // channelId is not sent; only the audience user id goes out. The reply's
        // channel_mute_until field is read as a long, and a missing field throws
        // NullPointerException inside map.
        return ApiClient.getInstance().create(LiveStreamApi.class)
                .banSendMessage(audienceUserId)
                .map(response -> response.get("channel_mute_until").getAsLong());
    }

    @Override
    public Single<BaseResponse> banEnterChannel(String channelId, String audienceUserId) {
        // As in banSendMessage, channelId is not part of the request.
        return ApiClient.getInstance().create(LiveStreamApi.class)
                .banEnterChannel(audienceUserId);
    }

    @Override
    public Single<StreamingStartResult> start(String coverImage) {
        return ApiClient.getInstance().create(LiveStreamApi.class)
                .start(coverImage);
    }

}
