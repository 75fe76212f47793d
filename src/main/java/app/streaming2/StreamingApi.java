package app.streaming2;

import com.miralio.project.girlchat.bean.BaseResponse;
import com.miralio.project.girlchat.bean.StreamingEndResult;
import com.miralio.project.girlchat.bean.StreamingStartResult;
import com.miralio.project.girlchat.bean.StreamingWatchResult;

import io.reactivex.Single;

/**
 * Every call returns a Single, which emits exactly one result or an error.
 */
public interface StreamingApi {
    Single<StreamingWatchResult> watchStream(String streamId);

    Single<BaseResponse> stopWatching(String streamId);

    Single<StreamingEndResult> endStream();

    /**
     * Bans the audience user from sending messages and emits the time until which they are muted
     * in the channel.
     */
    Single<Long> banSendMessage(String channelId, String audienceUserId);

    Single<BaseResponse> banEnterChannel(String channelId, String audienceUserId);

    Single<StreamingStartResult> start(String coverImage);
}
