/*
 * Exposes a chat room screen's data as one-shot LiveData events fed by RxJava chains. Each public
 * action subscribes to a repository Observable on the computation scheduler, delivers results on
 * the main thread, and sends failures to the inherited handleError. The send actions zip the
 * current user with the Message the server returns into a ChatRoom summary. The user and message
 * loads return early once their event holds a value. Every subscription goes into one
 * CompositeDisposable, which onCleared disposes.
 */
package app.media

import androidx.lifecycle.LiveData
import app.core.DependencyProvider
import app.core.ErrorHandlingViewModel
import app.chat.remote.ChatApiDecorator
import app.social.CachingRepository
import app.network.scheduler.SchedulerProvider
import com.miralio.project.girlchat.bean.ChatRoom
import com.miralio.project.girlchat.bean.MediaStoreData
import com.miralio.project.girlchat.bean.Message
import com.miralio.project.girlchat.bean.User
import com.miralio.project.girlchat.errorhandle.ServerException
import com.miralio.project.girlchat.util.SingleLiveEvent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import java.io.File

class ChatRoomViewModel(
        private val chatRepository: ChatApiDecorator = DependencyProvider.provideChatApi(),
        private val userRepository: CachingRepository = DependencyProvider.provideUserProfileRepository(),
        private val schedulerProvider: SchedulerProvider = DependencyProvider.provideSchedulers()
) : ErrorHandlingViewModel(
) {
    /**
     * Collects every subscription started here so that onCleared can stop all of them with one
     * call.
     */
    private val disposables = CompositeDisposable()

    private val userEvent = SingleLiveEvent<User>()
    private val messagesEvent = SingleLiveEvent<List<Message>>()
    private val roomEvent = SingleLiveEvent<ChatRoom>()
    private val massRoomEvent = SingleLiveEvent<ChatRoom>()
    private val messageTextEvent = SingleLiveEvent<String>()
    private val callPointsEvent = SingleLiveEvent<Pair<String, Int>>()
    private val uploadEvent = SingleLiveEvent<UploadServiceData>()

    /**
     * The getters expose the SingleLiveEvent fields as read-only LiveData, so only this class can
     * set their values.
     */
    fun getUserEvent(): LiveData<User> = userEvent

    fun getMessagesEvent(): LiveData<List<Message>> = messagesEvent

    fun getRoomEvent(): LiveData<ChatRoom> = roomEvent

    fun getMassRoomEvent(): LiveData<ChatRoom> = massRoomEvent

    fun getMessageTextEvent(): LiveData<String> = messageTextEvent

    fun getCallPointsEvent(): LiveData<Pair<String, Int>> = callPointsEvent

    fun getUploadEvent(): LiveData<UploadServiceData> = uploadEvent

    /**
     * Enter room via chat repository
     */
    fun enterRoom(roomId: String) {
        // The result is not stored in any event, so each call to enterRoom sends a new request
        // even for the same roomId.
        disposables.add(chatRepository.readMessages(roomId)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        {
                            // The response of joining the room is ignored
                        },
                        { throwable -> handleError(throwable) }
                ))
    }

    fun loadUser(userId: String) {
        // The guard relies on userEvent keeping its last value, and a failed load leaves it null,
        // so a later call retries.
        if (userEvent.value != null) {
            // Already loaded
            return
        }

        disposables.add(userRepository.getUser(userId, true)
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        { user -> userEvent.value = user },
                        { throwable -> handleError(throwable) }
                ))
    }

    fun loadMessages(roomId: String) {
        if (messagesEvent.value != null) {
            return
        }

        // The list is reversed before it reaches the main thread, so [m1, m2, m3] is delivered as
        // [m3, m2, m1].
        disposables.add(chatRepository.getMessages(roomId)
                .map { messages -> messages.reversed() }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        { messages -> messagesEvent.value = messages },
                        { throwable -> handleError(throwable) }
                ))
    }

    /**
     * Returns a new Observable on each call, and each send method subscribes to its own.
     */
    fun getSelfUser() = userRepository.getCurrentUser()

    /**
     * The repository takes its arguments in the order roomId, receiverId, text, price, which
     * differs from this method's order.
     */
    fun textMessage(text: String, price: Int, roomId: String, receiverId: String) =
            chatRepository.sendTextMessage(roomId, receiverId, text, price)

    fun sendText(messageText: String, price: Int, roomId: String, userId: String) {
        // zip waits for one item from each source and builds a ChatRoom titled with the sender's
        // nickname, holding the returned message and the sender's id and thumbnail as its only
        // member. An error from either source fails the whole chain.
        disposables.add(Observable.zip(getSelfUser(), textMessage(messageText, price, roomId, userId),
                BiFunction { user: User, message: Message ->
                    ChatRoom(
                            message.roomId,
                            user.nickname,
                            message,
                            listOf(ChatRoom.Member(user.id, user.profile_picture_thumbnail))
                    )
                })
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        { room -> roomEvent.value = room },
                        { throwable ->
                            handleError(throwable)
                            // Pushes the unsent text back out so the screen can restore it after a
                            // failed send.
                            messageTextEvent.value = messageText
                        },
                        {
                            // Runs only when the zipped chain completes without error, so the
                            // profile is flagged for refresh only after a successful send.
                            userRepository.markRefreshRequired()
                        }
                ))
    }

    /**
     * A mass message has no room or receiver, and its result goes to massRoomEvent rather than
     * roomEvent.
     */
    fun massTextMessage(text: String, price: Int) = chatRepository.sendMassMessage(text, price)

    fun sendMassText(messageText: String, price: Int) {
        disposables.add(Observable.zip(getSelfUser(), massTextMessage(messageText, price),
                BiFunction { user: User, message: Message ->
                    ChatRoom(
                            message.roomId,
                            user.nickname,
                            message,
                            listOf(ChatRoom.Member(user.id, user.profile_picture_thumbnail))
                    )
                })
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        { room -> massRoomEvent.value = room },
                        { throwable ->
                            handleError(throwable)
                            messageTextEvent.value = messageText
                        },
                        {
                            userRepository.markRefreshRequired()
                        }
                ))
    }

    fun giftMessage(text: String, giftId: String, roomId: String, receiverId: String) =
            chatRepository.sendGiftMessage(roomId, receiverId, text, giftId)

    /**
     * Unlike sendText and sendMassText, a failed gift does not emit the message text back through
     * messageTextEvent.
     */
    fun sendGift(messageText: String, giftId: String, roomId: String, userId: String) {
        disposables.add(Observable.zip(getSelfUser(), giftMessage(messageText, giftId, roomId, userId),
                BiFunction { user: User, message: Message ->
                    ChatRoom(
                            message.roomId,
                            user.nickname,
                            message,
                            listOf(ChatRoom.Member(user.id, user.profile_picture_thumbnail))
                    )
                })
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        { room -> roomEvent.value = room },
                        { throwable -> handleError(throwable) },
                        {
                            userRepository.markRefreshRequired()
                        }
                ))
    }

    /**
     * Only "call" and "call_video" are mapped. Any other callType throws inside map, which becomes
     * onError and goes to handleError. For example, "call_video" with call_video_points_per_minute
     * of 30 emits Pair("call_video", 30). There is no early return here, so every call fetches the
     * user again.
     */
    fun loadCallPoints(callType: String, userId: String) {
        disposables.add(userRepository.getUser(userId, true)
                .map { user ->
                    when (callType) {
                        "call" -> return@map user.call_points_per_minute
                        "call_video" -> return@map user.call_video_points_per_minute
                        else -> throw IllegalStateException("Unknown call type: $callType")
                    }
                }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        { pointsPerMin -> callPointsEvent.value = Pair(callType, pointsPerMin) },
                        { throwable -> handleError(throwable) }
                ))
    }

    /**
     * The balance check uses a strict less-than. With minRequired 50, a balance of 40 raises
     * ServerException 1002 through onError, while a balance of 50 passes and emits
     * UploadServiceData with price stored as its points.
     */
    fun prepareMediaUpload(minRequired: Int, media: MediaStoreData, price: Int, messageText: String, thumbnailFile: File) {
        disposables.add(userRepository.getCurrentUser()
                .map { user -> user.points }
                .doOnNext { points ->
                    if (points < minRequired) {
                        // Throwing inside doOnNext turns the emission into onError, so uploadEvent
                        // is not set.
                        throw ServerException(1002, "\u9ede\u6578\u4e0d\u8db3")
                    }
                }
                .subscribeOn(schedulerProvider.computation())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        { points -> uploadEvent.value = UploadServiceData(media, price, messageText, thumbnailFile) },
                        { throwable -> handleError(throwable) }
                ))
    }

    override fun onCleared() {
        // Disposing here stops pending requests, so their callbacks no longer set events after the
        // ViewModel is cleared.
        disposables.dispose()
    }
}
