package com.miralio.project.girlchat.home.messages

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.chatroom.viewmodel.ChatRoomViewModel
import app.common.ui.LoadMoreFooterView
import androidx.recyclerview.widget.DividerItemDecoration
import app.util.PrefsUtil

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.miralio.project.girlchat.bean.ChatRoom
import com.miralio.project.girlchat.bean.ResultsPage
import com.miralio.project.girlchat.bean.User
import com.miralio.project.girlchat.chatroom.ChatRoomActivity
import com.miralio.project.girlchat.domain.Resource
import com.miralio.project.girlchat.home.mypage.info.InfoActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lovesun.whistalk.R

import org.parceler.Parcels

import java.io.Serializable

class MessageFragment : Fragment(), BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemLongClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    private lateinit var viewModel: ChatRoomViewModel

    private lateinit var adapter: MessageAdapter

    private var page = 0

    private var unbinder: Unbinder? = null

    @BindView(R.id.tv_mass_message)
    @JvmField
    var tv_mass_message: TextView? = null

    @BindView(R.id.tv_message_rate)
    @JvmField
    var tv_message_rate: TextView? = null

    @BindView(R.id.rv_messages)
    @JvmField
    var rv_messages: RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.messages_fragment, container, false)
        unbinder = ButterKnife.bind(this, view)
        viewModel = ViewModelProvider(this).get(ChatRoomViewModel::class.java)
        val viewLifecycleOwner = viewLifecycleOwner
        viewModel.chatRoomPages.observe(viewLifecycleOwner) { result -> handleResource(result) }
        viewModel.errorMessage.observe(viewLifecycleOwner) {
            if (adapter.data.isEmpty()) {
                adapter.setNewData(null)
                val parent: ViewParent = rv_messages!!.parent as ViewGroup
                adapter.setEmptyView(R.layout.view_empty, parent as ViewGroup)
                val tv_error = adapter.emptyView.findViewById<TextView>(R.id.tv_error)!!
                tv_error.text = it
            } else {
                if (adapter.isLoading) {
                    page--
                    adapter.loadMoreFail()
                }
                Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
            }
        }
        viewModel.messageRate.observe(viewLifecycleOwner) {
            showMyMessageRate(it)
        }
        viewModel.chatRoomEvent.observe(viewLifecycleOwner) {
            adapter.remove(it)
            if(adapter.data.size == 0) showEmptyList()
        }
        adapter = MessageAdapter()
        adapter.setOnLoadMoreListener(this, rv_messages)
        adapter.onItemClickListener = this
        adapter.onItemLongClickListener = this
        adapter.setLoadMoreView(LoadMoreFooterView())
        adapter.setPreLoadNumber(15)
        adapter.disableLoadMoreIfNotFullPage()
        val layoutManager = LinearLayoutManager(context)
        rv_messages!!.apply {
            itemAnimator = null
            setLayoutManager(layoutManager)
            setAdapter(this@MessageFragment.adapter)
            addItemDecoration(DividerItemDecoration(this@MessageFragment.context, 1))
        }

        val intentFilter = IntentFilter()
        intentFilter.apply {
            addAction("com.miralio.project.girlchat.syncMessage")
            addAction("clear_unread_badge")
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(broadcastReceiver, intentFilter)

        return view
    }

    @OnClick(R.id.layout_benefit)
    fun navigateToBenefit() {
        val intent = Intent(context, InfoActivity::class.java).apply {
            putExtra("extra_info", R.string.mypage_benefit_and_rate)
        }
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder!!.unbind()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver)
    }

    @OnClick(R.id.tv_to_chat_room)
    fun toChatRoom() {
        val intent = Intent(activity, ChatRoomActivity::class.java)
        intent.putExtra("room_id", "")
        intent.putExtra("room_title", "精選用戶")
        intent.putExtra("isGroup", true)
        startActivity(intent)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val chatRoom = adapter.getItem(position) as ChatRoom? ?: return
        PrefsUtil.remove(context, "unread_message")
        chatRoom.resetUnreadCount()
        adapter.notifyItemChanged(position)
        val roomId = chatRoom.id
        val roomTitle = chatRoom.name
        val intent = Intent(activity, ChatRoomActivity::class.java)
        intent.putExtra("room_id", roomId)
        intent.putExtra("room_title", roomTitle)
        intent.putExtra("member", chatRoom.members[0] as Serializable)
        startActivity(intent)
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        val chatRoom = adapter.data[position] as ChatRoom
        showDeleteDialog(chatRoom)
        return true
    }

    override fun onLoadMoreRequested() {
        viewModel.loadChatRoomPage(++page)
    }

    override fun onResume() {
        super.onResume()
        page = 0
        viewModel.loadChatRoomPage(page)
        val gender = PrefsUtil.get(context, "gender_int", -1) as Int
        if (gender == 0) {
            viewModel.loadMessageRate()
        }
        viewModel.refreshUser()
        viewModel.user.observe(viewLifecycleOwner, {
            if(it.massMessageVisibility.equals(User.hidden)) {
                tv_mass_message!!.visibility = View.GONE
            } else if(it.massMessageVisibility.equals(User.highlight)) {
                tv_mass_message!!.visibility = View.VISIBLE
                tv_mass_message!!.isEnabled = true
            } else if(it.massMessageVisibility.equals(User.visible)) {
                tv_mass_message!!.visibility = View.VISIBLE
                tv_mass_message!!.isEnabled = false
            }
        })
    }

    private fun showMyMessageRate(rate: Int?) {
        if (rate == null) {
            tv_message_rate!!.visibility = View.GONE
            return
        }
        val text = requireContext().getString(R.string.benefit_message_rate, rate)
        val spannableString = SpannableString(text)
        val typeValue = TypedValue()
        requireActivity().theme.resolveAttribute(R.attr.colorOnSecondary, typeValue, true)
        val color = ContextCompat.getColor(requireActivity(), typeValue.resourceId)
        // Color the text up to the "鑽" character
        val index = text.indexOf("鑽")
        spannableString.setSpan(ForegroundColorSpan(color), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_message_rate!!.visibility = View.VISIBLE
        tv_message_rate!!.text = spannableString
    }

    private fun showDeleteDialog(chatRoom: ChatRoom) {
        MaterialDialog.Builder(requireContext()).content(R.string.message_delete_hint)
            .positiveText(R.string.dialog_positive)
            .negativeText(R.string.dialog_negative)
            .onPositive { _, _: DialogAction? ->
                viewModel.joinChatRoom(chatRoom)
            }
            .show()
    }

    private fun handleResource(resource: Resource<ResultsPage<ChatRoom>>?) {
        resource?.let { setLoadingIndicator(it.isLoading) }

        if (resource != null && resource.isSuccess) {
            val chatRoomPage = resource.data!!
            val chatRooms = chatRoomPage.data
            showList(chatRooms)
            if (chatRoomPage.hasMore()) {
                adapter.loadMoreComplete()
            } else {
                adapter.loadMoreEnd()
            }
        }
    }

    private fun showList(chatRooms: List<ChatRoom>) {
        if (chatRooms.isEmpty()) {
            showEmptyList()
        } else {
            adapter.addData(chatRooms)
        }
    }

    private fun showEmptyList() {
        adapter.setEmptyView(R.layout.view_profile_gallery_empty, rv_messages)
        val emptyTitle = adapter.emptyView.findViewById<TextView>(R.id.tv_empty_title)!!
        val emptyDescription = adapter.emptyView.findViewById<TextView>(R.id.tv_empty_description)!!
        emptyTitle.setText(R.string.message_empty_title)
        emptyDescription.setText(R.string.message_empty_description)
    }

    private fun setLoadingIndicator(active: Boolean) {
        if (view == null) {
            return
        }

        if (active) {
            adapter.setNewData(null)
            adapter.setEmptyView(R.layout.view_loading, rv_messages)
        }
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            if (action == "com.miralio.project.girlchat.syncMessage") {
                val chatRoom = Parcels.unwrap<ChatRoom>(intent.getParcelableExtra("chat_room"))
                adapter.syncChatRoom(chatRoom)
                if(!rv_messages!!.canScrollVertically(-1)) {
                    rv_messages!!.scrollToPosition(0)
                }
            } else {
                val roomId = intent.getStringExtra("room_id")
                adapter.clearUnreadById(roomId)
            }
        }
    }
}
