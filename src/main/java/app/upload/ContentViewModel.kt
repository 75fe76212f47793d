/*
 * Exposes a user's content list, a loading flag and a completion signal to the UI, backed by a
 * DelegatingSocialService. Each request runs on the computation scheduler and delivers its result
 * on the main thread, where the LiveData fields are written. Every subscription is held in one
 * CompositeDisposable, and onCleared disposes it, which ends any request still running.
 */
package app.upload

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.data.social.DelegatingSocialService
import app.network.scheduler.SchedulerProvider
import com.miralio.project.girlchat.bean.Content
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class ContentViewModel(
    private val contentRepository: DelegatingSocialService = DependencyProvider.provideContentRepository(),
    private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()
) : ErrorHandlingViewModel() {

    private val disposables = CompositeDisposable()
    /**
     * Set true when loadContents starts and set back to false only when that request errors or
     * completes; removeContents never touches it.
     */
    private val contentLoading: MutableLiveData<Boolean> = MutableLiveData()
    private val contents: SingleLiveEvent<List<Content>> = SingleLiveEvent()
    private val completionEvent: SingleLiveEvent<Unit> = SingleLiveEvent()

    fun getContents(): LiveData<List<Content>> {
        return contents
    }

    fun getCompletionEvent(): LiveData<Unit> {
        return completionEvent
    }

    fun getContentLoading(): LiveData<Boolean> {
        return contentLoading
    }

    fun removeContents(contentIds: List<String>) {
        disposables.add(contentRepository.deleteContents(contentIds)
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ completionEvent.call() })
            { handleError(it) })
    }

    fun loadContents(userId: String, mediaType: String) {
        contentLoading.value = true
        // The third argument is fixed, so callers choose only the user and the media type.
        disposables.add(contentRepository.getUserContents(userId, mediaType, "home_page")
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({
                contents.value = it
            }, {
                handleError(it)
                contentLoading.value = false
            }) {
                // The flag is also reset in the error handler, so it clears whether the stream
                // completes or fails.
                contentLoading.value = false
            })
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
