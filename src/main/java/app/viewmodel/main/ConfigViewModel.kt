/*
 * Loads a Config as soon as the view model is built and publishes it through the read-only config
 * LiveData. A failure goes to the inherited handleError and leaves config at its last value, or
 * empty. loadConfig can be called again to refetch. Every request is held in disposables until
 * onCleared.
 */
package app.viewmodel.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miralio.project.girlchat.bean.Config
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.data.config.CachedConfigSource
import app.network.scheduler.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

class ConfigViewModel(
    private val systemConfigRepository: CachedConfigSource = DependencyProvider.provideConfigSource(),
    private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()
) : ErrorHandlingViewModel() {

    private val disposables = CompositeDisposable()

    private val mutableConfig = MutableLiveData<Config>()
    val config: LiveData<Config> get() = mutableConfig

    /**
     * Kotlin runs initialisers and init blocks in declaration order, so disposables and
     * mutableConfig already exist here; moving this block above them would use null fields.
     */
    init {
        loadConfig()
    }

    private fun onConfigSuccess(config: Config) {
        mutableConfig.value = config
    }

    private fun onConfigError(e: Throwable) {
        handleError(e)
    }

    fun loadConfig() {
        // Results are observed on the main thread because onConfigSuccess sets LiveData.value,
        // which must be called there.
        disposables.add(
            systemConfigRepository.fetchConfig()
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    ::onConfigSuccess,
                    ::onConfigError
                )
        )
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
