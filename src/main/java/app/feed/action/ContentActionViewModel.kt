/*
 * Deletes or renames a single content item through the social service and reports the outcome as
 * one-shot events. Both requests run on the computation scheduler, return on the main thread and
 * send failures to handleError. Their subscriptions share one CompositeDisposable, which onCleared
 * disposes.
 */
package app.feed.action

import androidx.lifecycle.LiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.data.social.DelegatingSocialService
import app.network.scheduler.SchedulerProvider
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class ContentActionViewModel constructor(
    private val contentRepository: DelegatingSocialService = DependencyProvider.provideContentRepository(),
    private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()
) : ErrorHandlingViewModel() {

    private val disposables: CompositeDisposable = CompositeDisposable()
    private val completedEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
    private val titleEvent: SingleLiveEvent<String> = SingleLiveEvent()

    fun deleteContent(contentId: String) {
        // deleteContents takes a list, so the single id is wrapped in one. Success fires
        // completedEvent with no payload.
        disposables.add(contentRepository.deleteContents(listOf(contentId))
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ completedEvent.call() }, { handleError(it) }))
    }

    fun renameContent(contentId: String, title: String) {
        // titleEvent carries the title this call sent, not a value read back from the response.
        disposables.add(contentRepository.updateContentTitle(contentId, title)
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ titleEvent.value = title }, { handleError(it) }))
    }

    fun getCompletedEvent() = completedEvent as LiveData<Unit>

    fun getTitleEvent() = titleEvent as LiveData<String>

    override fun onCleared() {
        disposables.dispose()
    }
}
