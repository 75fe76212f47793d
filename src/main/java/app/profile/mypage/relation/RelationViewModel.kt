/*
 * Serves paged user lists for the blocked, fans and follows screens, choosing the request from the
 * string resource id the caller passes. Every stream is subscribed on the computation scheduler,
 * observed on the main thread and kept in a CompositeDisposable that onCleared disposes. Pages
 * from all three lists arrive through one shared one-shot LiveData, and the loading flag is raised
 * only when a list starts from offset 0.
 */
package app.profile.mypage.relation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.relation.RelationApiDelegate
import app.network.scheduler.SchedulerProvider
import com.miralio.project.girlchat.bean.ResultsPage
import com.miralio.project.girlchat.bean.User
import com.miralio.project.girlchat.util.SingleLiveEvent
import com.lovesun.whistalk.R
import io.reactivex.disposables.CompositeDisposable

/**
 * ViewModel for the blocks, fans and follows lists
 */
class RelationViewModel(private val relationRepository: RelationApiDelegate = DependencyProvider.provideRelationApi(),
    private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()) : ErrorHandlingViewModel() {
  /**
   * One-shot, so each emitted page is delivered once; all three list loaders write to this same
   * event.
   */
  private val relationResults: SingleLiveEvent<ResultsPage<User>?> = SingleLiveEvent()
  private val loading: MutableLiveData<Boolean> = MutableLiveData()
  private val disposables: CompositeDisposable

  init {
    disposables = CompositeDisposable()
  }

  fun getLoading(): LiveData<Boolean> {
    return loading
  }

  fun getRelationResults(): LiveData<ResultsPage<User>?> {
    return relationResults
  }

  override fun onCleared() {
    disposables.dispose()
  }

  fun loadPage(labelRes: Int, page: Int, offset: Int) {
    // Offset 0 marks a fresh list, so only that case shows the loading indicator. A call such as
    // loadPage(label, 2, 40) appends without turning it on, though the finish handler still sets
    // it to false.
    if (offset == 0) loading.setValue(true)
    // A labelRes that matches none of the three branches starts no request.
    when (labelRes) {
      R.string.mypage_blocks ->loadBlocks(page, offset)
      R.string.mypage_fans -> loadFans(page, offset)
      R.string.mypage_follows -> loadFollows(page, offset)
    }
  }

  /**
   * loading goes back to false when the stream completes or fails, not when each page arrives.
   */
  fun loadBlocks(page: Int, offset: Int) {
    disposables.add(relationRepository.getBlockedUsers(page, offset)
        .subscribeOn(schedulerProvider.computation())
        .observeOn(schedulerProvider.mainThread())
        .subscribe({onBlocksPage(it)}, {onBlocksError(it)}, { onBlocksFinished() }))
  }

  private fun onBlocksPage(it: ResultsPage<User>) {
    relationResults.setValue(it)
  }

  /**
   * Loading is also reset on failure, because RxJava never calls the completion callback after an
   * error; the fans and follows handlers do the same.
   */
  private fun onBlocksError(it: Throwable) {
    loading.setValue(false)
    handleError(it)
  }

  private fun onBlocksFinished() {
    loading.setValue(false)
  }

  fun loadFans(page: Int, offset: Int) {
    disposables.add(relationRepository.getFans(page, offset)
        .subscribeOn(schedulerProvider.computation())
        .observeOn(schedulerProvider.mainThread())
        .subscribe({onFansPage(it)}, {onFansError(it)}, { onFansFinished() }))
  }

  private fun onFansPage(it: ResultsPage<User>) {
    relationResults.setValue(it)
  }

  private fun onFansError(it: Throwable) {
    loading.setValue(false)
    handleError(it)
  }

  private fun onFansFinished() {
    loading.setValue(false)
  }

  fun loadFollows(page: Int, offset: Int) {
    disposables.add(relationRepository.getLikings(page, offset)
        .subscribeOn(schedulerProvider.computation())
        .observeOn(schedulerProvider.mainThread())
        .subscribe({onFollowsPage(it)}, {onFollowsError(it)}, { onFollowsFinished() }))
  }

  private fun onFollowsPage(it : ResultsPage<User>) {
    relationResults.setValue(it)
  }

  private fun onFollowsError(it: Throwable) {
    loading.setValue(false)
    handleError(it)
  }

  private fun onFollowsFinished() {
    loading.setValue(false)
  }
}
