/*
 * Runs one chat conversation, or a mass-send mode when the room id is empty, taking the room id,
 * title and member from its arguments. ChatRoomViewModel supplies the other user, the history and
 * the sent-room events. Each own send is appended and rebroadcast with the local sync action, and
 * setMessage also pushes it through PubNubManager; the receiver appends synced messages from the
 * current channel. Photos, videos, audio and gifts are picked in a bottom picker container, and
 * uploads report progress back through RequestObserverDelegate. Text, media and audio sends first
 * compare the user's cached message rate with currentMessageRate and ask for confirmation when
 * they differ.
 */
package com.miralio.project.girlchat.chatroom

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.ArrayMap
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.miralio.project.girlchat.App
import com.miralio.project.girlchat.bean.ChatRoom
import com.miralio.project.girlchat.bean.Content
import com.miralio.project.girlchat.bean.Gift
import com.miralio.project.girlchat.bean.Guard
import com.miralio.project.girlchat.bean.MediaStoreData
import com.miralio.project.girlchat.bean.Message
import com.miralio.project.girlchat.bean.Relation
import com.miralio.project.girlchat.bean.User
import com.miralio.project.girlchat.call.Call
import com.miralio.project.girlchat.chatroom.messagegallery.MessageGalleryActivity
import com.miralio.project.girlchat.domain.Resource
import com.miralio.project.girlchat.editprofile.upload.UploadHelper
import com.miralio.project.girlchat.errorhandle.ServerException
import com.miralio.project.girlchat.gift.GiftFragment
import com.miralio.project.girlchat.guard.GuardFragment
import com.miralio.project.girlchat.imagepicker.AlbumBottomFragment
import com.miralio.project.girlchat.profile.ProfileActivity
import com.miralio.project.girlchat.profile.ProfileFragment
import com.miralio.project.girlchat.pubnub.PubNubManager
import com.miralio.project.girlchat.quickbilling.QuickBillingFragment
import com.miralio.project.girlchat.shortvideo.ShortVideoActivity
import com.miralio.project.girlchat.streaming.StreamingActivity
import com.miralio.project.girlchat.util.AudioPlayer
import com.miralio.project.girlchat.util.LogUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lovesun.whistalk.R
import com.orhanobut.logger.Logger
import app.core.DependencyProvider
import app.core.ViewModelFactory
import app.core.GlideProvider
import app.call.CallLauncher
import app.media.MediaStoreViewModel
import app.media.ChatRoomViewModel
import app.media.PointsSelectorDialogFragment
import app.media.UploadServiceData
import app.media.MediaUploadViewModel
import app.util.ActivityHelper
import app.util.AppInfo
import app.util.FragmentUtils
import app.util.MediaFileUtils
import app.util.PrefsUtil
import app.util.dialog.PermissionDialogs
import app.ui.binding.ChatRoomFragmentBinding
import app.gift.GiftViewModel
import app.guard.GuardViewModel
import app.imagepicker.PreviewDialogFragment
import app.upload.listener.UploadResultListener
import app.relation2.RelationViewModel
import app.bluetooth.permission.BluetoothPermissionFragment
import app.common.base.core.ui.RecyclerItemClickListener
import app.client.shared.core.widget.decoration.MessageItemDecoration
import app.client.shared.core.widget.decoration.SpaceItemDecoration
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import net.gotev.uploadservice.data.UploadFile
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import org.parceler.Parcels

/**
 * Serves as the listener for points selection and preview apply from the picker dialogs, for
 * child-view clicks from the chat adapter, and for upload progress and results. Most state sits in
 * nullable fields that are set in onCreate and onViewCreated and read with !!, so code that
 * touches member, adapter or the view models expects a created view and a non-null member.
 */
open class ChatRoomFragment : BluetoothPermissionFragment(), PointsSelectorDialogFragment.PointsSelectedListener,
    PreviewDialogFragment.OnApplyListener, BaseQuickAdapter.OnItemChildClickListener, RequestObserverDelegate {
    /**
     * Assigned in onCreateView. The gesture listener, the click handlers and the observers all
     * read it, so they only work while a view exists.
     */
    private lateinit var binding: ChatRoomFragmentBinding
    /**
     * Comes from ButterKnife.bind in onCreateView and is released in onDestroyView.
     */
    private var unbinder: Unbinder? = null
    /**
     * Scoped to this fragment in onViewCreated. The relation, media-upload, guard and gift view
     * models are scoped to the activity instead, so their state outlives this view.
     */
    private var chatRoomViewModel: ChatRoomViewModel? = null
    private var relationViewModel: RelationViewModel? = null
    private var audioRecordViewModel: MediaUploadViewModel? = null
    private var guardViewModel: GuardViewModel? = null
    /**
     * A null or empty value puts the screen in mass-send mode through hideKeyboard. sendText and
     * sendGift dereference it with !!, so one-to-one sends need it set.
     */
    private var roomId: String? = null
    private var roomTitle: String? = null
    /**
     * Read from the arguments. Its userId is the PubNub channel, the relation and report target,
     * the recipient of every send, and the guard owner when myGender is not 0. initRecyclerView
     * reads its thumbnail, so it must not be null.
     */
    private var member: ChatRoom.Member? = null
    private var myUserId: String? = null
    /**
     * Read from the "gender_int" preference with a default of -1, and left at 0 when the fragment
     * has no arguments. Value 0 opens the points selector and uploads directly. Value 1 sends
     * media at zero points through prepareMediaUpload and shows the priced input hint. Any other
     * value makes onImageApply send nothing.
     */
    private var myGender = 0
    /**
     * The other user's profile from getUserEvent. It stays null until loaded, and many handlers
     * return early while it is null.
     */
    private var user: User? = null
    private var albumBottomFragment: AlbumBottomFragment? = null
    private var giftPickerFragment: GiftFragment? = null
    private var audioRecordFragment: AudioRecordFragment? = null
    private var adapter: ChatRoomAdapter? = null
    /**
     * Set to true by hideKeyboard when there is no room id. After that, closing the keyboard no
     * longer brings back groupStartAction.
     */
    var isMassSend = false
    /**
     * One player is shared by all audio message rows. It is paused in onPause and released in
     * onDestroyView.
     */
    var audioPlayer = AudioPlayer()
    /**
     * Becomes true once either the history or the empty state has been shown.
     */
    private var isLoadHistoryMessage = false
    /**
     * Set from the user profile in setUserInfo and overwritten by checkRateBeforeCalling. makeCall
     * reads it only when the target's gender is "female".
     */
    private var callRates: Int = 0
    private var videoCallRates: Int = 0
    /**
     * Built in onCreate and fed every touch on rvChat. A confirmed single tap on the list closes
     * the bottom picker and the keyboard. It is null if the fragment had no context in onCreate.
     */
    private var detector: GestureDetectorCompat? = null
    /**
     * Holds the 3-second timer that hides the record-audio warning. It is disposed when a newer
     * warning arrives and in onDestroyView.
     */
    private var recordAudioWarningDisposable: Disposable? = null

    /* ktlint-disable indent */
    private val broadcastReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            // Handles only the sync-message action. The extra is a Parceler-wrapped ChatRoom, and
            // a room without a message is ignored. setMessage and setMessageMass send this same
            // action after each own send.
            override fun onReceive(
                context: Context,
                intent: Intent
            ) {
                if ("com.miralio.project.girlchat.syncMessage" == intent.action) {
                    val chatRoom: ChatRoom? =
                        Parcels.unwrap<ChatRoom>(intent.getParcelableExtra<Parcelable>("chat_room"))
                    LogUtil.d("broadcastReceiver chatRoom: $chatRoom")
                    if (chatRoom != null && chatRoom.message != null) {
                        onMessageReceived(chatRoom.message)
                    }
                }
            }

            // Appends a message only when PubNubManager reports its sender as the current channel,
            // which onViewCreated sets to member.userId. It then scrolls only if the list is near
            // the bottom, applies the mass-send check in hideKeyboard, and calls enterRoom again,
            // which needs roomId to be non-null.
            fun onMessageReceived(message: Message) {
                LogUtil.d("onReceiveMessage: $message")
                if (PubNubManager.isCurrentChannel(message.fromId)) {
                    adapter!!.addData(message)
                    scrollToBottom()
                    hideKeyboard()
                    chatRoomViewModel!!.enterRoom(roomId!!)
                }
            }
        }
    /* ktlint-enable indent */

    private var isKeyboardShow = false

    // 上傳中訊息 id 對應的列表位置
    open var messagePosition: MutableMap<String, Int> = ArrayMap()

    /**
     * Set when a picker is requested while the keyboard is open. The keyboard-close listener
     * resets it and shows the picker, so the picker and the keyboard are never on screen together.
     */
    private var pendingShowBottomPicker = false

    /**
     * The rate shown in the input hint and sent with each message. It is updated from the profile,
     * from each sent room message in setMessage and setMessageMass, and from upload success.
     * Before each send it is compared with user.messageRate.
     */
    private var currentMessageRate = 0
    /**
     * Keeps the target uri between openCamera and the camera result, because the result intent is
     * not read; the preview uses this uri.
     */
    private var photoUri: Uri? = null

    /**
     * Only reads arguments and preferences and registers the back callback. Views and view models
     * are set up in onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, member and roomId stay null, myGender stays 0 and myUserId stays
        // null.
        arguments?.let {
            member = it.getSerializable(EXTRA_MEMBER) as ChatRoom.Member?
            roomId = it.getString(EXTRA_ROOM_ID)
            roomTitle = it.getString(EXTRA_ROOM_TITLE)
            // PrefsUtil.get returns a value that is cast here; the stored type must match Int or
            // the cast throws.
            myGender = PrefsUtil.get(requireContext(), "gender_int", -1) as Int
            myUserId = PrefsUtil.get(requireContext(), "user_id", "") as String
        }
        // onSingleTapConfirmed fires only once the detector has ruled out a double tap, so a
        // double tap on the list does not close the picker.
        detector =
            context?.let {
                GestureDetectorCompat(
                    it,
                    object : GestureDetector.SimpleOnGestureListener() {
                        override fun onSingleTapConfirmed(ev: MotionEvent): Boolean {
                            hideBottomPicker()
                            AppInfo.hideSoftKeyboard(binding.editInputText)
                            return true
                        }
                    }
                )
            }
        // Registered with the fragment as lifecycle owner and enabled from the start. The callback
        // is therefore active only while the fragment is started, and it sends back presses to the
        // local onBackPressed instead of the activity default.
        requireActivity().onBackPressedDispatcher.addCallback(
            this@ChatRoomFragment,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPressed()
                }
            }
        )
    }

    /**
     * The init calls run before any observer is attached. initRecyclerView creates the adapter
     * that later events write into, and initAudio assigns relationViewModel, which setUserInfo
     * uses.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        initRemoteConfig()
        initEditView()
        initRecyclerView()
        initMenu()
        initKeyboardListener()
        initAudio()
        // This view model is scoped to the activity. Its busy flag drives pickerToolbar, and its
        // media events go through onImageApply just like picker selections.
        val mediaStoreViewModel: MediaStoreViewModel =
            ViewModelProvider(requireActivity()).get(MediaStoreViewModel::class.java)
        mediaStoreViewModel.getBusy().observe(
            viewLifecycleOwner
        ) { busy: Boolean ->
            binding.pickerToolbar.visibility = if (busy) View.VISIBLE else View.GONE
        }
        mediaStoreViewModel.getMediaEvent().observe(
            viewLifecycleOwner
        ) { data: MediaStoreData ->
            onImageApply(data)
        }
        // Sets the channel so the broadcast receiver's isCurrentChannel check matches messages
        // from this member. onDestroyView clears it.
        if (member != null) {
            PubNubManager.setCurrentChannel(member!!.userId)
        }
        // Registered here and unregistered in onDestroyView, so synced messages are received only
        // while the view exists.
        LocalBroadcastManager.getInstance(context!!)
            .registerReceiver(broadcastReceiver, IntentFilter("com.miralio.project.girlchat.syncMessage"))

        // Chooses whose guard to load. With myGender 0 it is the local user's id; otherwise it is
        // the member's id, which needs a non-null member. showGuard uses the same rule.
        val userId: String? =
            if (myGender == 0) {
                myUserId
            } else {
                member!!.userId
            }

        val factory: ViewModelFactory = ViewModelFactory.getInstance()

        guardViewModel =
            ViewModelProvider(requireActivity(), factory).get(GuardViewModel::class.java)
        guardViewModel!!.setUserId(userId)
        chatRoomViewModel =
            ViewModelProvider(this).get(ChatRoomViewModel::class.java)

        chatRoomViewModel!!.getUserEvent().observe(
            viewLifecycleOwner
        ) { data: User ->
            setUserInfo(data)
        }
        chatRoomViewModel!!.getMessagesEvent().observe(
            viewLifecycleOwner
        ) { data: List<Message> ->
            handleHistoryMessages(data)
        }

        chatRoomViewModel!!.getRoomEvent().observe(
            viewLifecycleOwner
        ) { data: ChatRoom ->
            setMessage(data)
        }

        chatRoomViewModel!!.getMassRoomEvent().observe(
            viewLifecycleOwner
        ) { data: ChatRoom ->
            setMessageMass(data)
        }
        chatRoomViewModel!!.getMessageTextEvent().observe(
            viewLifecycleOwner
        ) { text: String ->
            resumeText(text)
        }
        chatRoomViewModel!!.getUploadEvent().observe(
            viewLifecycleOwner
        ) { e: UploadServiceData ->
            startUploadService(e.media, e.points, e.messageText, e.thumbnailFile)
        }
        // The pair holds a rate type and a number. For example, ("call", 30) stores 30 in
        // callRates and asks for the microphone permission.
        chatRoomViewModel!!.getCallPointsEvent().observe(
            viewLifecycleOwner
        ) { data: Pair<String, Number> ->
            checkRateBeforeCalling(data.first, data.second.toInt())
        }
        // This event opens the quick-billing sheet.
        chatRoomViewModel!!.forceLogoutEvent.observe(viewLifecycleOwner) {
            showQuickBilling()
        }
        chatRoomViewModel!!.errorMessage.observe(viewLifecycleOwner) { message ->
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        }

        // 進入聊天室後清除未讀紅點
        val clearUnreadBadge = Intent("clear_unread_badge")
        // Tells other screens which room's unread badge to clear. A null roomId is sent as a null
        // extra.
        clearUnreadBadge.putExtra("room_id", roomId)
        LocalBroadcastManager.getInstance(requireContext())
            .sendBroadcast(clearUnreadBadge)

        // Runs after ButterKnife.bind in onCreateView. A View keeps only one click listener, so on
        // views that also carry @OnClick these listeners are the ones left in place.
        setOnClick()
    }

    override fun onResume() {
        super.onResume()
        // User info is reloaded on every resume, but only when the member has a user id. Messages
        // are reloaded and the room re-entered on every resume that has a room id.
        if (member != null && !TextUtils.isEmpty(member!!.userId)) {
            chatRoomViewModel!!.loadUser(member!!.userId)
        }
        roomId?.let {
            chatRoomViewModel!!.loadMessages(it)
            chatRoomViewModel!!.enterRoom(it)
        }
    }

    /**
     * Pauses playback when the screen leaves the foreground; the player itself is kept until
     * onDestroyView.
     */
    override fun onPause() {
        super.onPause()
        if (audioPlayer.isPlaying) {
            audioPlayer.pause()
        }
    }

    /**
     * Disposes the warning timer so it cannot write to a view that is gone. Then it detaches the
     * gesture listener, unbinds ButterKnife and stops the broadcast receiver. Clearing the channel
     * stops synced messages matching this room. Cached upload positions and progress are dropped
     * because the next view builds a new adapter, and the audio player is released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        recordAudioWarningDisposable?.dispose()
        binding.rvChat
            .setOnTouchListener(null)
        unbinder!!.unbind()
        LocalBroadcastManager.getInstance(context!!)
            .unregisterReceiver(broadcastReceiver)
        PubNubManager.clearCurrentChannel()
        messagePosition.clear()
        adapter!!.clearProgressData()
        audioPlayer.release()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ChatRoomFragmentBinding.inflate(inflater, container, false)
        unbinder = ButterKnife.bind(this, binding.rootView)
        return binding.rootView
    }

    /**
     * A back press is handled in this order: an open bottom picker is closed, then unsent text in
     * the input opens the exit dialog, and otherwise the whole activity finishes.
     */
    private fun onBackPressed() {
        if (isBottomPickerShow()) {
            hideBottomPicker()
            return
        }
        val text = binding.editInputText.text.toString()
        if (!TextUtils.isEmpty(text)) {
            showExitCheckDialog()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * Fetches with a 3600-second cache window, activates the values, then parses "quick_message"
     * as a JSON string array. For example, ["Hi","Thanks"] gives two quick-message chips. A null
     * parse result leaves the quick-message row without an adapter.
     */
    private fun initRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.fetch(3600)
            .addOnCompleteListener(requireActivity()) { task: Task<Void> ->
                if (task.isSuccessful) {
                    remoteConfig.activate().addOnCompleteListener(requireActivity()) {
                    val json: String = remoteConfig.getString("quick_message")
                    val type: Type =
                        com.google.gson.reflect.TypeToken.getParameterized(
                            List::class.java, String::class.java
                        ).type
                    val quickMessages: List<String>? =
                        Gson().fromJson(json, type)
                    quickMessages?.let { initQuickMessagesRecyclerView(it) }
                    }
                }
            }
    }

    /**
     * A tapped chip is appended to the current input with no separator, and the cursor moves to
     * the end. For example, "Hello" followed by a tap on "How are you?" gives "HelloHow are you?".
     */
    private fun initQuickMessagesRecyclerView(quickMessages: List<String>) {
        val adapter =
            ChatRoomQuickMessageAdapter(context, quickMessages)
        binding.rvQuickMessage.setHasFixedSize(true)
        binding.rvQuickMessage.adapter = adapter
        binding.rvQuickMessage.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvQuickMessage.addOnItemTouchListener(
            RecyclerItemClickListener(
                context
            ) { _: View?, i: Int ->
                val text = binding.editInputText.text.toString()
                val build = StringBuilder().append(text).append(quickMessages[i])
                binding.editInputText.setText(build)
                binding.editInputText.setSelection(binding.editInputText.text.length)
            }
        )
        binding.rvQuickMessage.addItemDecoration(
            SpaceItemDecoration(
                context, 8, 0
            )
        )
    }

    /**
     * Besides the audio upload view model, this also wires the relation and gift view models, all
     * scoped to the activity.
     */
    private fun initAudio() {
        audioRecordViewModel = ViewModelProvider(requireActivity()).get(MediaUploadViewModel::class.java)
        relationViewModel = ViewModelProvider(requireActivity()).get(RelationViewModel::class.java)
        audioRecordViewModel?.let { vm ->
            vm.errorMessage.observe(viewLifecycleOwner) { message ->
                Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            }
            // A finished recording goes to onSendAudio, which runs the rate check before
            // uploading.
            vm.getFileEvent().observe(viewLifecycleOwner) { audio: File ->
                onSendAudio(audio)
            }
            // The completion event opens the quick-billing sheet.
            vm.getCompleteEvent().observe(viewLifecycleOwner) {
                showQuickBilling()
            }
            // Each warning stays visible for 3 seconds. Disposing the previous timer first
            // restarts the window, so an older timer cannot hide a newer warning early.
            vm.getMessageEvent().observe(viewLifecycleOwner) { message: String? ->
                Logger.d(message)
                recordAudioWarningDisposable?.dispose()
                binding.tvRecordAudioWarning.text = message
                binding.tvRecordAudioWarning.visibility = View.VISIBLE
                recordAudioWarningDisposable = Completable.timer(3L, TimeUnit.SECONDS)
                    .observeOn(DependencyProvider.provideSchedulers().mainThread())
                    .subscribe {
                        binding.tvRecordAudioWarning.visibility = View.GONE
                    }
            }
        }

        // Requests the relation with the member. The result is observed in setUserInfo, which also
        // sets up the menu it updates.
        member?.let {
            relationViewModel?.getRelation(it.userId)
        }

        relationViewModel?.reportResult?.observe(viewLifecycleOwner) { resource: Resource<*> ->
            if (resource.isSuccess) {
                Toast.makeText(context, "成功檢舉", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        // A gift chosen in the gift picker arrives here through the shared view model and is sent
        // at once, with no rate check.
        val giftViewModel = ViewModelProvider(requireActivity()).get(GiftViewModel::class.java)
        giftViewModel.selectedGift.observe(viewLifecycleOwner) { gift: Gift ->
            onSendGift(gift)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initEditView() {
        // Focusing the input closes the bottom picker, so the keyboard and the picker do not share
        // the screen.
        binding.editInputText.setOnFocusChangeListener { view: View?, hasFocus: Boolean ->
            if (hasFocus) {
                hideBottomPicker()
            }
        }

        binding.editInputText.addTextChangedListener(
            ChatRoomTextWatcher(
                binding
            )
        )
        // Reacts only on ACTION_UP. If the open picker already holds the GiftFragment, the tap
        // closes it; otherwise the gift picker opens. Any other open picker is replaced.
        binding.ivGift
            .setOnTouchListener { v: View?, event: MotionEvent ->
                if (event.action == MotionEvent.ACTION_UP) {
                    if (isBottomPickerShow()) {
                        val fragment: Fragment? =
                            childFragmentManager
                                .findFragmentById(R.id.bottom_picker_container)
                        if (fragment is GiftFragment) {
                            hideBottomPicker()
                            return@setOnTouchListener true
                        }
                    }
                    showGiftPicker()
                }
                // Returns true for every event, so the view's own click handling never runs for
                // the gift icon.
                true
            }
    }

    /**
     * Open and close of the soft keyboard toggle the action row, the collapse button and the
     * quick-message row, and keep isKeyboardShow current for the picker methods.
     */
    private fun initKeyboardListener() {
        with(binding) {
            KeyboardVisibilityEvent.setEventListener(requireActivity()) { isOpen: Boolean ->
                if (isOpen) {
                    isKeyboardShow = true
                    groupStartAction.visibility = View.GONE
                    ivCollapse.visibility = View.VISIBLE
                    rvQuickMessage.visibility = View.VISIBLE
                    scrollToBottom()
                } else {
                    isKeyboardShow = false
                    editInputText.clearFocus()
                    if (!isMassSend) {
                        groupStartAction.visibility = View.VISIBLE
                    }
                    ivCollapse.visibility = View.GONE
                    editInputText.clearFocus()
                    rvQuickMessage.visibility = View.GONE
                    // 鍵盤收起後才顯示等待中的底部選擇器
                    if (pendingShowBottomPicker) {
                        pendingShowBottomPicker = false
                        // The expand FAB belongs only to the album picker; the audio and gift
                        // pickers show without it.
                        if (childFragmentManager.findFragmentById(R.id.bottom_picker_container) is AlbumBottomFragment) {
                            fabExpandImagePicker.show()
                        }
                        showBottomPicker()
                    }
                }
            }
        }
    }

    /**
     * Needs member to be non-null for the avatar thumbnail, and myUserId so the adapter can tell
     * own messages from others.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initRecyclerView() {
        adapter =
            ChatRoomAdapter(
                myUserId,
                member!!.thumbnail
            )
        adapter!!.setOnItemChildClickListener(this)
        binding.rvChat.setHasFixedSize(true)
        binding.rvChat.layoutManager = LinearLayoutManager(
            context
        )
        binding.rvChat.adapter = adapter
        // Without an item animator, frequent per-row updates from upload progress and audio timers
        // redraw without change animations.
        binding.rvChat.setItemAnimator(null)
        // Passes every list touch to the single-tap detector, which needs detector to be non-null.
        binding.rvChat.setOnTouchListener { v: View?, event: MotionEvent ->
            detector!!.onTouchEvent(
                event
            )
        }
        binding.rvChat.addItemDecoration(
            SpaceItemDecoration(
                context, 8, 1
            )
        )

        // MessageItemDecoration receives the list object that adapter.data returns at setup time.
        val data = adapter!!.data
        binding.rvChat.addItemDecoration(MessageItemDecoration(context, data))
    }

    /**
     * Toolbar items are handled here, but the menu is inflated later in setUserInfo and only for
     * non-customer users.
     */
    private fun initMenu() {
        binding.toolbarTitle.text = roomTitle
        binding.toolbar.setNavigationIcon(R.drawable.ic_navigate_before_24dp)
        binding.toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        binding.toolbar
            .setOnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    android.R.id.home -> {
                        onBackPressed()
                        return@setOnMenuItemClickListener true
                    }
                    // Both block items call blockUser, and both follow items call likeUser. Which
                    // item of each pair is visible is set by the relation observer in setUserInfo.
                    R.id.action_block, R.id.action_unblock -> {
                        relationViewModel!!.blockUser(member!!.userId)
                        return@setOnMenuItemClickListener true
                    }
                    // Toggles the call buttons container between visible and gone on each tap.
                    R.id.action_call -> {
                        val visibility: Int = binding.actionCallContainer.visibility
                        binding.actionCallContainer.visibility =
                            if (visibility ==
                                View.VISIBLE
                            ) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                        return@setOnMenuItemClickListener true
                    }
                    R.id.action_follow, R.id.action_unfollow -> {
                        relationViewModel!!.likeUser(member!!.userId)
                        return@setOnMenuItemClickListener true
                    }
                    R.id.action_report -> {
                        showReportDialog()
                        return@setOnMenuItemClickListener true
                    }
                    else -> {
                        // Returning false leaves unknown items to the default menu handling.
                        return@setOnMenuItemClickListener false
                    }
                }
            }
    }

    private fun setOnClick() {
        binding.layoutStreaming.container
            .setOnClickListener { navigateToStreaming() }

        binding.ibCall.setOnClickListener { onCall() }
        binding.ibVideoCall.setOnClickListener {
            onVideoCall()
        }
        binding.ivGuardAvatar.setOnClickListener { showGuard() }
        binding.ivCollapse.setOnClickListener { onCollapse() }
        binding.ivCamera.setOnClickListener { onCameraClick() }
        binding.ivSendBtn.setOnClickListener { onSendMessage() }
        binding.ivGallery.setOnClickListener { onGalleryClick() }
        binding.ivBack.setOnClickListener { onPickerToolbarClose() }
        binding.ivAudioBtn
            .setOnClickListener { onAudioMessageClick() }
        binding.fabExpandImagePicker
            .setOnClickListener { unfoldGallery() }
        binding.tvUse.setOnClickListener { onPickerToolbarUse() }
    }

    /**
     * Handles the view model's room event for a one-to-one send: it takes the rate returned with
     * the message, appends the message, rebroadcasts it for other screens, and sends a push
     * through PubNubManager.
     */
    private fun setMessage(chatRoom: ChatRoom) {
        currentMessageRate = chatRoom.message.messageRate
        val message: Message = chatRoom.message
        addMineMessage(message)
        val intent = Intent("com.miralio.project.girlchat.syncMessage")
        intent.putExtra(
            "chat_room",
            Parcels.wrap(
                chatRoom
            )
        )
        LocalBroadcastManager.getInstance(App.getInstance())
            .sendBroadcast(intent)

        PubNubManager.getInstance().sendPushNotification(chatRoom)
    }

    /**
     * Rechecks the rate first; on a mismatch the dialog calls this method again. The upload starts
     * only when both roomId and roomTitle are set, and otherwise nothing happens. This fragment is
     * passed in to receive progress callbacks.
     */
    fun onSendAudio(file: File) {
        if (user != null && user!!.messageRate != currentMessageRate) {
            showRateChangedDialog(file)
            return
        }
        requireActivity().runOnUiThread {
            if (roomId != null && roomTitle != null) {
                audioRecordViewModel!!.uploadMedia(
                    roomId!!,
                    roomTitle!!,
                    file.path,
                    member!!.userId,
                    currentMessageRate,
                    viewLifecycleOwner,
                    this
                )
            }
        }
    }

    /**
     * Unlike scrollToBottom, this always jumps to the last row, because the user has just sent the
     * message.
     */
    private fun addMineMessage(message: Message) {
        adapter!!.addData(message)
        binding.rvChat.scrollToPosition(
            adapter!!.itemCount - 1
        )
        hideKeyboard()
    }

    /**
     * Stores the profile and resets currentMessageRate and both call rates from it. For customer
     * users, the gift and guard controls are hidden. The streaming banner is shown only while the
     * user is on air.
     */
    private fun setUserInfo(user: User) {
        this.user = user
        currentMessageRate = user.messageRate
        callRates = user.call_points_per_minute
        videoCallRates = user.call_video_points_per_minute
        binding.ivGift.visibility = if (user.isCustomer) View.GONE else View.VISIBLE
        binding.groupGuard.visibility = if (user.isCustomer) View.GONE else View.VISIBLE
        binding.layoutStreaming.container.visibility =
            if (user.isOnAir()) View.VISIBLE else View.GONE

        // The toolbar menu and the relation observer are only set up for non-customer users. They
        // are added once per view, on the first such user event.
        if (!user.isCustomer && binding.toolbar.menu.findItem(R.id.action_follow) == null) {
            // The relation observer updates the visibility of the follow and block item pairs. A
            // blocked relation opens the block hint dialog. Like or block events show a toast and
            // broadcast the sync-liking action so other screens refresh.
            binding.toolbar.inflateMenu(R.menu.chatroom_toolbar)
            relationViewModel!!.relation.observe(viewLifecycleOwner) { resource: Resource<*> ->
                if (resource.isSuccess) {
                    val relation: Relation = resource.data as Relation
                    binding.toolbar.menu.findItem(R.id.action_follow).isVisible = !relation.isLike()
                    binding.toolbar.menu.findItem(R.id.action_unfollow).isVisible = relation.isLike()
                    binding.toolbar.menu.findItem(R.id.action_block).isVisible = !relation.isBlock()
                    binding.toolbar.menu.findItem(R.id.action_unblock).isVisible = relation.isBlock()
                    if (relation.isBlock()) {
                        showBlockHintDialog()
                    }
                    if (relation.showLikeEvent()) {
                        Toast.makeText(
                            context,
                            if (relation.isLike()) "已關注" else "取消關注",
                            Toast.LENGTH_SHORT
                        ).show()
                        val intent = Intent("com.miralio.project.girlchat.syncLiking")
                        LocalBroadcastManager.getInstance(context!!)
                            .sendBroadcast(intent)
                    } else if (relation.showBlockEvent()) {
                        Toast.makeText(
                            context,
                            if (relation.isBlock()) "已封鎖" else "解除封鎖",
                            Toast.LENGTH_SHORT
                        ).show()
                        val intent = Intent("com.miralio.project.girlchat.syncLiking")
                        LocalBroadcastManager.getInstance(context!!)
                            .sendBroadcast(intent)
                    }
                }
            }
        }

        // The priced input hint is shown only when myGender is 1.
        if (myGender == 1) {
            binding.editInputText.hint = getString(R.string.chat_room_input_hint, currentMessageRate)
        }
        binding.ibVideoCall.isEnabled = user.isVideoCallEnabled

        // 當觀看的使用者狀態為停用時顯示該狀態的彈窗
        if ("deactivated" == user.account_status) {
            showAccountDeactivatedDialog()
        } else if ("active" != user.account_status) {
            // Reached for any account_status that is neither "deactivated" nor "active", null
            // included, because the comparison uses Kotlin string equality.
            showAccountBannedDialog()
        }

        // The guard avatar is loaded when myGender is 1 or when the guard's id equals the member's
        // id. A null guard leaves the avatar as it is.
        guardViewModel!!.getCurrentGuard()
            .observe(viewLifecycleOwner) { guard: Guard? ->
                if (guard != null) {
                    if (1 == myGender ||
                        member!!.userId == guard.id
                    ) {
                        GlideProvider.with(this@ChatRoomFragment)
                            .load(guard.thumbnailUrl)
                            .circleCrop()
                            .into(binding.ivGuardAvatar)
                    }
                }
            }
    }

    /**
     * Cannot be cancelled, so leaving the activity is the only way out.
     */
    private fun showAccountBannedDialog() {
        MaterialDialog.Builder(context!!)
            .content(R.string.chat_room_warning_ban)
            .positiveText(R.string.chat_room_exit)
            .cancelable(false)
            .onPositive { dialog: MaterialDialog?, which: DialogAction? ->
                activity!!.finish()
            }
            .show()
    }

    private fun showAccountDeactivatedDialog() {
        MaterialDialog.Builder(context!!)
            .content(R.string.chat_room_warning_deactivated)
            .positiveText(R.string.chat_room_exit)
            .cancelable(false)
            .onPositive { dialog: MaterialDialog?, which: DialogAction? ->
                activity!!.finish()
            }
            .show()
    }

    /**
     * Cannot be cancelled. The positive button calls blockUser again with the member's id, and the
     * relation observer then refreshes the menu. The negative button finishes the activity.
     */
    private fun showBlockHintDialog() {
        MaterialDialog.Builder(context!!).content(R.string.chat_room_warning_block)
            .positiveText(R.string.chat_room_unblock)
            .negativeText(R.string.chat_room_exit)
            .cancelable(false).onPositive { dialog: MaterialDialog?, which: DialogAction? ->
                relationViewModel!!.blockUser(
                    member!!.userId
                )
            }
            .onNegative { dialog: MaterialDialog?, which: DialogAction? ->
                activity!!.finish()
            }
            .show()
    }

    /**
     * Does the same as setMessage for the mass-send room event, but sends no push notification.
     */
    private fun setMessageMass(chatRoom: ChatRoom) {
        currentMessageRate = chatRoom.message.messageRate
        val message: Message = chatRoom.message
        addMineMessage(message)
        val intent = Intent("com.miralio.project.girlchat.syncMessage")
        intent.putExtra(
            "chat_room",
            Parcels.wrap(
                chatRoom
            )
        )
        LocalBroadcastManager.getInstance(App.getInstance())
            .sendBroadcast(intent)
    }

    /**
     * An empty history shows the empty view instead of clearing the list.
     */
    private fun handleHistoryMessages(messages: List<Message>) {
        if (messages.isEmpty()) {
            showEmptyMessages()
            return
        }
        showHistoryMessages(messages)
    }

    /**
     * The message text is the gift name placed into a fixed prefix by String.format. For example,
     * a gift named "Rose" gives the prefix followed by "Rose". The gift is sent at once, without
     * the rate check.
     */
    private fun onSendGift(gift: Gift) {
        val messageText = String.format("已傳送%s", gift.giftName)
        chatRoomViewModel!!.sendGift(
            messageText,
            gift.giftId,
            roomId!!,
            member!!.userId
        )
    }

    /**
     * 輸入框還有未送出的文字時，離開前詢問是否送出
     */
    private fun showExitCheckDialog() {
        // Choosing send sends the draft and keeps the screen open. Choosing exit finishes the
        // activity and drops the draft.
        MaterialDialog.Builder(context!!).content(R.string.chat_room_exit_hint)
            .positiveText(R.string.chat_room_send)
            .negativeText(R.string.chat_room_exit)
            .onPositive { dialog: MaterialDialog?, which: DialogAction? -> onSendMessage() }
            .onNegative { dialog: MaterialDialog?, which: DialogAction? ->
                requireActivity().finish()
            }
            .show()
    }

    /**
     * Acts only when roomId is null or empty. It then switches on mass-send mode and hides every
     * input control. With a room id it does nothing, so calling it after each message changes only
     * mass-send screens.
     */
    private fun hideKeyboard() {
        // 沒有聊天室 id 時為群發模式，隱藏輸入相關元件
        if (TextUtils.isEmpty(roomId)) {
            isMassSend = true
            AppInfo.hideSoftKeyboard(binding.editInputText)
            hideBottomPicker()
            binding.editInputText.visibility = View.GONE
            binding.ivAudioBtn.visibility = View.GONE
            binding.rvQuickMessage.visibility = View.GONE
            binding.ivGallery.visibility = View.GONE
            binding.ivCamera.visibility = View.GONE
            binding.ivSendBtn.visibility = View.GONE
            binding.ivCollapse.visibility = View.GONE
            binding.viewLine.visibility = View.GONE
            binding.groupStartAction.visibility = View.GONE
        }
    }

    /**
     * Auto-scrolls only when the last visible row is within 8 of the end. For example, with 20
     * items, a last visible position of 12 or more scrolls to 19, while 10 leaves the list where
     * it is.
     */
    private fun scrollToBottom() {
        val linearLayoutManager: LinearLayoutManager? =
            binding.rvChat
                .layoutManager as LinearLayoutManager?
        if (adapter == null) {
            return
        }
        val count = adapter!!.itemCount
        if (count > 0) {
            val lastVisiblePos = linearLayoutManager!!.findLastVisibleItemPosition()
            // 只有在接近底部（最後 8 筆內）時才自動捲到最後
            if (lastVisiblePos >= count - 8) {
                binding.rvChat.scrollToPosition(count - 1)
            }
        }
    }

    /**
     * Sets an empty view on the adapter and gives it the chat-specific empty title.
     */
    private fun showEmptyMessages() {
        adapter!!.setEmptyView(
            R.layout.view_profile_gallery_empty,
            binding.rvChat
        )
        val emptyView: View = adapter!!.emptyView
        val title =
            emptyView.findViewById<TextView>(R.id.tv_empty_title)!!
        title.setText(R.string.chat_room_empty_title)
        isLoadHistoryMessage = true
    }

    /**
     * Replaces the whole list with the loaded history, which happens on each resume, and then
     * jumps to the newest message.
     */
    private fun showHistoryMessages(messages: List<Message>) {
        adapter!!.replaceData(messages)
        binding.rvChat.scrollToPosition(
            adapter!!.itemCount - 1
        )
        isLoadHistoryMessage = true
    }

    /**
     * Puts back the text the view model returns and moves the cursor to its end.
     */
    private fun resumeText(text: String) {
        binding.editInputText.setText(text)
        binding.editInputText.setSelection(text.length)
    }

    /**
     * The report text goes to reportUser together with the member's id. The false flag does not
     * allow empty input, and the result toast comes from the reportResult observer.
     */
    private fun showReportDialog() {
        MaterialDialog.Builder(context!!).title(R.string.report_title)
            .inputType(131073)
            .input(R.string.report_hint, 0, false) { dialog: MaterialDialog?, input: CharSequence ->
                relationViewModel!!.reportUser(
                    member!!.userId,
                    input.toString()
                )
            }
            .show()
    }

    /**
     * Handles clicks on child views of chat rows: the image, the sender photo, and the audio
     * block.
     */
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        when (view.id) {
            // Waits for the profile to load. The gallery gets the message id, the sender, the row
            // position and the wrapped content. The sender is the local user for own messages and
            // the loaded user otherwise. openMessageGallery uses the returned position.
            R.id.iv_image -> {
                val message =
                    adapter.getItem(position) as Message? ?: return
                if (user == null) {
                    return
                }
                val intent =
                    Intent(
                        activity,
                        MessageGalleryActivity::class
                            .java
                    )
                val senderId: String?
                senderId = if (message.fromId == myUserId) {
                    myUserId
                } else {
                    user!!.id
                }
                intent.putExtra("messageId", message.id)
                intent.putExtra("userId", senderId)
                intent.putExtra("position", position)
                intent.putExtra(
                    "content",
                    Parcels.wrap(
                        message.content
                    )
                )
                openMessageGallery.launch(intent)
            }
            // Customers and an unloaded profile do not open the profile screen; otherwise it opens
            // for the member's id.
            R.id.iv_photo -> {
                if (user == null || user!!.isCustomer) {
                    return
                }
                val intent = Intent(
                    activity, ProfileActivity::class.java
                )
                intent.putExtra("user_id", member!!.userId)
                startActivity(intent)
            }
            // Pausing first means only one audio row plays at a time.
            R.id.layout_audio_message_block -> {
                if (audioPlayer.isPlaying) {
                    audioPlayer.pause()
                }
                // 再按一次停止
                if (position == this.adapter!!.getCurrentPlayPosition()) {
                    this.adapter!!.stopPlayAudio()
                } else {
                    // Loads the tapped row's url. Playback and the row's timer start only when the
                    // player reports it is prepared.
                    val message = adapter.getItem(position) as Message
                    val url = message.content.url
                    audioPlayer.setDataSource(url)
                    audioPlayer.setListener(object : AudioPlayer.PlaybackListener {
                        override fun onPrepared() {
                            audioPlayer.play()
                            this@ChatRoomFragment.adapter!!.startAudioTimer(position)
                        }

                        override fun onEnded() {
                        }
                    })
                }
            }
            else -> {
            }
        }
    }

    /**
     * 進入檢視圖片資訊
     */
    private val openMessageGallery: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                if (data != null) {
                    // The gallery returns the position it was given; a missing extra gives -1. The
                    // row's content is unlocked and redrawn so it matches what was viewed.
                    val index: Int = data.getIntExtra("position", -1)

                    val message: Message? = adapter?.getItem(index) as Message?
                    message?.let {
                        val content = message.content
                        content?.unlock()
                    }
                    adapter?.notifyItemChanged(index)
                }
            }
        }

    /**
     * Opens the user's stream as a viewer, using the loaded profile's id, nickname and thumbnail;
     * nothing happens before the profile loads.
     */
    @OnClick(R.id.layout_streaming)
    fun navigateToStreaming() {
        if (user == null) {
            return
        }

        val intent = Intent(
            requireActivity(),
            StreamingActivity::class.java
        )
        intent.putExtra("user_id", user!!.id)
        intent.putExtra("nickname", user!!.nickname)
        intent.putExtra(
            "thumbnail_url",
            user!!.profile_picture_thumbnail
        )
        intent.putExtra("is_streamer", false)
        startActivity(intent)
    }

    /**
     * At 5 or more pending uploads the limit dialog opens; at 4 the tap goes on. A second tap
     * while the audio picker is open closes it. Otherwise the microphone permission is requested,
     * and the recorder opens in the result callback.
     */
    @OnClick(R.id.iv_audio_btn)
    fun onAudioMessageClick() {
        if (UploadResultListener.getPendingUploadCount() >= 5) {
            showUploadLimitDialog()
            return
        }
        if (isBottomPickerShow()) {
            val fragment: Fragment? =
                childFragmentManager
                    .findFragmentById(R.id.bottom_picker_container)
            if (fragment is AudioRecordFragment) {
                hideBottomPicker()
                return
            }
        }
        // 必須確認音訊權限
        requestAudioRecordPermission.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
    }

    /**
     * Registered as a property initializer, because the activity-result API requires registration
     * before the fragment is created. Any denied permission shows the rationale instead of the
     * recorder.
     */
    private val requestAudioRecordPermission: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            if (result.containsValue(false)) {
                PermissionDialogs
                    .showPermissionRationale(
                        requireContext(),
                        getString(R.string.permission_audio_record),
                        null
                    )
            } else {
                showAudioRecord()
            }
        }

    /**
     * Reuses one recorder fragment instance. If the keyboard is open, the picker is marked pending
     * and the keyboard is hidden, and the keyboard listener shows it later. Otherwise it is shown
     * at once with the album FAB hidden.
     */
    fun showAudioRecord() {
        if (audioRecordFragment == null) {
            audioRecordFragment = AudioRecordFragment()
        }
        FragmentUtils
            .replaceFragment(
                childFragmentManager,
                audioRecordFragment!!,
                R.id.bottom_picker_container
            )
        if (isKeyboardShow) {
            pendingShowBottomPicker = true
            AppInfo.hideSoftKeyboard(binding.editInputText)
        } else {
            binding.fabExpandImagePicker.hide()
            showBottomPicker()
        }
    }

    /**
     * Uses the same upload limit and toggle as audio. On API 33 and above it asks for the image
     * and video media permissions; below that it asks for external storage read.
     */
    @OnClick(R.id.iv_gallery)
    fun onGalleryClick() {
        if (UploadResultListener.getPendingUploadCount() >= 5) {
            showUploadLimitDialog()
            return
        }
        if (isBottomPickerShow()) {
            val fragment: Fragment? =
                childFragmentManager
                    .findFragmentById(R.id.bottom_picker_container)
            if (fragment is AlbumBottomFragment) {
                hideBottomPicker()
                return
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermission.launch(
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
            )
        } else {
            requestPermission.launch(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        }
    }

    /**
     * Any denied permission shows the storage rationale; otherwise the inline gallery opens.
     */
    private val requestPermission: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            if (result.containsValue(false)) {
                PermissionDialogs
                    .showPermissionRationale(
                        requireContext(),
                        getString(R.string.permission_read_external_storage),
                        null
                    )
            } else {
                showGallery()
            }
        }

    /**
     * Also limited to fewer than 5 pending uploads. Option 0 takes a photo after the camera
     * permission. Option 1 records a short video with the given maxDuration. Other indexes do
     * nothing.
     */
    @OnClick(R.id.iv_camera)
    fun onCameraClick() {
        if (UploadResultListener.getPendingUploadCount() >= 5) {
            showUploadLimitDialog()
            return
        }
        AlertDialog.Builder(activity)
            .setTitle("請選擇")
            .setItems(
                R.array.chatroom_camera_action
            ) { dialog: DialogInterface?, which: Int ->
                if (which == 0) {
                    requestCameraPermission.launch(arrayOf(Manifest.permission.CAMERA))
                } else if (which == 1) {
                    val intent = Intent(
                        activity, ShortVideoActivity::class.java
                    )
                    intent.putExtra("maxDuration", 30000)
                    openShortVideo.launch(intent)
                }
            }
            .show()
    }

    /**
     * The camera opens only when every requested permission is granted.
     */
    private val requestCameraPermission: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            if (result.containsValue(false)) {
                PermissionDialogs
                    .showPermissionRationale(requireContext(), getString(R.string.permission_camera_photo), null)
            } else {
                openCamera()
            }
        }

    /**
     * On API 33 and above the typed getParcelableExtra is used, and the older overload is used
     * below that. The uri can be null, and onSendContent then sends nothing.
     */
    private val openShortVideo: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                val uri: Uri? =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        data?.getParcelableExtra(
                            "EXTRA_URI",
                            Uri::class.java
                        )
                    } else {
                        data?.getParcelableExtra(
                            "EXTRA_URI"
                        )
                    }
                onImageApply(MediaStoreData(uri, "video/mp4"))
            }
        }

    /**
     * If no image uri can be created, nothing happens. Otherwise the uri is stored and handed to
     * the camera, which writes the photo there.
     */
    private fun openCamera() {
        val uri: Uri? = MediaFileUtils.createImageUri(requireContext())
        if (uri == null) {
            return
        }
        photoUri = uri
        handleImageIntent.launch(ActivityHelper.createCameraIntent(uri))
    }

    /**
     * A successful capture is read from the stored photoUri and opened in the preview. The
     * preview's apply action comes back through onImageApply.
     */
    private val handleImageIntent: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                if (photoUri == null) {
                    Toast.makeText(context, "拍攝失敗", Toast.LENGTH_SHORT).show()
                } else {
                    showPreview(MediaStoreData(photoUri, "image/jpeg"))
                }
            }
        }

    /**
     * Reached from the picker toolbar, the preview, short video and MediaStoreViewModel. Gender 0
     * chooses points in a dialog that calls onPointsSelected, gender 1 sends at zero points, and
     * any other value sends nothing.
     */
    override fun onImageApply(media: MediaStoreData) {
        if (myGender == 0) {
            showPointSelectorDialog(media)
        } else if (myGender == 1) {
            onPointsSelected(media, 0)
        }
    }

    /**
     * Brings back the start actions that the keyboard listener hid.
     */
    @OnClick(R.id.iv_collapse)
    fun onCollapse() {
        binding.ivCollapse.visibility = View.GONE
        binding.groupStartAction.visibility = View.VISIBLE
    }

    /**
     * For a target whose gender is "female", call points are fetched first, and
     * checkRateBeforeCalling then requests the permission. Otherwise the permission is requested
     * directly and makeCall uses the stored call_rate preference.
     */
    @OnClick(R.id.ib_call)
    fun onCall() {
        if (user == null) {
            return
        }

        if (user!!.gender == "female") {
            chatRoomViewModel!!.loadCallPoints("call", member!!.userId)
            return
        }

        // 必須確認通話權限
        requestAudioPermission.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
    }

    /**
     * Works the same way as onCall, with the "call_video" rate type and camera plus microphone
     * permissions.
     */
    @OnClick(R.id.ib_video_call)
    fun onVideoCall() {
        if (user == null) {
            return
        }

        if (user!!.gender == "female") {
            chatRoomViewModel!!.loadCallPoints("call_video", member!!.userId)
            return
        }

        // 必須確認通話與攝影機權限
        requestVideoPermission.launch(
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        )
    }

    /**
     * The voice call starts only when every requested permission is granted.
     */
    private val requestAudioPermission: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            if (result.containsValue(false)) {
                PermissionDialogs
                    .showPermissionRationale(
                        requireContext(),
                        getString(R.string.permission_audio_call),
                        null
                    )
            } else {
                makeCall()
            }
        }

    /**
     * The video call starts only when both the camera and microphone permissions are granted.
     */
    private val requestVideoPermission: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            if (result.containsValue(false)) {
                PermissionDialogs
                    .showPermissionRationale(
                        requireContext(),
                        getString(R.string.permission_camera_video_call),
                        null
                    )
            } else {
                makeVideoCall()
            }
        }

    /**
     * 撥打語音通話
     */
    fun makeCall() {
        // For a target whose gender is "female", the rate comes from callRates, for example 30
        // after a fetched ("call", 30). Otherwise it is the "call_rate" preference, defaulting to
        // 0.
        var callRate: Int
        if (user!!.gender == "female") {
            callRate = callRates
        } else {
            callRate = PrefsUtil.get(context, "call_rate", 0) as Int
        }
        // The caller id is read again from preferences instead of from myUserId.
        val userId: String = PrefsUtil.get(context, "user_id", "") as String
        val call =
            Call(
                userId,
                user!!.id,
                user!!.nickname,
                user!!.profile_picture_thumbnail,
                true,
                false,
                callRate
            )
        CallLauncher.launch(activity, "ACTION_OUTGOING_CALL", call)
    }

    /**
     * Mirrors makeCall, using the video rates, the "call_video_rate" preference, and true as the
     * sixth Call argument.
     */
    private fun makeVideoCall() {
        var callRate: Int
        if (user!!.gender == "female") {
            callRate = videoCallRates
        } else {
            callRate = PrefsUtil.get(context, "call_video_rate", 0) as Int
        }
        val userId: String = PrefsUtil.get(context, "user_id", "") as String
        val call =
            Call(
                userId,
                user!!.id,
                user!!.nickname,
                user!!.profile_picture_thumbnail,
                true,
                true,
                callRate
            )
        CallLauncher.launch(activity, "ACTION_OUTGOING_CALL", call)
    }

    /**
     * Maps each upload to a chat row and updates its progress. Once a position is found it is
     * cached in messagePosition by message id, so later progress events skip the lookup.
     */
    override fun onProgress(context: Context, uploadInfo: UploadInfo) {
        LogUtil.d()

        val uploadId: String = uploadInfo.uploadId
        // The message id is the text after the first underscore. For example, "upload_42" gives
        // "42" and "a_b_c" gives "b_c"; without an underscore the whole id is used.
        val messageId: String = uploadId.substring(uploadId.indexOf("_") + 1)
        var index: Int
        if (messagePosition.containsKey(messageId)) {
            index = messagePosition[messageId]!!
        } else {
            // A null adapter gives 0, and only -1 from findPositionById means the row does not
            // exist yet.
            val targetIndex: Int = adapter?.findPositionById(messageId) ?: 0
            if (targetIndex == -1) {
                // Builds a placeholder row for an upload that has no row yet, using the first file
                // path and its mime type. If the mime type cannot be read, the event is dropped.
                val file: UploadFile = uploadInfo.files[0]
                val mimeType: String = MediaFileUtils.getMimeType(context, Uri.parse(file.path)) ?: return
                val content: Content
                // An "audio/aac" upload carries one file. Any other type also takes the second
                // uploaded file's path, so those uploads need at least two files.
                if (mimeType == "audio/aac") {
                    content = Content(file.path, null, mimeType)
                } else {
                    content = Content(file.path, uploadInfo.files[1].path, mimeType)
                }
                val message =
                    Message(myUserId, "", System.currentTimeMillis(), content)
                message.id = messageId
                adapter?.addData(message)
                scrollToBottom()
                hideKeyboard()
                index = (adapter?.itemCount ?: 0) - 1
            } else {
                index = targetIndex
            }
            // Caches the position so the next progress event for this upload skips the lookup.
            messagePosition[messageId] = index
        }
        adapter?.setProgress(index, uploadInfo.progressPercent)
    }

    override fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable) {
        LogUtil.d()
    }

    /**
     * The response body is parsed as JSON, and its "message_info" object becomes a Message. That
     * message's rate updates currentMessageRate and its data replaces the placeholder row.
     */
    override fun onSuccess(
        context: Context,
        uploadInfo: UploadInfo,
        serverResponse: ServerResponse
    ) {
        LogUtil.d()
        // No scheduler is set, so the parsing and both callbacks run synchronously on the thread
        // that calls onSuccess.
        Maybe.just(serverResponse.bodyString)
            .map { str: String ->
                JsonParser.parseString(str)
                    .asJsonObject
            }
            .map { obj: JsonObject ->
                Gson()
                    .fromJson(
                        obj.getAsJsonObject("message_info"),
                        Message::class.java
                    )
            }
            .subscribe(
                { messageInfo: Message ->

                    val uploadId: String = uploadInfo.uploadId

                    val messageId: String = uploadId.substring(uploadId.indexOf("_") + 1)
                    currentMessageRate = messageInfo.messageRate
                    // The row is looked up again by id, so it is found even if messagePosition no
                    // longer holds it.
                    adapter!!.uploadCompleted(messageInfo, adapter!!.findPositionById(messageId))
                },
                { throwable: Throwable? ->
                    if (throwable is ServerException) {
                        val e: ServerException =
                            throwable as ServerException
                        // Only a ServerException with code 1002 opens quick billing; other parse
                        // or server errors have no visible effect.
                        if (e.errorCode == 1002) {
                            showQuickBilling()
                        }
                    }
                }
            )
    }

    override fun onCompleted(context: Context, uploadInfo: UploadInfo) {
        LogUtil.d()
    }

    override fun onCompletedWhileNotObserving() {
        LogUtil.d()
    }

    /**
     * Empty input sends nothing. Without a loaded user, text goes out only as mass text and only
     * when there is no room id. A rate mismatch opens the confirm dialog, and otherwise the text
     * goes to the member and the input is cleared.
     */
    @OnClick(R.id.iv_send_btn)
    fun onSendMessage() {
        val content = binding.editInputText.text.toString()
        if (TextUtils.isEmpty(content)) {
            return
        }

        // 沒有對象使用者時，只有群發模式（無聊天室 id）能送出
        if (user == null) {
            if (TextUtils.isEmpty(roomId)) {
                chatRoomViewModel!!.sendMassText(content, currentMessageRate)
                binding.editInputText.setText("")
            }
            return
        }
        // For example, a cached user rate of 10 against a currentMessageRate of 15 opens the
        // dialog, which shows 15.
        if (user!!.messageRate != currentMessageRate) {
            showRateChangedDialog()
            return
        }
        // Here the room id must be set, because it is dereferenced with !!.
        chatRoomViewModel!!.sendText(
            content,
            currentMessageRate,
            roomId!!,
            member!!.userId
        )
        binding.editInputText.setText("")
    }

    /**
     * Rechecks the rate the same way as text. A null uri sends nothing. The message text depends
     * on whether the mime type starts with "image/".
     */
    @SuppressLint("CheckResult")
    private fun onSendContent(media: MediaStoreData, points: Int) {
        if (user != null && user!!.messageRate != currentMessageRate) {
            showRateChangedDialog(media, points)
            return
        }

        if (media.uri != null) {
            val messageText: String
            messageText =
                if (media.mimeType.startsWith("image/")) {
                    "已傳送照片"
                } else {
                    "已傳送影片"
                }
            // The thumbnail is saved on the io scheduler's thread and the subscriber runs on the
            // main thread.
            Observable.just(media.uri)
                .map { data: Uri -> MediaFileUtils.saveThumbnailToCache(requireContext(), data) }
                .subscribeOn(DependencyProvider.provideSchedulers().io())
                .observeOn(DependencyProvider.provideSchedulers().mainThread())
                .subscribe({ thumbnailFile: File ->
                    if (myGender == 1) {
                        chatRoomViewModel!!.prepareMediaUpload(
                            currentMessageRate,
                            media,
                            points,
                            messageText,
                            thumbnailFile
                        )
                    } else if (myGender == 0) {
                        startUploadService(media, points, messageText, thumbnailFile)
                    }
                }, { throwable: Throwable ->
                    LogUtil.d("saveThumbnailToCache: $throwable")
                })
        }
    }

    /**
     * 多媒體發文
     */
    fun startUploadService(
        media: MediaStoreData,
        points: Int,
        messageText: String,
        thumbnailFile: File
    ) {
        // Posts to the UI thread, so callers on other threads are safe to use. The upload runs
        // only when both roomId and roomTitle are set, and this fragment receives its progress
        // callbacks.
        requireActivity().runOnUiThread {
            if (roomId != null && roomTitle != null) {
                UploadHelper.sendContentToChatRoom(
                    requireContext(),
                    roomId!!,
                    roomTitle!!,
                    media.uri,
                    Uri.fromFile(thumbnailFile),
                    member!!.userId,
                    messageText,
                    currentMessageRate,
                    points,
                    viewLifecycleOwner,
                    this@ChatRoomFragment
                )
            }
        }
    }

    /**
     * Closes the inline picker and shows the same album fragment as a dialog in toolbar mode.
     * onPointsSelected dismisses that dialog after a send.
     */
    @OnClick(R.id.fab_expand_image_picker)
    fun unfoldGallery() {
        hideBottomPicker()
        if (albumBottomFragment == null) {
            albumBottomFragment =
                AlbumBottomFragment.newInstance(
                    0,
                    31000
                )
        }
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        transaction.show(albumBottomFragment!!).commit()
        albumBottomFragment!!.setToolbarMode(true)
        albumBottomFragment!!.show(
            childFragmentManager,
            AlbumBottomFragment::class.java.simpleName
        )
    }

    /**
     * Reports whether the container is visible, whatever fragment it holds.
     */
    private fun isBottomPickerShow(): Boolean =
        binding.bottomPickerContainer.visibility == View.VISIBLE

    /**
     * Reuses one album fragment instance for both the inline and the dialog form, and turns
     * toolbar mode off for the inline form. It follows the same keyboard-pending rule as
     * showAudioRecord but shows the expand FAB.
     */
    private fun showGallery() {
        if (albumBottomFragment == null) {
            albumBottomFragment =
                AlbumBottomFragment.newInstance(
                    0,
                    31000
                )
        }
        albumBottomFragment!!.setToolbarMode(false)
        FragmentUtils
            .replaceFragment(
                childFragmentManager,
                albumBottomFragment!!,
                R.id.bottom_picker_container
            )
        if (isKeyboardShow) {
            pendingShowBottomPicker = true
            AppInfo.hideSoftKeyboard(binding.editInputText)
        } else {
            binding.fabExpandImagePicker.show()
            showBottomPicker()
        }
    }

    /**
     * The gift fragment is created once with myGender and reused. It follows the same
     * keyboard-pending rule, with the FAB hidden.
     */
    private fun showGiftPicker() {
        if (giftPickerFragment == null) {
            giftPickerFragment = GiftFragment.newInstance(myGender)
        }
        FragmentUtils
            .replaceFragment(
                childFragmentManager,
                giftPickerFragment!!,
                R.id.bottom_picker_container
            )
        if (isKeyboardShow) {
            pendingShowBottomPicker = true
            AppInfo.hideSoftKeyboard(binding.editInputText)
        } else {
            binding.fabExpandImagePicker.hide()
            showBottomPicker()
        }
    }

    /**
     * A new preview is created for each photo. Its apply action comes back through onImageApply.
     */
    private fun showPreview(media: MediaStoreData) {
        val fragment: PreviewDialogFragment =
            PreviewDialogFragment.newInstance(media)
        fragment.show(
            childFragmentManager,
            PreviewDialogFragment::class.java.simpleName
        )
    }

    /**
     * Added through a transaction under the "pointSelector" tag. The chosen points come back
     * through onPointsSelected.
     */
    private fun showPointSelectorDialog(media: MediaStoreData) {
        val pointsSelectorDialog: PointsSelectorDialogFragment =
            PointsSelectorDialogFragment.newInstance(media)
        childFragmentManager.beginTransaction()
            .add(pointsSelectorDialog, "pointSelector")
            .commit()
    }

    /**
     * Scrolls only if the list is already near the bottom.
     */
    private fun showBottomPicker() {
        binding.bottomPickerContainer.visibility = View.VISIBLE
        scrollToBottom()
    }

    /**
     * Also hides the FAB and the picker toolbar, because both belong to the album picker.
     */
    private fun hideBottomPicker() {
        binding.bottomPickerContainer.visibility = View.GONE
        binding.fabExpandImagePicker.hide()
        binding.pickerToolbar.visibility = View.GONE
    }

    @OnClick(R.id.iv_back)
    fun onPickerToolbarClose() {
        // Needs the album fragment to exist, which it does once a gallery has been shown.
        hideBottomPicker()
        albumBottomFragment!!.clearSelection()
    }

    @OnClick(R.id.tv_use)
    fun onPickerToolbarUse() {
        // Sends the album's current selection through the same path as every other media source,
        // then clears it so it is not sent twice.
        val media: MediaStoreData = albumBottomFragment!!.selectedMedia
        onImageApply(media)
        albumBottomFragment!!.clearSelection()
    }

    /**
     * 選擇點數後送出媒體
     */
    override fun onPointsSelected(mediaData: MediaStoreData, points: Int) {
        // The send goes first, then the picker closes. If the album dialog opened by unfoldGallery
        // is still showing, it is dismissed.
        onSendContent(mediaData, points)
        hideBottomPicker()
        if (albumBottomFragment != null) {
            if (albumBottomFragment!!.dialog != null && albumBottomFragment!!.dialog!!.isShowing) {
                albumBottomFragment!!.dismiss()
            }
        }
    }

    @OnClick(R.id.iv_guard_avatar)
    fun showGuard() {
        val userId: String?
        if (myGender == 0) {
            userId = myUserId
        } else {
            userId = member!!.userId
        }
        // The dialog is shown under ProfileFragment's class name as its tag.
        GuardFragment.newInstance(userId)
            .show(
                childFragmentManager,
                ProfileFragment::class.java.simpleName
            )
    }

    /**
     * Opens the quick-billing sheet with the "spend_virtual_gift" argument.
     */
    private fun showQuickBilling() {
        val fragment: QuickBillingFragment =
            QuickBillingFragment.newInstance("spend_virtual_gift")
        fragment.show(childFragmentManager, "QuickBillingFragment")
    }

    private fun showUploadLimitDialog() {
        MaterialDialog.Builder(context!!).content(R.string.chat_room_send_content_limit)
            .positiveText(R.string.dialog_positive)
            .show()
    }

    /**
     * Stores the fetched rate for the matching call type and then asks for permissions, whose
     * callbacks start the call. An unknown rate type does nothing.
     */
    private fun checkRateBeforeCalling(rateType: String, rate: Int) {
        if ("call" == rateType) {
            callRates = rate
            requestAudioPermission.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
        } else if ("call_video" == rateType) {
            videoCallRates = rate
            requestVideoPermission.launch(
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            )
        }
    }

    /**
     * Copying currentMessageRate into the cached user before showing the dialog makes the retry
     * from the positive button pass the rate check instead of opening the dialog again. The hint
     * is updated to the new rate at the same time.
     */
    private fun showRateChangedDialog() {
        user!!.messageRate = currentMessageRate
        binding.editInputText.hint = getString(R.string.chat_room_input_hint, currentMessageRate)
        MaterialDialog.Builder(requireContext())
            .content(R.string.chat_room_rate_changed, currentMessageRate)
            .positiveText(R.string.chat_room_send)
            .negativeText(R.string.dialog_negative)
            .onPositive { dialog: MaterialDialog?, which: DialogAction? -> onSendMessage() }
            .show()
    }

    /**
     * Does the same as the text version, but its retry sends the given media with the same points.
     */
    private fun showRateChangedDialog(media: MediaStoreData, points: Int) {
        user!!.messageRate = currentMessageRate
        binding.editInputText.hint = getString(R.string.chat_room_input_hint, currentMessageRate)
        MaterialDialog.Builder(requireContext())
            .content(R.string.chat_room_rate_changed, currentMessageRate)
            .positiveText(R.string.chat_room_send)
            .negativeText(R.string.dialog_negative)
            .onPositive { dialog: MaterialDialog?, which: DialogAction? -> onSendContent(media, points) }
            .show()
    }

    /**
     * Does the same as the text version, but its retry uploads the given audio file.
     */
    private fun showRateChangedDialog(file: File) {
        user!!.messageRate = currentMessageRate
        binding.editInputText.hint = getString(R.string.chat_room_input_hint, currentMessageRate)
        MaterialDialog.Builder(requireContext())
            .content(R.string.chat_room_rate_changed, currentMessageRate)
            .positiveText(R.string.chat_room_send)
            .negativeText(R.string.dialog_negative)
            .onPositive { dialog: MaterialDialog?, which: DialogAction? -> onSendAudio(file) }
            .show()
    }

    companion object {

        const val EXTRA_MEMBER = "EXTRA_MEMBER"
        const val EXTRA_ROOM_ID = "EXTRA_ROOM_ID"
        const val EXTRA_ROOM_TITLE = "EXTRA_ROOM_TITLE"

        /**
         * Puts the room id, the title and the serializable member into the arguments that onCreate
         * reads. A null room id creates a mass-send screen.
         */
        @JvmStatic
        fun newInstance(roomId: String?, roomTitle: String?, member: ChatRoom.Member?): ChatRoomFragment {
            val fragment: ChatRoomFragment = ChatRoomFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_ROOM_ID, roomId)
            bundle.putString(EXTRA_ROOM_TITLE, roomTitle)
            bundle.putSerializable(EXTRA_MEMBER, member)
            fragment.arguments = bundle
            return fragment
        }
    }
}
