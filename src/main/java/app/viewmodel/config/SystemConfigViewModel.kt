/*
 * Fetches the system Config from a CachedConfigSource and publishes it through LiveData on the
 * main thread. Nothing loads at construction, so a caller must call loadConfig. Each call adds
 * another subscription, and onCleared disposes all of them.
 */
package app.viewmodel.config

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.data.config.CachedConfigSource
import app.network.scheduler.SchedulerProvider
import com.miralio.project.girlchat.bean.Config
import io.reactivex.disposables.CompositeDisposable

class SystemConfigViewModel(private val systemConfigRepository: CachedConfigSource = DependencyProvider.provideConfigSource(),
                            private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers())
    : ErrorHandlingViewModel() {

    private val disposables = CompositeDisposable()

    private val config: MutableLiveData<Config> = MutableLiveData()

    fun getConfig(): LiveData<Config> {
        return config
    }

    fun loadConfig() {
        disposables.add(systemConfigRepository.fetchConfig()
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ config.value = it }, { handleError(it) }))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
