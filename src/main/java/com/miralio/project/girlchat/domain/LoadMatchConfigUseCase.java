/*
 * Emits the match section of the system config, taking no input. call fetches the config from the
 * cached config source and maps it to its Match part. Callers wanting scheduling and error
 * wrapping use buildResourceObservable from UseCase.
 */
package com.miralio.project.girlchat.domain;

import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.Config;

import app.data.config.CachedConfigSource;
import app.network.scheduler.SchedulerProvider;

import io.reactivex.Observable;

/**
 * 載入系統 config 中的 match config
 */
public class LoadMatchConfigUseCase extends UseCase<Void, Config.Match> {
    private final CachedConfigSource systemConfigRepository;

    public LoadMatchConfigUseCase(SchedulerProvider schedulerProvider,
                                   CachedConfigSource systemConfigRepository) {
        super(schedulerProvider);
        this.systemConfigRepository = systemConfigRepository;
    }

    /**
     * @return 回傳 Config 中的 Match config
     */
    @Override
    public Observable<Config.Match> call(@Nullable Void input) {
        // The input is ignored. Each fetched Config is mapped to its match config, and a null
        // match config would make the map step fail.
        return systemConfigRepository.fetchConfig()
                .map(Config::getMatchConfig);
    }
}
