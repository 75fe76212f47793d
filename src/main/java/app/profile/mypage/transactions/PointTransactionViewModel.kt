/*
 * Loads point transaction records of a given type, page by page, and delivers each page through a
 * one-shot LiveData alongside a loading flag. Requests run on the computation scheduler, results
 * are observed on the main thread, and onCleared disposes all subscriptions.
 */
package app.profile.mypage.transactions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.points.PointsApiDelegate
import app.network.scheduler.SchedulerProvider
import com.miralio.project.girlchat.bean.ResultsPage
import com.miralio.project.girlchat.bean.transaction.Record
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

/**
 * ViewModel for point transaction records
 */
class PointTransactionViewModel(
    private val pointTransactionRepository: PointsApiDelegate = DependencyProvider.providePointsApi(),
    private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()) : ErrorHandlingViewModel() {
  private val transactionPages: SingleLiveEvent<ResultsPage<Record>> = SingleLiveEvent()
  private val loading: MutableLiveData<Boolean> = MutableLiveData()
  private val disposables = CompositeDisposable()

  fun getTransactionPages(): LiveData<ResultsPage<Record>> {
    return transactionPages
  }

  fun getLoading(): LiveData<Boolean> {
    return loading
  }

  fun loadTransactions(type: String, page: Int, offset: Int) {
    // Only a first page (offset 0) turns the loading indicator on, so later pages load without
    // showing it.
    if (offset == 0) {
      loading.value = true
    }
    disposables.add(pointTransactionRepository
        .getTransactionRecords(type, page, offset)
        .subscribeOn(schedulerProvider.computation())
        .observeOn(schedulerProvider.mainThread())
        .subscribe(
            { onTransactionsPage(it) },
            { onTransactionsError(it) },
            { onTransactionsFinished() }
        )
    )
  }

  private fun onTransactionsPage(it: ResultsPage<Record>) {
    transactionPages.value = it
  }

  private fun onTransactionsError(it: Throwable) {
    // The completion callback never follows an error, so loading must be reset here as well.
    loading.value = false
    handleError(it)
  }

  private fun onTransactionsFinished() {
    loading.value = false
  }

  override fun onCleared() {
    disposables.dispose()
  }
}
