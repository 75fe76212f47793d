/*
 * Sends a report against a user, with a free-text reason, through the caching repository and
 * returns that call's Observable as it is. Unlike the like and block use cases, no Relation is
 * touched and no refresh flags are set. The Observable is raw-typed, so subscribers get whatever
 * the repository emits.
 */
package com.miralio.project.girlchat.domain.users;

import com.miralio.project.girlchat.domain.UseCase;

import app.network.scheduler.SchedulerProvider;
import app.social.CachingRepository;

import io.reactivex.Observable;

/**
 * 用例-Api舉報使用者
 *
 */
public class ReportUserUseCase extends UseCase<ReportUserUseCase.ReportUserParams, Void> {
    private final CachingRepository userRepository;

    public ReportUserUseCase(SchedulerProvider schedulerProvider,
                             CachingRepository userRepository) {
        super(schedulerProvider);
        this.userRepository = userRepository;
    }

    @Override
    public Observable call(ReportUserParams requestValues) {
        // 上傳檢舉資訊
        return userRepository.reportUser(requestValues.userId, requestValues.reason);
    }

    /**
     * 參數
     * - userId: 對象Id
     * - reason: 檢舉原因
     */
    public static class ReportUserParams {
        public final String userId;
        public final String reason;

        public ReportUserParams(String userId, String reason) {
            this.userId = userId;
            this.reason = reason;
        }
    }
}
