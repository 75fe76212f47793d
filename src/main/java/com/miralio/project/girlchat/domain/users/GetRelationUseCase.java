/*
 * Fetches the relation between the current user and the given user id. It passes the id straight
 * to the relation API delegate and returns that Observable unchanged.
 */
package com.miralio.project.girlchat.domain.users;

import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.domain.UseCase;

import app.network.scheduler.SchedulerProvider;
import app.relation.RelationApiDelegate;

import io.reactivex.Observable;

/**
 * 用例-Api取得關係
 *
 */
public class GetRelationUseCase extends UseCase<String, Relation> {
    private final RelationApiDelegate relationRepository;

    public GetRelationUseCase(SchedulerProvider schedulerProvider, RelationApiDelegate relationRepository) {
        super(schedulerProvider);
        this.relationRepository = relationRepository;
    }

    @Override
    public Observable<Relation> call(String userId) {
        // No mapping or caching is added here, so values and errors from the delegate reach
        // subscribers as they are.
        return relationRepository.getRelation(userId);
    }
}
