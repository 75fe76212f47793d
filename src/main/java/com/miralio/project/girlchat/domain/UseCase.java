/*
 * Base for use cases: a subclass supplies call, and buildResourceObservable wraps its stream for
 * the UI. Each emitted item becomes Resource.success. Any error is turned into one Resource.error
 * with a numeric code and a Chinese message, after which the stream completes instead of
 * signalling onError. The work is subscribed on the computation scheduler, and results are
 * delivered on the main thread.
 */
package com.miralio.project.girlchat.domain;

import app.network.scheduler.SchedulerProvider;

import io.reactivex.Observable;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class UseCase<Input, Output> {
    private final SchedulerProvider schedulerProvider;

    public UseCase(SchedulerProvider schedulerProvider) {
        this.schedulerProvider = schedulerProvider;
    }

    public abstract Observable<Output> call(Input input);

    public Observable<Resource<Output>> buildResourceObservable(Input input) {
        return call(input)
                .map(Resource::success)
                .onErrorReturn(throwable -> {
                    int code;
                    String message;;

                    // Checked in order: no host gives code 2, a timeout gives code 4, and an HTTP
                    // error gives its status (a 404 gives "網路錯誤：404"). Anything else gives code 0,
                    // with the message text appended, which reads "null" when the exception has no
                    // message.
                    if (throwable instanceof UnknownHostException) {
                        code = 2; //用來當作網路錯誤的代號
                        message = "未連接至網路";
                    } else if (throwable instanceof SocketTimeoutException) {
                        code = 4; //用來當作連線逾時的代號
                        message = "連線逾時，請稍後再試";
                    } else if (throwable instanceof HttpException) {
                        code = ((HttpException) throwable).code();
                        message = "網路錯誤：" + code;
                    } else {
                        code = 0;
                        message = "未知錯誤：" + throwable.getMessage();
                    }

                    return Resource.error(code, message);
                })
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread());
    }
}
