/*
 * Shows a swipeable full-screen gallery of media items, each a JPEG image or an MP4 video, with
 * author info, like state, like count and a lock overlay for paid items. The factory methods put a
 * list or a single item into the arguments, and onCreate reads them back. onCreateView wires the
 * pager, the view model observers and the tap gesture. onStart binds the starting item once, and
 * later items are bound on each page change. Likes, unlocks and feed paging go through
 * ContentFeedViewModel, whose LiveData results flow back into bindContent, setPagerContents and
 * onContentUnlocked.
 */
package com.miralio.project.girlchat.gallery

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import butterknife.BindColor
import butterknife.BindDrawable
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.miralio.project.girlchat.NavActivity
import com.miralio.project.girlchat.bean.Content
import com.miralio.project.girlchat.bean.LikeResults
import com.miralio.project.girlchat.profile.ProfileActivity
import com.miralio.project.girlchat.quickbilling.QuickBillingFragment
import com.miralio.project.girlchat.util.LogUtil
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.lovesun.whistalk.R

import com.miralio.project.girlchat.databinding.FragmentGalleryBinding
import app.feed.ContentFeedViewModel
import app.feed.MediaPagerAdapter
import app.core.GlideProvider
import app.util.PrefsUtil

/**
 * Views are bound by ButterKnife in onCreateView, so every view field below is null until then and
 * is used with !! afterwards.
 */
class GalleryFragment : Fragment() {
    /**
     * Backing list for the pager, indexed by pager position; in single-item mode it is built in
     * onCreateView.
     */
    private var contents: List<Content>? = null
    private var content: Content? = null
    private var sort: String? = null
    /**
     * Page number used for feed paging; -1, the default when no "page" argument was given, turns
     * paging off in onPageSelected.
     */
    private var pageIndex = 0
    /**
     * Copied into the view model's sortOrder in onStart when not null.
     */
    private var lockType: String? = null
    private var position = 0
    /**
     * Ensures onStart binds the starting item only once per fragment instance, not on every return
     * to the foreground.
     */
    private var firstStart = true
    private var pagerAdapter: MediaPagerAdapter? = null
    private var viewModel: ContentFeedViewModel? = null
    private var gestureDetector: GestureDetector? = null
    private var userId: String? = null
    private lateinit var binding:FragmentGalleryBinding

    @JvmField
    @BindView(R.id.view_pager)
    var viewPager: ViewPager? = null

    @JvmField
    @BindView(R.id.iv_photo)
    var iv_photo: ImageView? = null

    @JvmField
    @BindView(R.id.tv_nickname)
    var tv_nickname: TextView? = null

    @JvmField
    @BindView(R.id.tv_title)
    var tv_title: TextView? = null

    @JvmField
    @BindView(R.id.gp_lock)
    var gp_lock: Group? = null

    @JvmField
    @BindView(R.id.iv_like)
    var iv_like: ImageView? = null

    @JvmField
    @BindView(R.id.container_gallery_item_info)
    var container_gallery_item_info: View? = null

    @JvmField
    @BindView(R.id.iv_back)
    var iv_back: ImageView? = null

    @JvmField
    @BindView(R.id.tv_like_count)
    var tv_like_count: TextView? = null

    /**
     * Mutated and tinted white in onCreateView before being placed as the unlock button's start
     * drawable.
     */
    @JvmField
    @BindDrawable(R.drawable.ic_lock)
    var ic_lock: Drawable? = null

    @JvmField
    @BindColor(R.color.transparent_white_percent_20)
    var transparent_white_percent_20: ColorStateList? = null

    @JvmField
    @BindColor(R.color.transparent_black_percent_30)
    var transparent_black_percent_30: ColorStateList? = null

    @JvmField
    @BindView(R.id.tv_points)
    var tv_points: TextView? = null

    @JvmField
    @BindView(R.id.btn_unlock)
    var btn_unlock: Button? = null

    /**
     * 좋아요 처리
     * 한사람당 한개의 좋아요만 가능
     */
    fun likeContent(content:Content){
        // Reads the stored user id with an empty-string default, so with no stored id the
        // self-check only matches content whose userId is also empty.
        val myUserId = PrefsUtil.get(requireContext(), "user_id", "") as String
        if(myUserId ==  content.userId)
            return

        // The request is sent only while the item is not yet liked, matching the one-like-per-user
        // rule above.
        if(content.isLiked == 0) {
            viewModel!!.likeContent(content.id)
            // The returned like result rebinds the header, which swaps the icon to liked and drops
            // the click listener.
            viewModel!!.getLikeResults().observe(viewLifecycleOwner) {
                bindContent(it.content)
            }
        }
    }


    private fun loadContent(content: Content) {
        // Items without an author id cannot be bound yet; the view model fills in the user and
        // emits through getContentEvent, which calls bindContent.
        if (TextUtils.isEmpty(content.userId)) {
            // Content without a user id gets its user info filled in by the view model
            viewModel!!.fillContentUser(content, userId!!)
        } else {
            bindContent(content)
        }
    }

    /**
     * Hides the lock group for unlocked items; otherwise shows the price in points and picks the
     * button text by media type, throwing for any type other than JPEG or MP4.
     */
    private fun updateLockState(content: Content) {
        var type = content.type
        if (!content.isLocked) {
            gp_lock!!.visibility = View.GONE
            return
        } else {
            gp_lock!!.visibility = View.VISIBLE
            tv_points!!.text = content.points.toString()
        }
        when (type) {
            "image/jpeg" -> btn_unlock!!.setText(R.string.gallery_unlock_image_button)
            "video/mp4" -> btn_unlock!!.setText(R.string.gallery_unlock_video_button)
            else -> throw RuntimeException("Unknown Media Type")
        }
    }

    /**
     * Restores the overlay at once, while hideInfo fades it out with an animation.
     */
    private fun showInfo() {
        container_gallery_item_info!!.alpha = 1f
        iv_back!!.alpha = 1f
    }

    /**
     * Fills the overlay header for one item, and is called again whenever a like or user lookup
     * returns, so every view state is set here, not assumed.
     */
    private fun bindContent(content: Content) {
        GlideProvider.with(this)
            .load(content.userThumbnailUrl)
            .placeholder(R.drawable.placeholder_avatar)
            .circleCrop()
            .into(iv_photo!!)

        tv_nickname!!.text = content.nickname
        tv_title!!.text = content.title

        //내가 쓴글이면 좋아요 표시
        var myUserId = PrefsUtil.get(requireContext(), "user_id", "") as String
        // Clears any listener left from the previously bound item, so only the unliked, non-own
        // branch ends up clickable.
        iv_like!!.setOnClickListener(null)
        if (content.isLiked == 1)
            iv_like!!.setImageResource(R.drawable.ic_liked)
        else if (myUserId == content.userId)
            iv_like!!.setImageResource(R.drawable.ic_liked)
        else {
            iv_like!!.setImageResource(R.drawable.ic_unliked)
            iv_like!!.setOnClickListener { likeContent(content) }
        }

        // The included info panel is hidden on every bind.
        binding.includeInfo.infoContainer.visibility = View.GONE

        //좋아요 카운트 표시
        if (content.likeCount == 0) {
            tv_like_count!!.visibility = View.GONE
        } else if (content.likeCount == 1) {
            // With exactly one like, the text names either the viewer or the single liker.
            tv_like_count!!.visibility = View.VISIBLE
            if (content.isLiked == 1) {
                tv_like_count!!.text = getString(R.string.like_count_1_myself)
            } else {
                // If there is no liker nickname, the text is not set and keeps whatever the
                // previous binding wrote.
                content.likedUserInfo?.nickname?.let {
                    tv_like_count!!.text = getString(R.string.like_count_1, it)
                }
            }
        } else {
            tv_like_count!!.visibility = View.VISIBLE
            if (content.isLiked == 1) {
                // The count excludes the first named person; for example likeCount 3 with isLiked
                // 1 formats the "myself" string with 2.
                tv_like_count!!.text = getString(R.string.like_count_2_myself, content.likeCount!!-1)
            } else {
                content.likedUserInfo?.nickname?.let {
                    tv_like_count!!.text =
                        getString(R.string.like_count_2, it, content.likeCount!!-1)
                }
            }
        }
        // Only the item's own author can tap the count, which opens NavActivity with the item id;
        // other users' taps do nothing.
        tv_like_count!!.setOnClickListener {
            if(content.userId == null){
                LogUtil.e("content.userId == null")
                return@setOnClickListener
            }
            if(content.userId != myUserId)
                return@setOnClickListener

            val intent = Intent(requireContext(), NavActivity::class.java)
            intent.putExtra("contentId", content.id)
            requireActivity().startActivity(intent)
        }
        // The nickname chip gets a light tint on images and a dark tint on videos, and any other
        // type throws.
        when (content.type) {
            "image/jpeg" -> tv_nickname!!.backgroundTintList = transparent_white_percent_20
            "video/mp4" -> tv_nickname!!.backgroundTintList = transparent_black_percent_30
            else -> throw RuntimeException("Unknown Media Type")
        }
    }

    /**
     * Appends a newly loaded feed page to the adapter; the contents list is passed to the adapter
     * at creation, and this file does not add to it itself.
     */
    private fun setPagerContents(list: List<Content>) {
        pagerAdapter!!.addItems(list)
    }

    /**
     * Runs when the view model reports a successful unlock; index is the pager position captured
     * in unlock, and the page fragment there is cast by media type to refresh it with the unlocked
     * item.
     */
    private fun onContentUnlocked(index: Int, content: Content) {
        when (content.type) {
            "image/jpeg" -> {
                (pagerAdapter!!.getFragment(index) as ImagePagerFragment).updateContent(content)
            }
            "video/mp4" -> {
                (pagerAdapter!!.getFragment(index) as VideoPagerFragment).setContent(content)
            }
        }
        gp_lock!!.visibility = View.GONE

        // Broadcasts the unlocked item locally under this action so other screens in the app can
        // update.
        val intent = Intent("com.miralio.project.girlchat.onUnlockContent")
        intent.putExtra("content", content)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)

        //token 결제 추적(firebase)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        // Logs the spend to both Firebase Analytics and the Facebook app events logger.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, null)
        val eventName: String = AppEventsConstants.EVENT_NAME_SPENT_CREDITS
        AppEventsLogger.newLogger(this.requireContext())
            .logEvent(eventName)
    }

    /**
     * These bus observers are tied to the fragment lifecycle, not the view lifecycle, so the
     * isAdded check guards against calls while detached.
     */
    private fun observeEvents() {
        com.jeremyliao.liveeventbus.LiveEventBus.get("like_results", LikeResults::class.java).observe(this) {
            if(isAdded && it != null) {
                bindContent(it.content)
            }
        }
        // The second value of the posted Pair is shown as the toast text.
        com.jeremyliao.liveeventbus.LiveEventBus.get("error_event", android.util.Pair::class.java).observe(this) {
            if(isAdded && it != null) {
                Toast.makeText(requireContext(), it.second.toString(), Toast.LENGTH_SHORT).show()
            }
        }
    }

    @OnClick(R.id.iv_back)
    fun closeGallery() {
        requireActivity().finish()
    }

    @OnClick(R.id.tv_nickname)
    fun navigateToProfile() {
        val intent = Intent(requireContext(), ProfileActivity::class.java)
        // Uses the author of the currently shown page, then finishes this activity after starting
        // the profile.
        intent.putExtra("user_id", contents!![viewPager!!.currentItem].userId)
        startActivity(intent)
        requireActivity().finish()
    }

    private fun hideInfo() {
        // Animates to transparent; the tap toggle in onCreateView compares alpha exactly to 1, so
        // a tap during this fade calls showInfo.
        container_gallery_item_info!!.animate().alpha(0f)
        iv_back!!.animate().alpha(0f)
    }

    private fun showQuickBilling() {
        var tag : String
        // The purchase tag is chosen from the first item's type, not the current page's type.
        val type = contents!![0].type
        tag = when (type) {
            "image/jpeg" -> "in_app_purchase_photo_unlock"
            "video/mp4" -> "in_app_purchase_film_unlock"
            else -> throw java.lang.RuntimeException("Unknown Media Type")
        }
        // Shown as a child dialog fragment under this tag.
        QuickBillingFragment.newInstance(tag).show(childFragmentManager, "QuickBillingFragment")
    }


    @OnClick(R.id.btn_unlock)
    fun unlock() {
        // The index is captured when the dialog opens, so the unlock result targets this page even
        // if the user swipes before confirming.
        val index = viewPager!!.currentItem
        val contents = contents!![index]
        val dialog = MaterialDialog.Builder(requireContext())
            .content(R.string.gallery_unlock_points_hint, contents.points)
            .positiveText(R.string.dialog_positive)
            .negativeText(R.string.dialog_negative)
            .onPositive(
                { dialog: MaterialDialog?, which: DialogAction? ->
                    viewModel!!.unlockContent(
                        index,
                        contents
                    )
                }
            )
        dialog.show()
    }
    /**
     * newInstance is the only factory that passes a page number, so the other two leave paging
     * off; newContentInstance also passes no position, which reads back as 0.
     */
    companion object {
        @JvmStatic
        fun newInstance(
            position: Int, contents: List<Content>?, lockType: String?,
            page: Int, sortBy: String?
        ): GalleryFragment {
            val args = Bundle()
            args.putInt("position", position)
            // Copied into an ArrayList so it can be stored as Serializable; a null list throws
            // here.
            args.putSerializable("contents", ArrayList(contents!!))
            args.putString("lockType", lockType)
            args.putInt("page", page)
            args.putString("sort", sortBy)
            val fragment =
                GalleryFragment()
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newUserInstance(
            position: Int, contents: List<Content>?,
            userId: String?, sort: String? ): GalleryFragment {
            val args = Bundle()
            args.putInt("position", position)
            args.putSerializable("contents", ArrayList(contents!!))
            args.putString("userId", userId)
            args.putString("sort", sort)
            val fragment =
                GalleryFragment()
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newContentInstance(content: Content?, userId: String?): GalleryFragment {
            val args = Bundle()
            args.putSerializable("content", content)
            args.putString("userId", userId)
            val fragment =
                GalleryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = requireArguments().getInt("position")
        // Either "contents" or "content" is present, depending on the factory; the other reads
        // back as null.
        contents = requireArguments().getSerializable("contents") as List<Content>?
        content = requireArguments().getSerializable("content") as Content?
        lockType = requireArguments().getString("lockType")
        // The -1 default marks instances without paging.
        pageIndex = requireArguments().getInt("page", -1)
        userId = requireArguments().getString("userId")
        sort = requireArguments().getString("sort")
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentGalleryBinding.inflate(inflater, container, false)

        // Binding must follow inflation and come before any view field below is used.
        ButterKnife.bind(this, binding.root)
        // Scoped to this fragment, so the view model lives as long as the fragment.
        viewModel = ViewModelProvider(this)[ContentFeedViewModel::class.java]
        viewModel!!.getFeedResult().observe(viewLifecycleOwner) { feedResult ->
            setPagerContents(
                feedResult.data
            )
        }
        viewModel!!.getContentEvent().observe(viewLifecycleOwner) { content ->
            bindContent(content)
        }
        // The unlock result is a pair of pager index and unlocked item, cast back to those types.
        viewModel!!.getUnlockResult().observe(viewLifecycleOwner) { pair ->
            onContentUnlocked(
                pair.first as Int,
                pair.second as Content
            )
        }

        // This event opens the quick billing dialog, not a logout.
        viewModel!!.forceLogoutEvent.observe(viewLifecycleOwner){
            showQuickBilling()
        }

        viewModel!!.errorMessage.observe(viewLifecycleOwner){
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }

        // Mutating first gives this drawable its own state, so the white tint does not spread to
        // other users of the same resource.
        ic_lock!!.mutate()
        ic_lock!!.setTint(Color.WHITE)
        btn_unlock!!.setCompoundDrawablesRelativeWithIntrinsicBounds(
            ic_lock, null,
            null, null
        )
        // In single-item mode a one-element list is built, or an empty list if no item was passed.
        if (contents == null) {
            val contents: MutableList<Content> = ArrayList()
            if (content != null) {
                contents.add(content!!)

                LogUtil.d("content : "+ Gson().toJson(content))
            }
            this.contents = contents
        }
        pagerAdapter = MediaPagerAdapter(childFragmentManager, contents!!)
        viewPager!!.setAdapter(pagerAdapter)
        // The page listener is added after this call, so the initial page is not reported to it;
        // onStart binds that item instead.
        viewPager!!.setCurrentItem(position)
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Loads the next page of 10 when the selected position is in the last five; for
                // example, with 20 items, position 15 is above 14 and triggers it. The sort
                // argument must be set whenever paging is on.
                if (pageIndex != -1 && position > contents!!.size - 6) {
                    val model = viewModel!!
                    val sortBy = sort!!
                    pageIndex++
                    model.loadFeed(sortBy, 10, pageIndex)
                }
                // Each newly selected page rebinds the header and the lock overlay for its item.
                val contents = contents!![position]
                loadContent(contents)
                updateLockState(contents)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        gestureDetector = GestureDetector(
            requireContext(),
            object : GestureDetector.SimpleOnGestureListener() {
                // A confirmed single tap toggles the overlay, so the tap is not taken as the start
                // of a swipe.
                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    if (container_gallery_item_info!!.alpha == 1f) {
                        hideInfo()
                    } else {
                        showInfo()
                    }
                    return true
                }
            })
        // Every pager touch is passed to the gesture detector, and its return value is returned
        // from the listener.
        viewPager!!.setOnTouchListener(object: View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event != null) {
                    return gestureDetector!!.onTouchEvent(event)
                }
                return false
            }
        })
        // The bus observers are registered on each view creation.
        observeEvents()
        return binding.root
    }


    override fun onStart() {
        super.onStart()
        if (firstStart) {
            // Binds the item at the starting position; the pager listener only covers later
            // selections.
            val contents = contents!![position]
            loadContent(contents)
            updateLockState(contents)
            val contentType = contents.type
            // The view model's content type comes from the starting item and is not changed when
            // swiping to other items.
            viewModel!!.contentType = contentType
            if (lockType != null) viewModel!!.sortOrder = lockType!!
            firstStart = false
        }
    }
}
