/*
 * Shows one user's profile media of a single media type as a three-column grid. newInstance stores
 * the media type, the user and the isMe flag as arguments, and onCreate reads them back before
 * onCreateView and onResume use them. onCreateView binds the views, builds the adapter and a
 * ContentViewModel, and starts observing the loading and error streams. onResume requests the
 * contents. An empty list shows an empty-state text chosen by whose profile this is; a non-empty
 * list goes to the adapter. Tapping an item opens GalleryActivity on a copy of the list, and an
 * unlock broadcast replaces the matching item in place.
 */
package com.miralio.project.girlchat.profile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.miralio.project.girlchat.bean.Content
import com.miralio.project.girlchat.bean.User
import com.miralio.project.girlchat.gallery.GalleryActivity
import com.lovesun.whistalk.R

import app.util.PrefsUtil
import app.util.AppInfo
import app.common.base.core.ui.RecyclerItemClickListener
import app.core.ui.decoration.GridSpacingItemDecoration
import app.relation2.ContentViewModel

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class ProfileGalleryFragment : Fragment(), RecyclerItemClickListener.OnItemClickListener {

    /**
     * ButterKnife fills these bound views in onCreateView, and unbind clears them in
     * onDestroyView, so they are null outside the view's lifetime.
     */
    @JvmField
    @BindView(R.id.layout_no_data)
    var layout_no_data: View? = null

    @JvmField
    @BindView(R.id.rv_gallery)
    var rv_gallery: RecyclerView? = null

    @JvmField
    @BindView(R.id.swipe_refresh_layout)
    var swipe_refresh_layout: SwipeRefreshLayout? = null

    @JvmField
    @BindView(R.id.tv_empty_description)
    var tv_empty_description: TextView? = null

    @JvmField
    @BindView(R.id.tv_empty_title)
    var tv_empty_title: TextView? = null


    /**
     * Comes only from the "isMe" argument and is passed to the adapter; the empty-state text
     * instead compares IDs with the stored user ID.
     */
    private var isOwnProfile = false

    private var unbinder: Unbinder? = null

    private var viewModel: ContentViewModel? = null
    private var adapter: ProfileGalleryAdapter? = null
    private var mediaType: String? = null
    private var user: User? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // onResume and onItemClick dereference user and mediaType with !!, so the fragment
            // must be created through newInstance with non-null values.
            mediaType = arguments!!.getString("media_type")
            user = arguments!!.getSerializable("user") as User?
            isOwnProfile = arguments!!.getBoolean("isMe")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.profile_gallery_fragment, container, false)
        unbinder = ButterKnife.bind(this, view)
        // The adapter starts empty and gets its data only from showContents.
        adapter = ProfileGalleryAdapter(activity, ArrayList(), isOwnProfile)
        rv_gallery!!.adapter = adapter
        // The span count of 3 matches the column count given to the spacing decoration below.
        val gridLayoutManager = GridLayoutManager(requireContext(), 3)
        rv_gallery!!.layoutManager = gridLayoutManager
        rv_gallery!!.addItemDecoration(
            GridSpacingItemDecoration(
                requireContext(),
                3,
                1,
                false
            )
        )
        rv_gallery!!.addOnItemTouchListener(RecyclerItemClickListener(requireContext(), this))
        // Scoped to the fragment, so the ViewModel outlives view recreation, while the observers
        // are tied to viewLifecycleOwner and end with each view.
        viewModel = ViewModelProvider(this).get(ContentViewModel::class.java)
        viewModel!!.loading.observe(viewLifecycleOwner) { loading: Boolean -> setLoadingIndicator(loading) }
        viewModel!!.errorMessage.observe(
            viewLifecycleOwner
        ) { message: String -> Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show() }
        val filter = IntentFilter().apply {
            addAction("com.miralio.project.girlchat.onUnlockContent")
        }
        // Registered once per created view; onDestroyView unregisters the same receiver instance.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(unlockReceiver, filter)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        unbinder!!.unbind()
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(unlockReceiver)
    }

    override fun onItemClick(view: View, position: Int) {
        val intent = Intent(activity, GalleryActivity::class.java)
        intent.putExtra("user_id", user!!.id)
        intent.putExtra("host_fragment_name", ProfileGalleryFragment::class.java.simpleName)
        // The contents are copied into a new ArrayList, so the extra is a snapshot and later
        // adapter changes don't reach the opened gallery.
        intent.putExtra("contents", ArrayList(adapter!!.contents))
        intent.putExtra("position", position)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Contents reload on every resume, including on return from GalleryActivity.
        viewModel!!.loadContents(user!!.id, mediaType!!)
        viewModel!!.contents.observe(
            viewLifecycleOwner
        ) { contents: List<Content> ->
            if (contents.isEmpty()) {
                showEmptyState()
            } else {
                showContents(contents)
            }
        }
    }

    private val unlockReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents without an action are ignored; only the action added to the filter in
            // onCreateView is handled.
            if (intent.action == null) return

            when (intent.action) {
                "com.miralio.project.girlchat.onUnlockContent" -> {
                    // The broadcast must carry a "content" extra; updateUnlockedContent
                    // dereferences it with !!.
                    val content = intent.getSerializableExtra("content") as Content?
                    updateUnlockedContent(content)
                }
            }
        }
    }

    private fun showEmptyState() {
        layout_no_data!!.visibility = View.VISIBLE

        // The empty state depends on the profile's owner. If the ID matches the stored "user_id",
        // the stored gender picks the texts: 0 gives the female texts and 1 the male texts. Any
        // other value, including the default -1, throws.
        val currentUserId = PrefsUtil.get(context, "user_id", "") as String
        if (user!!.id == currentUserId) {
            val currentUserGender = PrefsUtil.get(context, "gender_int", -1) as Int

            when (currentUserGender) {
                0 -> setEmptyText(
                    R.string.editprofile_no_data_title_female,
                    R.string.editprofile_no_data_description_female
                )
                1 -> setEmptyText(
                    R.string.editprofile_no_data_title_male,
                    R.string.editprofile_no_data_description_male
                )
                else -> throw RuntimeException("Unknown Gender")
            }
        } else {
            showNoDataState()
        }
    }

    private fun setEmptyText(titleId: Int, descriptionId: Int) {
        // The top padding roughly centres a 300dp block. With a 1920px screen at density 3 (900px)
        // and a 100px layout, (1920 - 900) / 2 - 50 = 460px. Before the first layout pass
        // measuredHeight is 0, so only the first half of the formula applies.
        val screenHeight = requireContext().resources.displayMetrics.heightPixels
        val viewHeight = AppInfo.dpToPx(context, 300f).toInt()
        val titleHeight = layout_no_data!!.measuredHeight
        layout_no_data!!.setPadding(0, (screenHeight - viewHeight) / 2 - titleHeight / 2, 0, 0)

        tv_empty_title!!.setText(titleId)
        tv_empty_description!!.setText(descriptionId)
    }

    private fun showNoDataState() {
        // Also subtracts 56dp of tabs and uses only the title's height. With 1920px, 900px and
        // 168px it gives (1920 - 900 - 168) / 2 = 426px, minus half the title height. Only the
        // title text is set here.
        val screenHeight = requireContext().resources.displayMetrics.heightPixels
        val viewHeight = AppInfo.dpToPx(context, 300f).toInt()
        val tabsHeight = AppInfo.dpToPx(
            context,
            56f
        ).toInt()
        val titleHeight = tv_empty_title!!.measuredHeight
        layout_no_data!!.setPadding(0, (screenHeight - viewHeight - tabsHeight) / 2 - titleHeight / 2, 0, 0)

        tv_empty_title!!.setText(R.string.profile_no_data_title)
    }

    fun scrollToTop() {
        // The rv_gallery maybe null at this moment
        if (rv_gallery == null) return
        rv_gallery!!.smoothScrollToPosition(0)
    }

    fun setLoadingIndicator(active: Boolean) {
        // Guards against loading updates that arrive when no view exists, since the bound views
        // would then be null.
        if (view == null) return
        swipe_refresh_layout!!.isRefreshing = active
    }

    fun showContents(contents: List<Content>) {
        // Hides the empty-state layout, which showEmptyState makes visible again for an empty
        // list.
        layout_no_data!!.visibility = View.GONE
        adapter!!.setData(contents)
    }

    private fun updateUnlockedContent(content: Content?) {
        // Only content of this fragment's media type is considered. The first item with the same
        // id is replaced through the adapter, and a content not in the list is ignored.
        if (mediaType == content!!.type) {
            val contents = adapter!!.contents
            for (i in contents.indices) {
                if (contents[i].id == content.id) {
                    adapter!!.unlockContent(i, content)
                    break
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(mediaType: String?, user: User?, isMe: Boolean): ProfileGalleryFragment {
            val fragment = ProfileGalleryFragment()
            val bundle = Bundle()
            bundle.putString("media_type", mediaType)
            bundle.putSerializable("user", user)
            bundle.putBoolean("isMe", isMe)
            fragment.arguments = bundle
            return fragment
        }
    }
}
