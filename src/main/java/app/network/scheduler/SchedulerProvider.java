/*
 * Abstracts where RxJava work runs, so another provider can substitute different schedulers.
 */
package app.network.scheduler;

import androidx.annotation.NonNull;

import io.reactivex.Scheduler;

public interface SchedulerProvider {

    @NonNull
    Scheduler io();

    @NonNull
    Scheduler mainThread();

    @NonNull
    Scheduler computation();

}
