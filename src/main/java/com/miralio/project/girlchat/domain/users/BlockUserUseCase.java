/*
 * Toggles the block state toward another user. It sends the inverse of the Relation's current
 * block flag to the relation API, writes the flag the server returns into that same Relation, and
 * emits it. Only after the stream completes does the caching repository get marked as needing a
 * refresh and its feed as stale, so a failed request leaves both untouched.
 */
package com.miralio.project.girlchat.domain.users;

import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.domain.UseCase;

import app.network.scheduler.SchedulerProvider;
import app.relation.RelationApiDelegate;
import app.social.CachingRepository;

import io.reactivex.Observable;

/**
 * 用例-Api封鎖使用者
 *
 */
public class BlockUserUseCase extends UseCase<BlockUserUseCase.BlockUserParams, Relation> {
    private final RelationApiDelegate relationRepository;
    private final CachingRepository userRepository;

    public BlockUserUseCase(SchedulerProvider schedulerProvider,
                            RelationApiDelegate relationRepository, CachingRepository userRepository) {
        super(schedulerProvider);
        this.relationRepository = relationRepository;
        this.userRepository = userRepository;
    }

    @Override
    public Observable<Relation> call(BlockUserParams requestValues) {
        // Example: if relation.isBlock() is true, false is sent, so calling again with the updated
        // Relation sends true.
        return relationRepository.setBlock(requestValues.userId, !requestValues.relation.isBlock())
                .map(block -> {
                    // The Relation from the params is changed in place and returned, so any caller
                    // still holding it sees the new flag without reloading.
                    requestValues.relation.updateBlock(block);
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
    public static class BlockUserParams {
        public final String userId;
        public final Relation relation;

        public BlockUserParams(String userId, Relation relation) {
            this.userId = userId;
            this.relation = relation;
        }
    }
}
