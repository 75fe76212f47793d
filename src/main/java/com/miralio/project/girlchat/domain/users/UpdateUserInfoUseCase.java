/*
 * Pushes profile changes, given as a map from field name to value, to the caching repository and
 * returns the User Observable it produces. The map may be null per its annotation. It is forwarded
 * without any checks or copying at this level.
 */
package com.miralio.project.girlchat.domain.users;

import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.domain.UseCase;

import app.network.scheduler.SchedulerProvider;
import app.social.CachingRepository;

import io.reactivex.Observable;

import java.util.Map;

/**
 * 用例-Api更新使用者
 *
 */
public class UpdateUserInfoUseCase extends UseCase<Map<String, Object>, User> {
    private final CachingRepository userRepository;

    public UpdateUserInfoUseCase(SchedulerProvider schedulerProvider,
                                 CachingRepository userRepository) {
        super(schedulerProvider);
        this.userRepository = userRepository;
    }

    @Override
    public Observable<User> call(@Nullable Map<String, Object> requestValues) {
        return userRepository.updateUser(requestValues);
    }
}
