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
 * Total, monthly, fan and weekly requests all publish to the same rankPages, so whichever arrives
 * last wins and observers cannot tell which type a page came from.
 */
class RankViewModel(
    private val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
    private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()
) : ErrorHandlingViewModel() {

    private val disposables = CompositeDisposable()

    private val mutableRankPages = MutableLiveData<ResultsPage<Rank>>()
    val rankPages: LiveData<ResultsPage<Rank>> get() = mutableRankPages

    private val mutableLoading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = mutableLoading

    private fun onRankTypeZeroSuccess(page: ResultsPage<Rank>) {
        mutableRankPages.value = page
    }

    private fun onRankTypeZeroError(e: Throwable) {
        mutableLoading.value = false
        handleError(e)
    }

    /**
     * Runs only when the stream completes; an Rx error ends the stream without calling this, so
     * the error handlers clear loading themselves.
     */
    private fun onRankTypeZeroComplete() {
        mutableLoading.value = false
    }

    private fun onRankTypeOneSuccess(page: ResultsPage<Rank>) {
        mutableRankPages.value = page
    }

    private fun onRankTypeOneError(e: Throwable) {
        mutableLoading.value = false
        handleError(e)
    }

    private fun onRankTypeOneComplete() {
        mutableLoading.value = false
    }

    private fun onRankTypeTwoSuccess(page: ResultsPage<Rank>) {
        mutableRankPages.value = page
    }

    private fun onRankTypeTwoError(e: Throwable) {
        mutableLoading.value = false
        handleError(e)
    }

    private fun onRankTypeTwoComplete() {
        mutableLoading.value = false
    }

    private fun onRankTypeThreeSuccess(page: ResultsPage<Rank>) {
        mutableRankPages.value = page
    }

    private fun onRankTypeThreeError(e: Throwable) {
        mutableLoading.value = false
        handleError(e)
    }

    private fun onRankTypeThreeComplete() {
        mutableLoading.value = false
    }

    private fun loadRankTypeOne(frequency: String, page: Int, size: Int) {
        // Work runs on the computation scheduler, but results are observed on the main thread
        // because LiveData.value may only be set there.
        disposables.add(
            userRepository
                .getTipperRank(frequency, page, size)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    ::onRankTypeOneSuccess,
                    ::onRankTypeOneError,
                    ::onRankTypeOneComplete
                )
        )
    }

    private fun loadRankTypeThree(frequency: String, page: Int, size: Int) {
        disposables.add(
            userRepository
                .getUnlockRank(frequency, page, size)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    ::onRankTypeThreeSuccess,
                    ::onRankTypeThreeError,
                    ::onRankTypeThreeComplete
                )
        )
    }

    private fun loadRankTypeTwo(frequency: String, page: Int, size: Int) {
        disposables.add(
            userRepository
                .getGiftRank(frequency, page, size)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    ::onRankTypeTwoSuccess,
                    ::onRankTypeTwoError,
                    ::onRankTypeTwoComplete
                )
        )
    }

    private fun loadRankTypeZero(frequency: String, page: Int, size: Int) {
        disposables.add(
            userRepository
                .getSweetRank(frequency, page, size)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    ::onRankTypeZeroSuccess,
                    ::onRankTypeZeroError,
                    ::onRankTypeZeroComplete
                )
        )
    }

    /**
     * rankType picks the repository call: 0 total, 1 monthly, 2 fan, 3 weekly. Any other value
     * starts no request.
     */
    fun loadRanks(rankType: Int, frequency: String, page: Int, size: Int) {
        // loading is raised only when size is 0; calls with any other size leave it as it was.
        if (size == 0) {
            mutableLoading.value = true
        }

        when (rankType) {
            0 -> loadRankTypeZero(frequency, page, size)

            1 -> loadRankTypeOne(frequency, page, size)

            2 -> loadRankTypeTwo(frequency, page, size)

            3 -> loadRankTypeThree(frequency, page, size)
        }
    }

    /**
     * Once disposed, the composite also disposes anything added later, so no callback fires after
     * the ViewModel is cleared.
     */
    override fun onCleared() {
        disposables.dispose()
    }
}
