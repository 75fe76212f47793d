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
     * Emits the time until which the user is muted in the channel.
     */
    Single<Long> getChannelMuteUntil(String muteDuration, String userId);

    Single<BaseResponse> unmuteChannel(String muteDuration, String userId);

    Single<StreamingStartResult> start(String coverImage);
}
