/*
 * Loads a user's contents for the home page and exposes them, with a loading flag, as LiveData.
 * Work runs on the computation scheduler and results arrive on the main thread, as
 * LiveData.setValue requires. Each subscription is held in disposables so that onCleared can
 * cancel it.
 */
package app.relation2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.data.social.DelegatingSocialService
import app.network.scheduler.SchedulerProvider
import com.miralio.project.girlchat.bean.Content
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class ContentViewModel(private val contentRepository: DelegatingSocialService = DependencyProvider.provideContentRepository(),
                       private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()) : ErrorHandlingViewModel() {

    private val disposables = CompositeDisposable()

    val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean>
        get() = _loading

    val _contents = SingleLiveEvent<List<Content>>()
    val contents: LiveData<List<Content>>
        get() = _contents

    fun loadContents(userId: String, mediaType: String) {
        // Set before subscribing and cleared only on completion or error, so it stays true while
        // emissions are still arriving.
        _loading.value = true
        disposables.add(contentRepository.getUserContents(userId, mediaType, "home_page")
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe ({ content ->
                    _contents.value = content
                }, { error ->
                    handleError(error)
                    // Also cleared on error, after handleError, so the flag does not stay true
                    // after a failure.
                    _loading.value = false
                }, {
                    _loading.value = false
                })
        )
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
