/*
 * Reads the current user's interest tags at construction and saves an edited tag list back through
 * a CachingRepository. Results land in LiveData on the main thread, and failures of both the load
 * and the save go to handleError. Saving does not refresh interestTags, so callers must reload to
 * see the stored tags.
 */
package app.viewmodel.interest

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.network.scheduler.SchedulerProvider
import app.social.CachingRepository
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class InterestTagsViewModel(
        private val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
        private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers())
    : ErrorHandlingViewModel() {

    private val disposables = CompositeDisposable()

    private val interestTags: MutableLiveData<List<String>> = MutableLiveData()

    private val saveEvent: SingleLiveEvent<Unit> = SingleLiveEvent()

    init {
        loadInterestTags()
    }

    fun getInterestTags(): LiveData<List<String>> {
        return interestTags
    }

    fun getSaveEvent(): LiveData<Unit> {
        return saveEvent
    }

    fun loadInterestTags() {
        disposables.add(userRepository.getCurrentUser()
                .map { mUser ->
                    mUser.interest_tags
                }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({ mInterestTags -> interestTags.value = mInterestTags }, { throwable ->
                    handleError(throwable)
                }))
    }

    fun saveInterestTags(tags: List<String>) {
        // The list is sent as a single-entry update map, under the same key name as the user field
        // that the load reads.
        val map: Map<String, Any> = mapOf("interest_tags" to tags)
        disposables.add(userRepository.updateUser(map)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe({
                    saveEvent.call()
                }, { throwable ->
                    handleError(throwable)
                })
        )
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
