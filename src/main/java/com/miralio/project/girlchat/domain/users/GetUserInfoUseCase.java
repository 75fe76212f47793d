/*
 * Loads one user by id through the caching repository and returns that Observable untouched. It
 * passes true as getUser's second argument, and the id goes through without any checks.
 */
package com.miralio.project.girlchat.domain.users;

import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.domain.UseCase;

import app.network.scheduler.SchedulerProvider;
import app.social.CachingRepository;

import io.reactivex.Observable;

/**
 * 用例-Api取得使用者
 *
 */
public class GetUserInfoUseCase extends UseCase<String, User> {
    private final CachingRepository userRepository;

    public GetUserInfoUseCase(SchedulerProvider schedulerProvider, CachingRepository userRepository) {
        super(schedulerProvider);
        this.userRepository = userRepository;
    }

    @Override
    public Observable<User> call(String id) {
        return userRepository.getUser(id, true);
    }
}
