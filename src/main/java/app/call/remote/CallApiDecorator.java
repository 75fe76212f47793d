/*
 * Wraps another CallApi and hands each operation straight to it, with the same arguments in the
 * same order. The delegate's Observable is returned unchanged, so callers see exactly what the
 * wrapped source produces. One shared instance is created lazily through getInstance. The
 * constructor can also be called directly to get a separate wrapper.
 */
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

public class CallApiDecorator implements CallApi {

    /**
     * Final and null-checked once, so the forwarding methods never test it again.
     */
    @NonNull public final CallApi delegate;

    @Nullable public static CallApiDecorator instance;

    public static CallApiDecorator getInstance(
            @NonNull CallApi source
    ) {
        // The source given on the first call is the one kept; sources passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new CallApiDecorator(source);
        }
        return instance;
    }

    public CallApiDecorator(
            @NonNull CallApi delegate
    ) {
        // checkNotNull throws NullPointerException for a null delegate, so a wrapper never exists
        // without one.
        this.delegate = $Gson$Preconditions.checkNotNull(delegate);
    }

    @Override
    public Observable<JsonObject> getSdpAndIceCandidates(String callId, String callRole) {
        // Role and call id are forwarded as given; this class does not check which roles are
        // valid.
        return delegate.getSdpAndIceCandidates(callId, callRole);
    }

    @Override
    public Observable<CallResult> answerCall(String callId) {
        return delegate.answerCall(callId);
    }

    @Override
    public Observable<JsonObject> callConnected(String callId) {
        return delegate.callConnected(callId);
    }

    @Override
    public Observable<JsonObject> cancelCall(String callId) {
        return delegate.cancelCall(callId);
    }

    @Override
    public Observable<JsonObject> sendIceCandidates(
            String callId,
            String userId,
            List<IceCandidate> iceCandidates
    ) {
        // The candidate list is forwarded as the same reference, neither copied nor checked.
        return delegate.sendIceCandidates(callId, userId, iceCandidates);
    }

    @Override
    public Observable<JsonObject> rejectCall(String callId) {
        return delegate.rejectCall(callId);
    }

    @Override
    public Observable<ResultsPage<CallLog>> getCallLogs(int page, int limit) {
        // page and limit are passed on without range checks; any bounds are left to the delegate.
        return delegate.getCallLogs(page, limit);
    }

    @Override
    public Observable<CallResult> startCall(String calleeId, boolean isVideo) {
        return delegate.startCall(calleeId, isVideo);
    }

    @Override
    public Observable<JsonObject> endCall(String callId, Boolean pointsInsufficient) {
        // A null pointsInsufficient reaches the delegate unchanged.
        return delegate.endCall(callId, pointsInsufficient);
    }

    /**
     * Has an empty body, so calling it has no effect on this wrapper or its delegate.
     */
    public void release() {
    }
}
