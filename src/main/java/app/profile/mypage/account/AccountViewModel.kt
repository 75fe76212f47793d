/*
 * Backs the account screen by loading the current user once at construction and by running logout,
 * privacy and deactivation requests through the injected repositories. Every request is subscribed
 * on the computation scheduler, observed on the main thread and added to one CompositeDisposable,
 * which onCleared disposes. Results reach the UI through the user LiveData and one-shot events,
 * and errors go to the inherited handleError. Logout and deactivation end with the same cleanup:
 * the cached user is cleared and saved search suggestions are erased before the event fires.
 */
package app.profile.mypage.account

import android.content.SearchRecentSuggestionsProvider
import android.provider.SearchRecentSuggestions
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.auth.remote.AuthRepository
import app.social.CachingRepository
import app.network.scheduler.SchedulerProvider
import com.miralio.project.girlchat.App
import com.miralio.project.girlchat.bean.BaseResponse
import com.miralio.project.girlchat.bean.User
import com.miralio.project.girlchat.util.SingleLiveEvent
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/**
 * ViewModel for the Account view
 */
class AccountViewModel(userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
                       private val accountRepository: AuthRepository = DependencyProvider.provideAuthRepository(App.getInstance()),
                       schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()) : ErrorHandlingViewModel() {

  /**
   * Holds every subscription started here, so the single dispose call in onCleared cancels any
   * request still running.
   */
  private val disposables: CompositeDisposable = CompositeDisposable()
  private val userRepository: CachingRepository
  private val schedulerProvider: SchedulerProvider
  /**
   * Written only by loadUser's success path, on the main thread.
   */
  private val user: MutableLiveData<User> = MutableLiveData()
  /**
   * One-shot events, so a logout, a failed logout, a privacy change or a deactivation is delivered
   * once per call rather than held as lasting state.
   */
  private val logoutEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
  private val logoutErrorEvent: SingleLiveEvent<Unit> = SingleLiveEvent()
  private val privacyEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
  private val deactivateEvent: SingleLiveEvent<Unit> = SingleLiveEvent()

  init {
    this.userRepository = userRepository
    this.schedulerProvider = schedulerProvider
    // Runs after both fields above are assigned, because loadUser reads userRepository and
    // schedulerProvider.
    loadUser()
  }

  fun getDeactivateEvent(): LiveData<Unit> {
    return deactivateEvent
  }

  fun getLogoutErrorEvent(): LiveData<Unit> {
    return logoutErrorEvent
  }

  fun getLogoutEvent(): LiveData<Unit> {
    return logoutEvent
  }

  fun getPrivacyEvent(): LiveData<Boolean> {
    return privacyEvent
  }

  fun getUser(): LiveData<User> {
    return user
  }

  override fun onCleared() {
    disposables.dispose()
  }

  fun loadUser() {
    disposables.add(userRepository.currentUser
        .subscribeOn(schedulerProvider.computation())
        .observeOn(schedulerProvider.mainThread())
        .subscribe({onUserLoaded(it)}, {onUserLoadError(it)}))
  }

  private fun onUserLoaded(user: User) {
    this.user.setValue(user)
  }

  private fun onUserLoadError(throwable: Throwable) {
    handleError(throwable)
  }

  fun logout() {
    // Only a response that passes isSuccessResult reaches onLogoutSuccess. Any other response is
    // dropped, so neither logout event fires. An error, including one thrown while the filter
    // reads the result field, goes to onLogoutError.
    disposables.add(accountRepository.logout()
        .filter {isSuccessResult(it) }
        .subscribeOn(schedulerProvider.computation())
        .observeOn(schedulerProvider.mainThread())
        .subscribe({onLogoutSuccess(it)}, {onLogoutError(it)}))
  }

  // Only responses whose "result" code is "0000" count as a successful logout
  private fun isSuccessResult(it: JsonObject): Boolean {
    return "0000" == it.get("result").asString;
  }

  private fun onLogoutSuccess(body: JsonObject) {
    // Clears cached profile data and the recent-search history, then fires logoutEvent;
    // onDeactivateSuccess repeats the same two cleanup steps before its own event.
    userRepository.clearCache()
    SearchRecentSuggestions(App.getInstance().applicationContext,
        "com.lovesun.whistalk.search.suggestion.SimpleSearchSuggestionsProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
        .clearHistory()
    logoutEvent.call()
  }

  private fun onLogoutError(it: Throwable) {
    handleError(it)
    // Unlike the other error paths, a failed logout also raises a dedicated event, so the screen
    // can react beyond the generic error handling.
    logoutErrorEvent.call()
  }

  fun updatePrivacy(newValue: Boolean) {
    // The flag is sent as a number, so true becomes 1 and false becomes 0.
    val updatePrefs = mapOf("is_private" to if (newValue) 1 else 0)
    // The User returned by the update is reduced to its isPrivate value, so privacyEvent reports
    // the state the repository returned rather than newValue itself.
    disposables.add(userRepository.updateUser(updatePrefs)
        .map { extractPrivacy(it) }
        .subscribeOn(schedulerProvider.computation())
        .observeOn(schedulerProvider.mainThread())
        .subscribe({ onPrivacyUpdated(it) }, { onPrivacyError(it) }))
  }

  private fun extractPrivacy(it: User): Boolean {
    return it.isPrivate()
  }

  private fun onPrivacyUpdated(it: Boolean?) {
    privacyEvent.setValue(it)
  }

  private fun onPrivacyError(it: Throwable) {
    handleError(it)
  }

  fun deactivateAccount(reason: String) {
    // The reason is sent as a JSON body, for example {"reason":"too busy"}.
    val body = JsonObject()
    body.addProperty("reason", reason)

    disposables.add(accountRepository.deactivateAccount(body)
        .subscribeOn(schedulerProvider.computation())
        .observeOn(schedulerProvider.mainThread())
        .subscribe({onDeactivateSuccess(it)}, {onDeactivateError(it)}))
  }

  private fun onDeactivateSuccess(it: BaseResponse) {
    userRepository.clearCache()
    SearchRecentSuggestions(App.getInstance().applicationContext,
        "com.lovesun.whistalk.search.suggestion.SimpleSearchSuggestionsProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
        .clearHistory()
    deactivateEvent.call()
  }

  private fun onDeactivateError(it: Throwable) {
    // Unlike logout, a failed deactivation fires no dedicated event; it gets only the generic
    // error handling.
    handleError(it)
  }
}
