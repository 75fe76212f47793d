/*
 * Loads up to 100 call logs and folds runs of adjacent logs that needCollapse joins into one entry
 * that carries a count. loadCallLogs then publishes the list through callLogs as a loading,
 * success or error resource. buildCallLogStream keeps a counter list next to the stream,
 * loadCallLogs filters the result and delivers it on the main thread, and onCleared drops pending
 * work.
 */
package app.calllog;

import androidx.lifecycle.ViewModel;

import com.miralio.project.girlchat.bean.CallLog;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import app.call.remote.CallApiDecorator;
import app.network.scheduler.SchedulerProvider;

import io.reactivex.Observable;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CallLogViewModel extends ViewModel {
    public final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public final CallApiDecorator callLogRepository;
    public final SchedulerProvider schedulers;

    public final SingleLiveEvent<Resource<List<CallLog>>> callLogs = new SingleLiveEvent<>();

    public CallLogViewModel(CallApiDecorator callLogRepository, SchedulerProvider schedulers) {
        this.callLogRepository = callLogRepository;
        this.schedulers = schedulers;
    }

    /**
     * Copies the counter's value at the moment of the call, so later increments to the same
     * AtomicInteger do not reach this log.
     */
    public static CallLog applyCount(CallLog callLog, AtomicInteger count) throws Exception {
        callLog.setCount(count.get());
        return callLog;
    }

    public final Observable<CallLog> buildCallLogStream() {
        // Holds one counter per log that passes distinctUntilChanged. For logs A, A2, B where A2
        // collapses into A, the list ends as [2, 1].
        LinkedList<AtomicInteger> callCountList = new LinkedList<>();
        return callLogRepository.getCallLogs(0, 100)
                .doOnNext(page -> {
                    if (!page.getData().isEmpty()) {
                        // This counter stands for the first log, which distinctUntilChanged passes
                        // without calling the comparer.
                        callCountList.add(new AtomicInteger(1));
                    }
                })
                .concatMapIterable(ResultsPage::getData)
                .distinctUntilChanged((log1, log2) -> {
                    // Returning true drops the current log and adds one to the last kept log's
                    // counter. Returning false keeps the log and gives it a new counter of 1.
                    if (log1.needCollapse(log2)) {
                        callCountList.getLast().incrementAndGet();
                        return true;
                    } else {
                        callCountList.add(new AtomicInteger(1));
                        return false;
                    }
                })
                .zipWith(Observable.fromIterable(callCountList), CallLogCountMerger.INSTANCE);
    }

    public void loadCallLogs(boolean includeAll) {
        callLogs.setValue(Resource.loading(null));

        // Filtering runs after collapsing, so the counts are decided before non-missing logs are
        // removed.
        disposables.add(buildCallLogStream()
                .filter(log -> includeAll || log.getLogType() == CallLog.CALL_LOG_TYPE_MISSING)
                .toList()
                .toObservable()
                .map(Resource::success)
                .onErrorReturn(Resource::error)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.mainThread())
                .subscribe(callLogs::setValue));
    }

    @Override
    public void onCleared() {
        super.onCleared();
        disposables.clear();
    }
}
