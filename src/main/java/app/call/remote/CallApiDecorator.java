package app.call.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.CallLog;
import com.miralio.project.girlchat.bean.CallResult;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;

import io.reactivex.Observable;

import java.util.List;

import org.webrtc.IceCandidate;

/**
 * Forwards every CallApi call unchanged to the wrapped delegate.
 */
public class CallApiDecorator implements CallApi {

    @NonNull public final CallApi delegate;

    @Nullable public static CallApiDecorator instance;

    /**
     * Creates the shared instance on first call. The source passed on later calls is ignored.
     */
    public static CallApiDecorator getInstance(
            @NonNull CallApi source
    ) {
        if (instance == null) {
            instance = new CallApiDecorator(source);
        }
        return instance;
    }

    public CallApiDecorator(
            @NonNull CallApi delegate
    ) {
        this.delegate = $Gson$Preconditions.checkNotNull(delegate);
    }

    /**
     * Arguments are forwarded by position, so the first one is CallApi's callId whatever it is
     * named here.
     */
    @Override
    public Observable<JsonObject> updateCallStatus(String action, String callId) {
        return delegate.updateCallStatus(action, callId);
    }

    @Override
    public Observable<CallResult> getCallResult(String callId) {
        return delegate.getCallResult(callId);
    }

    @Override
    public Observable<JsonObject> acceptCall(String callId) {
        return delegate.acceptCall(callId);
    }

    @Override
    public Observable<JsonObject> rejectCall(String callId) {
        return delegate.rejectCall(callId);
    }

    @Override
    public Observable<JsonObject> sendIceCandidates(
            String callId,
            String userId,
            List<IceCandidate> iceCandidates
    ) {
        return delegate.sendIceCandidates(callId, userId, iceCandidates);
    }

    /**
     * The value passed here is the call id, forwarded as is.
     */
    @Override
    public Observable<JsonObject> hangUp(String action) {
        return delegate.hangUp(action);
    }

    @Override
    public Observable<ResultsPage<CallLog>> getCallLogs(int page, int limit) {
        return delegate.getCallLogs(page, limit);
    }

    /**
     * isVideoOn is forwarded by position into CallApi's audioOnly parameter.
     */
    @Override
    public Observable<CallResult> updateCallMedia(String callId, boolean isVideoOn) {
        return delegate.updateCallMedia(callId, isVideoOn);
    }

    @Override
    public Observable<JsonObject> setVideoEnabled(String callId, Boolean video) {
        return delegate.setVideoEnabled(callId, video);
    }

    /**
     * Holds no resources. The static instance stays set after this call.
     */
    public void release() {
    }
}
