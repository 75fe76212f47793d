/*
 * Shows one paged feed list, chosen by the section tag it is created with, and handles reloading,
 * paging, reporting, and opening profiles or the gallery. Every request goes through
 * feedViewModel.loadContent with the section tag, the image or video content type, the parent
 * NewsFeedFragment's filter and a zero-based page. Results come back through contentResults into
 * handleResource; errors come through errorMessage and the following-count answer through
 * likingState. Local broadcasts refresh the list after a liking sync, or swap in a content item
 * after it is unlocked.
 */
package com.miralio.project.girlchat.home.newsfeed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.bean.LikeResults;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.gallery.GalleryActivity;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lovesun.whistalk.R;

import app.common.ui.LoadMoreFooterView;
import app.common.ui.LazyFragment;
import app.content.viewmodel.ContentViewModel;
import app.relation2.RelationViewModel;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedPageFragment extends LazyFragment
        implements BaseQuickAdapter.OnItemChildClickListener
        , BaseQuickAdapter.OnItemClickListener
        , SwipeRefreshLayout.OnRefreshListener
        , BaseQuickAdapter.RequestLoadMoreListener {

    @BindView(R.id.swipe_layout) public SwipeRefreshLayout swipe_layout;
    @BindView(R.id.rv_news_feed) public RecyclerView rv_news_feed;
    @BindDrawable(R.drawable.divider_white) public Drawable divider_white;

    public ViewPager parentPager;
    public NewsFeedAdapter adapter;

    public ContentViewModel feedViewModel;
    public RelationViewModel reportViewModel;
    public Unbinder unbinder;

    /**
     * Set from the fragment arguments. It is also the name passed to loadContent, and for
     * getTrackContents it triggers the following check.
     */
    public String sectionTag;
    public String contentType = "image/jpeg";
    /**
     * Zero-based page index: reset to 0 on refresh and on first load, and incremented before each
     * load-more request.
     */
    public int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The arguments come from newInstance; a fragment created without them fails here.
        sectionTag = bundle.getString("news_feed_section_tag");

        feedViewModel = new ViewModelProvider(this).get(ContentViewModel.class);
        reportViewModel = new ViewModelProvider(this).get(RelationViewModel.class);

        // These observers use the fragment, not its view, as lifecycle owner, so they are
        // registered once per fragment.
        feedViewModel.contentResults.observe(this, this::handleResource);
        feedViewModel.errorMessage.observe(this, this::showError);
        feedViewModel.likingState.observe(this, this::showEmptyState);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_feed_pager_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The container is the parent's ViewPager, kept so that showEmptyState can switch tabs.
        parentPager = (ViewPager) container;
        adapter = new NewsFeedAdapter();
        adapter.setOnLoadMoreListener(this, rv_news_feed);
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        // Load-more fires when the list scrolls to within 5 items of its end.
        adapter.setPreLoadNumber(5);

        rv_news_feed.setHasFixedSize(true);
        rv_news_feed.setLayoutManager(new LinearLayoutManager(requireContext()));
        DividerItemDecoration divider = new DividerItemDecoration(rv_news_feed.getContext(), LinearLayoutManager.VERTICAL);
        divider.setDrawable(divider_white);
        rv_news_feed.addItemDecoration(divider);
        rv_news_feed.setAdapter(adapter);

        swipe_layout.setOnRefreshListener(this);

        reportViewModel.reportResult.observe(getViewLifecycleOwner(), this::showReportResult);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.miralio.project.girlchat.onUnlockContent");
        intentFilter.addAction("com.miralio.project.girlchat.syncLiking");
        // The receiver is registered per view and unregistered in onDestroyView, so broadcasts
        // reach a page only while it has a view.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).registerReceiver(contentReceiver, new IntentFilter(intentFilter));

        observeLikeResults();

        return view;
    }

    @Override
    public void loadData() {}

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each time a view is created, the list is loaded afresh from page 0. The cast requires
        // the parent to be a NewsFeedFragment.
        page = 0;
        feedViewModel.loadContent(
                sectionTag, contentType, ((NewsFeedFragment) getParentFragment()).getFilter(), page
        );
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(contentReceiver);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The other child views the adapter registers, the nickname and the avatar, open that
        // user's profile.
        if (view.getId() == R.id.iv_action_report) {
            showReportDialog(this.adapter.getUserId(position));
        } else {
            Intent intent = new Intent(requireContext(), ProfileActivity.class);
            intent.putExtra("user_id", this.adapter.getUserId(position));
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(requireActivity(), GalleryActivity.class);
        intent.putExtra("host_fragment_name",
                getClass().getSimpleName());
        // The gallery gets a copy of the current list plus the position, filter, page and section
        // tag, which is enough to keep paging the same query. The copy is an ArrayList so that the
        // list travels as a Serializable extra.
        intent.putExtra("contents", new ArrayList<>(adapter.getData()));
        intent.putExtra("position", position);
        intent.putExtra("lockType", ((NewsFeedFragment) getParentFragment()).getFilter());
        intent.putExtra("page", page);
        intent.putExtra("sort", sectionTag);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Set explicitly because applyFilter, the type buttons and the sync broadcast also call
        // this method, not only the swipe gesture.
        swipe_layout.setRefreshing(true);

        page = 0;
        feedViewModel.loadContent(
                sectionTag, contentType, ((NewsFeedFragment) getParentFragment()).getFilter(), page
        );
    }

    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request, and showError steps it back if that load fails.
        // For example, if page 2 fails, page returns to 1 and the next load-more asks for 2 again.
        page += 1;
        feedViewModel.loadContent(
                sectionTag, contentType, ((NewsFeedFragment) getParentFragment()).getFilter(), page
        );
    }

    @OnClick(R.id.radio_image)
    public void clickImageButton() {
        contentType = "image/jpeg";
        onRefresh();
    }

    @OnClick(R.id.radio_video)
    public void clickVideoButton() {
        contentType = "video/mp4";
        onRefresh();
    }

    public final void handleResource(Resource<ResultsPage<Content>> resource) {
        // Any loading state clears the list and shows the loading view; a finished state stops the
        // swipe spinner.
        setLoadingIndicator(resource.isLoading());
        if (resource.isSuccess()) {
            addContents(resource.data.getData());
            // When hasMore is true, the load-more footer stays active; otherwise loadMoreEnd marks
            // the list complete and stops further requests.
            if (resource.data.hasMore()) adapter.loadMoreComplete();
            else adapter.loadMoreEnd();
        }
    }

    public final void setLoadingIndicator(boolean active) {
        if (active) {
            adapter.setNewData(null);
            adapter.setEmptyView(R.layout.view_loading, (ViewGroup) rv_news_feed.getParent());
        } else {
            swipe_layout.setRefreshing(false);
        }
    }

    public final void addContents(List<Content> newContents) {
        // An empty result shows the empty view instead of adding rows.
        if (newContents.isEmpty()) {
            showEmptyView();
        } else {
            adapter.addData(newContents);
        }
    }

    public final void showEmptyView() {
        adapter.setEmptyView(R.layout.view_empty, (ViewGroup) rv_news_feed.getParent());
        // The empty view is set before checkLikingCount because showEmptyState, fed by
        // likingState, writes its message into that view's tv_error.
        if (sectionTag.equals("getTrackContents")) {
            feedViewModel.checkLikingCount();
        }
    }

    public final void updateContent(Content content) {
        List<Content> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            // Items are matched by id and only the first match is replaced; if no row has that id,
            // the list is left as it is.
            if (data.get(i).getId().equals(content.getId())) {
                adapter.setData(i, content);
                break;
            }
        }
    }

    private void showError(String message) {
        // When no rows are shown, the message goes into the empty view; otherwise the rows stay
        // and the message is shown as a toast.
        if (adapter.getData().isEmpty()) {
            swipe_layout.setRefreshing(false);
            adapter.setNewData(null);
            adapter.setEmptyView(R.layout.view_empty, (ViewGroup) rv_news_feed.getParent());
            TextView emptyTV = adapter.getEmptyView().findViewById(R.id.tv_error);
            emptyTV.setText(message);
        } else {
            // A failed load-more rolls the page back and marks the footer failed, so the same page
            // is requested again.
            if (adapter.isLoading()) {
                page--;
                adapter.loadMoreFail();
            }
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void showEmptyState(Boolean isNoFollow) {
        TextView emptyTV = adapter.getEmptyView().findViewById(R.id.tv_error);
        if (isNoFollow) {
            emptyTV.setText(R.string.no_follow);
            parentPager.setCurrentItem(1);
        } else {
            emptyTV.setText(R.string.news_feed_following_image_empty);
        }
    }

    private void submitReport(String userId, MaterialDialog dialog, CharSequence input) {
        // The dialog parameter is not used; the typed text is sent unchanged as the reason.
        String reason = input.toString();
        reportViewModel.reportUser(userId, reason);
    }

    public final void showReportDialog(final String userId) {
        new MaterialDialog.Builder(requireContext())
                .title(R.string.report_title)
                .inputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input(R.string.report_hint, 0,
                        false, (dialog, input) -> submitReport(userId, dialog, input))
                .show();
    }

    public final void observeLikeResults() {
        // The observer is bound to the fragment's lifecycle, so it is dropped when the fragment is
        // destroyed.
        LiveEventBus.get("like_results", LikeResults.class).
                observe(this, results -> refreshOnLike(results));
    }

    private void refreshOnLike(LikeResults results) {
        loadData();
    }

    private void showReportResult(Resource resource) {
        // Only success is reported to the user; a failed report shows nothing.
        if (resource.isSuccess()) {
            Toast.makeText(requireContext(), R.string.report_success, Toast.LENGTH_SHORT).show();
        }
    }

    public final BroadcastReceiver contentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored, and only the two actions registered in
            // onCreateView are handled.
            if (intent.getAction() == null) return;

            if ("com.miralio.project.girlchat.syncLiking".equals(intent.getAction())) {
                onRefresh();
            } else if ("com.miralio.project.girlchat.onUnlockContent".equals(intent.getAction())) {
                // The unlocked item arrives as a serialized Content extra and replaces the row
                // that has the same id.
                updateContent((Content) intent.getSerializableExtra("content"));
            }
        }
    };

    /**
     * Stores the section tag in the arguments so it is restored when the system recreates the
     * fragment.
     */
    public static NewsFeedPageFragment newInstance(String sectionTag) {
        NewsFeedPageFragment fragment = new NewsFeedPageFragment();

        Bundle bundle = new Bundle();
        bundle.putString("news_feed_section_tag", sectionTag);
        fragment.setArguments(bundle);

        return fragment;
    }
}
