/*
 * Shows a paged list of users who liked one content item, where each row can open that user's
 * profile or toggle following them. The content id comes from the host activity's intent, and
 * `ContentFeedViewModel.loadLikes` is called with a page counter that this fragment advances on
 * each request and steps back after a failed load-more. The likes result feeds the adapter, which
 * replaces or appends rows and sets the load-more footer. Follow changes go through an
 * activity-scoped `SearchViewModel`, whose relation events are re-sent as a local broadcast.
 */
package com.miralio.project.girlchat.gallery

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.feed.ContentFeedViewModel
import app.relation2.RelationViewModel
import app.viewmodel.search.SearchViewModel
import app.common.ui.LoadMoreFooterView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.miralio.project.girlchat.bean.UserRelationInfo
import com.miralio.project.girlchat.databinding.FragmentLikeListBinding
import com.miralio.project.girlchat.profile.ProfileActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lovesun.whistalk.R

/**
 * Use the [LikeListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LikeListFragment : Fragment(), BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemChildClickListener {
    private val viewBinding by viewBinding(FragmentLikeListBinding::bind)
    /**
     * Index of the next page to request. Each `loadLikes` call uses `page++`, so it sends the
     * current value and then advances. For example, a resume requests page 0 and leaves 1, so the
     * first load-more asks for page 1.
     */
    private var page = 0

    /**
     * Although it is public, `onViewCreated` overwrites it with the intent extra, so any value set
     * before that point is replaced.
     */
    var contentId: String? = null

    private var adapter: LikeItemAdapter? = null
    private var viewModel: ContentFeedViewModel? = null
    private var searchViewModel: SearchViewModel? = null
    private var relationViewModel: RelationViewModel? = null

    /**
     * Runs for each `relationEvent` emission and sends an in-app broadcast, so other local
     * receivers can resync their liking state after a follow change.
     */
    private fun onUpdateRelationSuccess() {
        val intent = Intent("com.miralio.project.girlchat.syncLiking")
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }

    private fun setupRecycleView() {
        adapter = LikeItemAdapter()
        val layoutManager = LinearLayoutManager(context)
        viewBinding.recyclerView.layoutManager = layoutManager
        viewBinding.recyclerView.adapter = adapter
        // Binding to the recycler view lets the adapter call `onLoadMoreRequested` when the footer
        // scrolls into view.
        adapter!!.setOnLoadMoreListener(this, viewBinding.recyclerView)
        adapter!!.onItemClickListener = this
        adapter!!.onItemChildClickListener = this
        adapter!!.setLoadMoreView(LoadMoreFooterView())
    }

    /**
     * A refresh replaces all rows and a later page appends to them. `hasMore` decides whether the
     * footer keeps offering more (`loadMoreComplete`) or shows the end state (`loadMoreEnd`).
     */
    private fun showUserList(
        userList: List<UserRelationInfo>,
        isRefresh: Boolean,
        hasMore: Boolean
    ) {
        if (isRefresh)
            adapter!!.setNewData(userList)
        else
            adapter!!.addData(userList)

        if (hasMore)
            adapter!!.loadMoreComplete()
        else
            adapter!!.loadMoreEnd()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_like_list, container, false)
    }

    /**
     * Photo and nickname taps open the profile. A tap on the follow checkbox arrives after the box
     * has already toggled, so `isChecked` is the new state. The adapter's like flag and the button
     * label change at once, without waiting for the follow or unfollow request to finish.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        view?.let {
            when (view.id) {
                com.lovesun.whistalk.R.id.iv_photo, com.lovesun.whistalk.R.id.tv_nickname ->
                    startActivity(Intent(context, ProfileActivity::class.java).apply {
                        putExtra("user_id", this@LikeListFragment.adapter!!.getUserId(position))
                    })
                com.lovesun.whistalk.R.id.cb_follow -> {
                    val checkBox = view as CheckBox
                    val userid: String = this.adapter!!.getUserId(position)
                    this.adapter!!.setLike(position, checkBox.isChecked)
                    if (checkBox.isChecked) {
                        searchViewModel!!.follow(userid)
                        checkBox.text = getString(com.lovesun.whistalk.R.string.btn_followed)
                    } else {
                        searchViewModel!!.unfollow(userid)
                        checkBox.text = getString(com.lovesun.whistalk.R.string.btn_follow)
                    }
                }
            }
        }
    }

    /**
     * A tap anywhere else on the row opens the same profile as a photo or nickname tap.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        startActivity(Intent(context, ProfileActivity::class.java).apply {
            putExtra("user_id", this@LikeListFragment.adapter!!.getUserId(position))
        })
    }

    /**
     * Requests the current page and advances the counter for the next request.
     */
    override fun onLoadMoreRequested() {
        viewModel!!.loadLikes(contentId!!, LIMIT_COUNT, page++)
    }

    override fun onResume() {
        super.onResume()
        // contentId is read from the host activity's "contentId" extra in onViewCreated. Without
        // it, nothing is loaded. Every resume reloads from page 0.
        if (contentId != null) {
            page = 0
            viewModel!!.loadLikes(contentId!!, LIMIT_COUNT, page++)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycleView()
        // Scoped to the activity, so this instance is shared with anything else in the same
        // activity that asks for it.
        searchViewModel = ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)
        searchViewModel!!.relationEvent.observe(viewLifecycleOwner) {
                onUpdateRelationSuccess()
            }
        searchViewModel!!.errorMessage.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
        }
        relationViewModel = ViewModelProvider(requireActivity())[RelationViewModel::class.java]

        // Scoped to this fragment, so its likes results and errors belong to this list only.
        viewModel = ViewModelProvider(this)[ContentFeedViewModel::class.java]
        contentId = requireActivity().intent.extras?.getString("contentId")
        // Every result, including an empty page, updates the list and the load-more footer state.
        viewModel!!.getLikesResult().observe(viewLifecycleOwner) { (data, isRefresh, hasMore) ->
            showUserList(data, isRefresh, hasMore)
        }
        viewModel!!.errorMessage.observe(viewLifecycleOwner) {
            Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
            // Rolls back the increment from a failed load-more so the retry asks for the same
            // page. For example, requesting page 2 leaves `page` at 3, and the failure restores it
            // to 2.
            if (adapter!!.isLoading) {
                page--
                adapter!!.loadMoreFail()
            }
            // Registered on every feed error, including errors from a failed load-more.
            adapter!!.setEmptyView(R.layout.view_empty, viewBinding.recyclerView.parent as ViewGroup)
        }

    }

    companion object {
        /**
         * Page size passed as the limit on every `loadLikes` call.
         */
        private const val LIMIT_COUNT = 10

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment LikeListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            LikeListFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
