/*
 * Loads the current user together with the app config for a settings screen and sends single-field
 * user updates. loadUserAndConfig pairs the two streams into userAndConfig; updateUserField later
 * replaces only the User half of that pair with the repository's response, so it relies on
 * loadUserAndConfig having delivered first. All subscriptions share one CompositeDisposable.
 */
package app.user.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.data.config.CachedConfigSource
import app.social.CachingRepository
import app.network.scheduler.SchedulerProvider
import com.miralio.project.girlchat.bean.Config
import com.miralio.project.girlchat.bean.User
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class UserSettingViewModel(
    private val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
    private val systemConfigRepository: CachedConfigSource = DependencyProvider.provideConfigSource(),
    private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()
) : ErrorHandlingViewModel() {
    val disposables = CompositeDisposable()
    private val _payoutEvent = SingleLiveEvent<Unit>()
    val payoutEvent: LiveData<Unit> = _payoutEvent
    private val _userAndConfig = MutableLiveData<Pair<User, Config>>()
    val userAndConfig: LiveData<Pair<User, Config>> = _userAndConfig

    /**
     * zipWith emits only once both the user and the config source have produced an item, pairing
     * them in arrival order; markRefreshRequired runs before the subscription starts.
     */
    fun loadUserAndConfig() {
        userRepository.markRefreshRequired()
        disposables.add(
            userRepository.currentUser
                .zipWith(
                    systemConfigRepository.fetchConfig(),
                    { user: User, config: Config -> user to config }
                )
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { _userAndConfig.setValue(it) },
                    { handleError(it) }
                )
        )
    }

    /**
     * dispose() also makes the container dispose any subscription added after clearing.
     */
    override fun onCleared() {
        disposables.dispose()
    }

    /**
     * Sends the fixed key is_payout_apply with the string value "1" and fires payoutEvent on
     * success.
     */
    fun applyForPayout() {
        val params = mapOf("is_payout_apply" to "1")
        disposables.add(
            userRepository.updateUser(params)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { _payoutEvent.call() },
                    { handleError(it) }
                )
        )
    }

    fun updateUserField(type: String, value: Int) {
        val params = mapOf(type to value)
        disposables.add(
            userRepository.updateUser(params)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    {
                        // If userAndConfig is still null, current?.copy yields null and null is
                        // set; otherwise the Config half is kept and only the user changes, so
                        // (oldUser, cfg) becomes (it, cfg).
                        val current = _userAndConfig.value
                        val updated = current?.copy(first = it)
                        _userAndConfig.setValue(updated)
                    },
                    { handleError(it) }
                )
        )
    }
}
