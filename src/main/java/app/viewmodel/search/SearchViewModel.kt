/*
 * Searches users by a stored query, follows or unfollows users, and exposes results, a loading
 * flag and a relation-changed signal as LiveData. searchUsers stores the query and requests page
 * 0, and loadSearchResults reuses that stored query for any page. Relation changes go through
 * updateRelation. Once that request completes, the view model calls markRefreshRequired and
 * markFeedStale on the user repository.
 */
package app.viewmodel.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miralio.project.girlchat.bean.ResultsPage
import com.miralio.project.girlchat.bean.Search
import com.miralio.project.girlchat.util.SingleLiveEvent
import com.google.gson.JsonObject
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.network.scheduler.SchedulerProvider
import app.relation.RelationApiDelegate
import app.social.CachingRepository
import io.reactivex.disposables.CompositeDisposable

class SearchViewModel(
    private val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
    private val relationRepository: RelationApiDelegate = DependencyProvider.provideRelationApi(),
    private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()
) : ErrorHandlingViewModel() {

    private val disposables = CompositeDisposable()

    private val searchResultsEvent = SingleLiveEvent<ResultsPage<Search>>()
    val searchResults: LiveData<ResultsPage<Search>> get() = searchResultsEvent

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = mutableLoading

    private val relationEventEvent = SingleLiveEvent<Unit>()
    val relationEvent: LiveData<Unit> get() = relationEventEvent

    /**
     * This is null until searchUsers first runs, so calling loadSearchResults before that passes
     * null as the query.
     */
    private var currentQuery: String? = null

    private fun onSearchSuccess(page: ResultsPage<Search>) {
        searchResultsEvent.value = page
    }

    private fun onSearchError(e: Throwable) {
        mutableLoading.value = false
        handleError(e)
    }

    private fun onSearchComplete() {
        mutableLoading.value = false
    }

    /**
     * The response body is ignored, so observers of relationEvent learn only that a relation
     * update succeeded.
     */
    private fun onRelationSuccess(obj: JsonObject) {
        relationEventEvent.call()
    }

    private fun onRelationError(e: Throwable) {
        handleError(e)
    }

    /**
     * Runs only when the request completes, not on error, so a failed follow or unfollow leaves
     * the repository flags unchanged.
     */
    private fun onRelationComplete() {
        userRepository.markRefreshRequired()
        userRepository.markFeedStale()
    }

    /**
     * Called directly for later pages. Unlike searchUsers it does not raise loading, but
     * onSearchComplete or onSearchError still set it to false.
     */
    fun loadSearchResults(page: Int) {
        disposables.add(
            userRepository
                .searchUsers(currentQuery, page)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    ::onSearchSuccess,
                    ::onSearchError,
                    ::onSearchComplete
                )
        )
    }

    fun searchUsers(query: String) {
        currentQuery = query
        // Raised before the request starts and cleared by onSearchComplete or onSearchError.
        mutableLoading.value = true
        loadSearchResults(0)
    }

    fun follow(userId: String) {
        updateRelation(userId, 1)
    }

    fun unfollow(userId: String) {
        updateRelation(userId, 0)
    }

    /**
     * status is 1 from follow and 0 from unfollow, and the second argument to the repository is
     * always -1 here. The method is public, so other status values pass through unchanged.
     */
    fun updateRelation(userId: String, status: Int) {
        disposables.add(
            relationRepository
                .updateRelation(userId, -1, status)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    ::onRelationSuccess,
                    ::onRelationError,
                    ::onRelationComplete
                )
        )
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
