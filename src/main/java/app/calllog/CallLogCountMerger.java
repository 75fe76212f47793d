/*
 * Adapts CallLogViewModel.applyCount to RxJava's BiFunction, so zipWith in buildCallLogStream can
 * pair each call log with its counter through the shared INSTANCE.
 */
package app.calllog;

import com.miralio.project.girlchat.bean.CallLog;

import io.reactivex.functions.BiFunction;

import java.util.concurrent.atomic.AtomicInteger;

public final class CallLogCountMerger implements BiFunction<CallLog, AtomicInteger, CallLog> {

    public static final CallLogCountMerger INSTANCE = new CallLogCountMerger();

    @Override
    public CallLog apply(CallLog callLog, AtomicInteger atomicInteger) throws Exception {
        return CallLogViewModel.applyCount(callLog, atomicInteger);
    }
}
