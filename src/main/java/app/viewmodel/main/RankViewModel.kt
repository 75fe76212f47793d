/*
 * Fetches paged rank lists of four kinds from the user repository and exposes them through
 * rankPages and loading. loadRanks is the only public entry. It raises loading for page 0 and
 * dispatches by rankType to one of four private loaders. Each loader subscribes on the computation
 * scheduler, observes on the main thread, and routes to its own success, error and completion
 * handlers. Success handlers only set rankPages, and error and completion handlers set loading to
 * false.
 */
package app.viewmodel.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.miralio.project.girlchat.bean.Rank
import com.miralio.project.girlchat.bean.ResultsPage
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.network.scheduler.SchedulerProvider
import app.social.CachingRepository
import io.reactivex.disposables.CompositeDisposable

/**
 * Sweet, tipper, gift and unlock requests all publish to the same rankPages, so whichever arrives
 * last wins and observers cannot tell which type a page came from.
 */
class RankViewModel(
    private val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
    private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()
) : ErrorHandlingViewModel() {

    /**
     * Holds every in-flight rank request so that onCleared can stop them all and no handler writes
     * LiveData after the view model is cleared.
     */
    private val disposables = CompositeDisposable()

    private val mutableRankPages = MutableLiveData<ResultsPage<Rank>>()
    val rankPages: LiveData<ResultsPage<Rank>> get() = mutableRankPages

    /**
     * One flag is shared by all four rank types, so with two requests in flight the first one to
     * complete or fail sets it to false while the other is still running.
     */
    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = mutableLoading

    /**
     * Leaves loading untouched, so it stays true until the completion or error handler runs.
     */
    private fun onSweetRanksSuccess(page: ResultsPage<Rank>) {
        mutableRankPages.value = page
    }

    /**
     * loading is cleared before handleError, so a failed page 0 does not leave the loading state
     * raised.
     */
    private fun onSweetRanksError(e: Throwable) {
        mutableLoading.value = false
        handleError(e)
    }

    /**
     * Runs only when the stream completes; an Rx error ends the stream without calling this, so
     * the error handlers clear loading themselves.
     */
    private fun onSweetRanksComplete() {
        mutableLoading.value = false
    }

    private fun onTipperRanksSuccess(page: ResultsPage<Rank>) {
        mutableRankPages.value = page
    }

    private fun onTipperRanksError(e: Throwable) {
        mutableLoading.value = false
        handleError(e)
    }

    private fun onTipperRanksComplete() {
        mutableLoading.value = false
    }

    private fun onGiftRanksSuccess(page: ResultsPage<Rank>) {
        mutableRankPages.value = page
    }

    private fun onGiftRanksError(e: Throwable) {
        mutableLoading.value = false
        handleError(e)
    }

    private fun onGiftRanksComplete() {
        mutableLoading.value = false
    }

    private fun onUnlockRanksSuccess(page: ResultsPage<Rank>) {
        mutableRankPages.value = page
    }

    private fun onUnlockRanksError(e: Throwable) {
        mutableLoading.value = false
        handleError(e)
    }

    private fun onUnlockRanksComplete() {
        mutableLoading.value = false
    }

    /**
     * The handlers set LiveData values directly, which is why delivery must be on the main thread.
     */
    private fun loadTipperRanks(frequency: String, count: Int, page: Int) {
        disposables.add(
            userRepository
                .getTipperRank(frequency, count, page)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    ::onTipperRanksSuccess,
                    ::onTipperRanksError,
                    ::onTipperRanksComplete
                )
        )
    }

    private fun loadUnlockRanks(frequency: String, count: Int, page: Int) {
        disposables.add(
            userRepository
                .getUnlockRank(frequency, count, page)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    ::onUnlockRanksSuccess,
                    ::onUnlockRanksError,
                    ::onUnlockRanksComplete
                )
        )
    }

    private fun loadGiftRanks(frequency: String, count: Int, page: Int) {
        disposables.add(
            userRepository
                .getGiftRank(frequency, count, page)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    ::onGiftRanksSuccess,
                    ::onGiftRanksError,
                    ::onGiftRanksComplete
                )
        )
    }

    private fun loadSweetRanks(frequency: String, count: Int, page: Int) {
        disposables.add(
            userRepository
                .getSweetRank(frequency, count, page)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    ::onSweetRanksSuccess,
                    ::onSweetRanksError,
                    ::onSweetRanksComplete
                )
        )
    }

    /**
     * rankType picks the repository call: 0 sweet, 1 tipper, 2 gift, 3 unlock. Any other value
     * starts no request.
     */
    fun loadRanks(rankType: Int, frequency: String, count: Int, page: Int) {
        // loading is raised only when page is 0; calls with any other page leave it as it was.
        if (page == 0) {
            mutableLoading.value = true
        }

        // Example: loadRanks(2, f, 20, 0) sets loading to true, calls getGiftRank(f, 20, 0), posts
        // each returned page to rankPages and sets loading to false on completion. loadRanks(2, f,
        // 20, 1) makes the same call for page 1 without raising loading, yet completion still sets
        // it to false.
        when (rankType) {
            0 -> loadSweetRanks(frequency, count, page)

            1 -> loadTipperRanks(frequency, count, page)

            2 -> loadGiftRanks(frequency, count, page)

            3 -> loadUnlockRanks(frequency, count, page)
        }
    }

    /**
     * Once disposed, a CompositeDisposable disposes anything added later at once, so loadRanks
     * after clearing starts no lasting request.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
