/*
 * Toggles a like on another user. It sends the inverse of the Relation's current like flag to the
 * relation API, writes the returned flag into that same Relation, and emits it. Only on completion
 * is the caching repository told that a refresh is required and the feed is stale; an error skips
 * this step.
 */
package com.miralio.project.girlchat.domain.users;

import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.domain.UseCase;

import app.network.scheduler.SchedulerProvider;
import app.relation.RelationApiDelegate;
import app.social.CachingRepository;

import io.reactivex.Observable;

/**
 * 用例-Api按讚使用者
 *
 */
public class LikeUserUseCase extends UseCase<LikeUserUseCase.LikeUserParams, Relation> {
    private final RelationApiDelegate relationRepository;
    private final CachingRepository userRepository;

    public LikeUserUseCase(SchedulerProvider schedulerProvider, RelationApiDelegate relationRepository, CachingRepository userRepository) {
        super(schedulerProvider);
        this.relationRepository = relationRepository;
        this.userRepository = userRepository;
    }

    @Override
    public Observable<Relation> call(LikeUserParams requestValues) {
        // Example: with isLike() false, true is sent, so calling again with the updated Relation
        // sends false and removes the like.
        return relationRepository.setLike(requestValues.userId, !requestValues.relation.isLike())
                .map(like -> {
                    // The params' Relation is changed in place, so callers holding it see the new
                    // flag as soon as this emits.
                    requestValues.relation.updateLike(like);
                    return requestValues.relation;
                })
                .doOnComplete(() -> {
                    // 將狀態放到待更新佇列
                    userRepository.markRefreshRequired();
                    userRepository.markFeedStale();
                });
    }

    /**
     * 參數
     * - userId: 對象Id
     * - relation: 關係資料
     */
    public static class LikeUserParams {
        public final String userId;
        public final Relation relation;

        public LikeUserParams(String userId, Relation relation) {
            this.userId = userId;
            this.relation = relation;
        }
    }
}
