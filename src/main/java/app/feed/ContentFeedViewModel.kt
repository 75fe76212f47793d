/*
 * Drives a content feed screen. It pages content and its likers from the social service, fills
 * author details into content items, likes content and unlocks paid content through the points
 * API. Every request is an Rx chain that runs on the computation scheduler and comes back on the
 * main thread. There it either posts its result to one of the private SingleLiveEvent fields or
 * hands the error to handleError. All subscriptions go into one CompositeDisposable, which
 * onCleared disposes.
 */
package app.feed

import androidx.lifecycle.LiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.data.social.DelegatingSocialService
import app.network.scheduler.SchedulerProvider
import app.points.PointsApiDelegate
import app.social.CachingRepository
import com.miralio.project.girlchat.bean.Content
import com.miralio.project.girlchat.bean.LikeResults
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class ContentFeedViewModel constructor(
    private val contentRepository: DelegatingSocialService = DependencyProvider.provideContentRepository(),
    val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
    private val pointTransactionRepository: PointsApiDelegate = DependencyProvider.providePointsApi(),
    private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()
) : ErrorHandlingViewModel() {

    /**
     * Read on every loadFeed call together with contentType, so changing either one takes effect
     * from the next page request.
     */
    var sortOrder = "all"
    /** The allowed content types to request */
    var contentType = "image/jpeg"

    private val disposables: CompositeDisposable = CompositeDisposable()
    private val contentEvent: SingleLiveEvent<Content> = SingleLiveEvent()
    private val feedResult: SingleLiveEvent<LoadFeedResult> = SingleLiveEvent()
    private val unlockResult: SingleLiveEvent<Pair<Int, Content>> = SingleLiveEvent()
    private val likeResults: SingleLiveEvent<LikeResults> = SingleLiveEvent()
    private val likesResult: SingleLiveEvent<LoadLikesResult> = SingleLiveEvent()

    fun loadFeed(sort: String, startPage: Int, nextPage: Int) {
        // The chain switches to the main thread before subscribe because LiveData's setValue must
        // run on the main thread.
        disposables.add(contentRepository.searchContent(
            sort, contentType, sortOrder, startPage, nextPage
        )
            .map {
                // isRefresh is true only when nextPage is 0. For example, nextPage 0 gives true
                // and nextPage 2 gives false. hasMore is taken from the response.
                LoadFeedResult(
                    it.data,
                    nextPage == 0,
                    it.hasMore()
                )
            }
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ feedResult.setValue(it) }, { handleError(it) }))
    }

    fun fillContentUser(content: Content, userId: String) {
        disposables.add(userRepository.getUser(userId, false)
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({
                // Changes the caller's Content in place with the fetched user's id, thumbnail and
                // nickname, then emits that same instance.
                content.userId = it.id
                content.userThumbnailUrl = it.profile_picture_thumbnail
                content.nickname = it.nickname
                contentEvent.setValue(content)
            }, { handleError(it) }))
    }

    fun unlockContent(location: Int, content: Content) {
        // Spends content.points for content.id. The local item is unlocked only in the success
        // callback, so an error leaves it locked.
        disposables.add(pointTransactionRepository.unlockContent(
            content.id,
            content.points
        )
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({
                content.unlock()
                // location is passed back unchanged with the content, so the observer can match
                // the result to the request that made it.
                unlockResult.value = Pair(location, content)
            }, { handleError(it) }, {
                // On complete, mark the cached user info for refresh
                userRepository.markRefreshRequired()
            }))
    }

    fun likeContent(contentId: String) {
        disposables.add(contentRepository.likeContent(contentId)
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({
                likeResults.value = it
                // Besides this ViewModel's own event, the same result is broadcast under the
                // "like_results" key of LiveEventBus, so observers elsewhere receive it too.
                com.jeremyliao.liveeventbus.LiveEventBus.get<LikeResults>("like_results").postDelay(it, 1L)
            }, { handleError(it) }))
    }

    fun loadLikes(contentId: String, startPage: Int, nextPage: Int) {
        disposables.add(contentRepository
            .getWhoLikes(contentId,startPage, nextPage)
            .map {
                // Same rule as the feed: nextPage 0 means isRefresh.
                LoadLikesResult(
                    it.data,
                    nextPage == 0,
                    it.hasMore()
                )
            }
            .subscribeOn(schedulerProvider.computation())
            .observeOn(schedulerProvider.mainThread())
            .subscribe({ likesResult.setValue(it) }, { handleError(it) }))
    }

    /**
     * Each getter casts its SingleLiveEvent to LiveData, so observers get a type without public
     * setters.
     */
    fun getLikesResult() = likesResult as LiveData<LoadLikesResult>

    fun getLikeResults() = likeResults as LiveData<LikeResults>

    fun getContentEvent() = contentEvent as LiveData<Content>

    fun getFeedResult() = feedResult as LiveData<LoadFeedResult>

    fun getUnlockResult() = unlockResult as LiveData<Pair<Int, Content>>

    override fun onCleared() {
        // Cancels every request still running, so no callback writes to this cleared ViewModel's
        // events.
        disposables.dispose()
    }
}
