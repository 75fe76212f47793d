/*
 * Backs a chat room list screen: each public method starts one RxJava chain from a repository
 * supplied by DependencyProvider, runs it on the computation scheduler and delivers the result on
 * the main thread into a LiveData field the UI observes. All subscriptions share one
 * CompositeDisposable, which onCleared empties so pending work stops with the ViewModel. Failures
 * in every chain go to the inherited handleError.
 */
package app.chatroom.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import com.miralio.project.girlchat.bean.ChatRoom
import com.miralio.project.girlchat.bean.ResultsPage
import com.miralio.project.girlchat.bean.User
import com.miralio.project.girlchat.domain.Resource
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.disposables.CompositeDisposable

class ChatRoomViewModel : ErrorHandlingViewModel() {

    private val userRepository = DependencyProvider.provideUserProfileRepository()
    private val chatRepository = DependencyProvider.provideChatApi()
    private val schedulerProvider = DependencyProvider.provideSchedulers()
    private val disposables = CompositeDisposable()

    val chatRoomPages = SingleLiveEvent<Resource<ResultsPage<ChatRoom>>>()
    val chatRoomEvent = SingleLiveEvent<ChatRoom>()
    val messageRate = MutableLiveData<Int>()

    private val _user = SingleLiveEvent<User>()
    val user: LiveData<User> = _user

    /**
     * Requests the given page with 30 and the page index, emitting a loading Resource first and
     * then the result wrapped as success; for page 2 the filter drops the loading item because
     * page is not 0, so observers see only the success value.
     */
    fun loadChatRoomPage(page: Int) {
        disposables.add(
            chatRepository.getChatRooms(30, page)
                .map { Resource.success(it) }
                .startWith(Resource.loading(null))
                // The loading state is only shown for the first page
                .filter { !it.isLoading || page == 0 }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { chatRoomPages.setValue(it) },
                    { handleError(it) }
                )
        )
    }

    /**
     * The user's messageRate is delivered with postValue, while the other chains use setValue
     * after observeOn(mainThread).
     */
    fun loadMessageRate() {
        disposables.add(
            userRepository.currentUser
                .map { user -> user.messageRate }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { messageRate.postValue(it) },
                    { handleError(it) }
                )
        )
    }

    /**
     * After the repository call for chatRoom.id succeeds, the chatRoom passed in is emitted on
     * chatRoomEvent, not anything built from the response.
     */
    fun joinChatRoom(chatRoom: ChatRoom) {
        disposables.add(
            chatRepository.deleteChatRoom(chatRoom.id)
                .map { Resource.success(chatRoom) }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { chatRoomEvent.setValue(chatRoom) },
                    { handleError(it) }
                )
        )
    }

    /**
     * clear() disposes every held subscription but leaves the container able to accept new ones.
     */
    override fun onCleared() {
        disposables.clear()
    }

    /**
     * markRefreshRequired is called before subscribing to currentUser, so the flag is already set
     * when the read starts.
     */
    fun refreshUser() {
        userRepository.markRefreshRequired()
        disposables.add(
            userRepository.currentUser
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                    { _user.setValue(it) },
                    { handleError(it) }
                )
        )
    }
}
