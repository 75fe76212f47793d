/*
 * Builds the home board screen: a tabbed pager of feed pages chosen by the stored gender, a
 * promotion banner pager, and entry buttons for live streaming, matching, games and search.
 * onViewCreated reads the gender preference, creates the three view models, fills TabPagerAdapter
 * and then calls observeViewModels, which connects LiveData from BoardViewModel, MainViewModel,
 * PurchaseViewModel and the app's BillingClientLifecycle to the view handlers. A purchase travels
 * from billing updates to verification, then through the success event to consumption and a points
 * reload. The local broadcast receiver is registered in onResume and removed in onPause, so config
 * reloads from it only happen while the screen is resumed.
 */
package com.miralio.project.girlchat.home.board;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindArray;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.GeneralWebViewActivity;
import com.miralio.project.girlchat.bean.Config;
import com.miralio.project.girlchat.bean.Content;
import com.miralio.project.girlchat.bean.Promotion;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.billing.BillingClientLifecycle;
import com.miralio.project.girlchat.dailygame.DailyGameActivity;
import com.miralio.project.girlchat.gallery.GalleryActivity;
import com.miralio.project.girlchat.game.GameActivity;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.miralio.project.girlchat.main.MainViewModel;
import com.miralio.project.girlchat.match.MatchActivity;
import com.miralio.project.girlchat.pickgame.PickGameActivity;
import com.miralio.project.girlchat.rank.RankActivity;
import com.miralio.project.girlchat.search.SearchActivity;
import com.miralio.project.girlchat.streaming.StreamingActivity;
import com.miralio.project.girlchat.util.LogUtil;
import com.miralio.project.girlchat.views.AutoScrollViewPager;
import com.android.billingclient.api.Purchase;
import com.google.android.material.tabs.TabLayout;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;
import app.core.ViewModelFactory;
import app.billing.purchase.PurchaseViewModel;
import app.util.PrefsUtil;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Also serves as the tab listener, so tapping a tab switches the pager and tapping the current tab
 * again scrolls that page back to the top.
 */
public class BoardFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    /**
     * Gender read from preferences in onViewCreated. A value of 0 selects the female titles and
     * feeds, 1 turns on the game and daily game checks, and any other value, including the -1
     * default, falls to the male tab set.
     */
    public int gender;

    public BoardViewModel boardViewModel;
    public TabPagerAdapter pagerAdapter;
    public MainViewModel mainViewModel;

    @BindArray(R.array.board_page_titles_female) public String[] board_page_titles_female;
    @BindArray(R.array.board_page_titles_male) public String[] board_page_titles_male;

    @BindDrawable(R.drawable.bg_banner_default) public Drawable bg_banner_default;

    @BindView(R.id.iv_float_button) public ImageView iv_float_button;
    @BindView(R.id.iv_daily_game) public ImageView iv_daily_game;
    @BindView(R.id.iv_match_entrance) public ImageView iv_match_entrance;

    @BindView(R.id.iv_start_live) public ImageView iv_start_live;
    @BindView(R.id.iv_live_feed) public ImageView iv_live_feed;
    @BindView(R.id.iv_live) public ImageView iv_live;

    @BindView(R.id.iv_game) public ImageView iv_game;
    @BindView(R.id.viewPager) public ViewPager viewPager;
    @BindView(R.id.tabLayout) public TabLayout tabLayout;

    @BindView(R.id.vp_banner) public AutoScrollViewPager vp_banner;

    @BindView(R.id.iv_rank) public ImageView iv_rank;
    public BillingClientLifecycle billingLifecycle;
    public PurchaseViewModel purchaseViewModel;

    /**
     * Feed method names, one per tab; the title at the same index in the matching string array
     * labels each one.
     */
    public final List<String> defaultMaleFeeds = Arrays.asList("getTrackFeed",
            "getNewFeed",
            "getOnlineFeed");

    public List<String> maleFeeds;

    /**
     * Four-feed list that onViewCreated assigns to femaleFeeds, so the gender 0 layout has one
     * more tab than the male layout.
     */
    public final List<String> feedsWithBest = Arrays.asList("getTrackFeed",
            "getNewFeed",
            "getBestFeed",
            "getOnlineFeed");

    /**
     * Replaced by feedsWithBest in onViewCreated before it is read.
     */
    public List<String> femaleFeeds = Arrays.asList("getTrackFeed",
            "getNewFeed",
            "getOnlineFeed");
    /**
     * Holds the view bindings created in onCreateView; onDestroyView releases them, after which
     * the bound view fields are null.
     */
    public Unbinder unbinder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.board_fragment, container, false);
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields to null, so handlers that can still run afterwards,
        // such as onTabSelected, have to check them first.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver only hears broadcasts while
        // the fragment is resumed.
        LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(systemEventReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only the first.
        boardViewModel.start();
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(systemEventReceiver, new IntentFilter("fast_pair_system"));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if(viewPager == null) return;
        viewPager.setCurrentItem(tab.getPosition(), true);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // getItem returns the fragment instance stored in the page list. Its view is null until
        // that page has been created, and in that case there is nothing to scroll.
        Fragment page = pagerAdapter.getItem(tab.getPosition());
        if(page == null || page.getView() == null) return;
        RecyclerView rv = page.getView().findViewById(R.id.rv_board);
        if (rv == null) {
            return;
        }
        rv.smoothScrollToPosition(0);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Defaults to -1 when no gender is stored, which takes the male branch below.
        gender = (Integer) PrefsUtil.get(requireContext(), "gender_int", -1);

        mainViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        boardViewModel = new ViewModelProvider(this).get(BoardViewModel.class);
        // Scoped to the parent fragment so the same purchase view model is shared with its other
        // children; requireParentFragment throws if this fragment is not nested inside another.
        purchaseViewModel = new ViewModelProvider(requireParentFragment(),
                ViewModelFactory.getInstance()).get(PurchaseViewModel.class);

        // Resets both feed lists on each view creation, so femaleFeeds always holds the four-feed
        // list when the pages are built.
        maleFeeds = defaultMaleFeeds;
        femaleFeeds = feedsWithBest;

        List<Pair<String, Fragment>> pages = new ArrayList<>();

        String[] board_page_titles;
        List<String> feeds;
        if(gender == 0) {
            board_page_titles = board_page_titles_female;
            feeds = femaleFeeds;
        } else {
            board_page_titles = board_page_titles_male;
            feeds = maleFeeds;
        }

        // Titles are looked up by feed position, so the chosen title array needs at least as many
        // entries as the feed list. For gender 0 that means four tabs, at indices 0 to 3.
        for (int i = 0; i < feeds.size(); i++) {
            // A feed named getLiveShowFeed gets the live page; any other name becomes a
            // BoardPageFragment for that feed.
            if(feeds.get(i).equals("getLiveShowFeed")) {
                pages.add(Pair.create(board_page_titles[i], BoardLiveFragment.newInstance()));
            } else {
                pages.add(Pair.create(board_page_titles[i], BoardPageFragment.newInstance(feeds.get(i))));
            }
        }

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        // With at most four tabs the farthest page is three away, so a limit of 4 keeps every page
        // created, which lets onTabReselected find each page's view.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        // Added after setupWithViewPager, so this fragment receives the selection callbacks
        // alongside the TabLayout's own pager listener.
        tabLayout.addOnTabSelectedListener(this);

        iv_rank.setVisibility(View.GONE);

        observeViewModels();
    }

    /**
     * Must run after the view models exist, which is why onViewCreated calls it last. Billing and
     * purchase streams are observed with the view lifecycle, while the board and main streams use
     * the fragment itself as owner.
     */
    public final void observeViewModels() {
        // Initialize Billing
        billingLifecycle = ((App) requireActivity().getApplication()).getBillingClientLifecycle();
        // Registering billing as an observer of this fragment's lifecycle lets it follow the
        // fragment's lifecycle events.
        getLifecycle().addObserver(billingLifecycle);
        purchaseViewModel.purchaseSuccessEvent.observe(getViewLifecycleOwner(), this::consumeItem);
        purchaseViewModel.purchaseErrorEvent.observe(getViewLifecycleOwner(), this::showToastOnUiThread);
        // Purchase updates from billing go to consumePurchases for verification; a verified
        // purchase comes back through purchaseSuccessEvent to consumeItem.
        billingLifecycle.purchaseUpdates.observe(getViewLifecycleOwner(), this::consumePurchases);
        billingLifecycle.message.observe(getViewLifecycleOwner(), this::showErrorOnUiThread);

        boardViewModel.currentUser.observe(this, this::bindUserActions);
        boardViewModel.promotions.observe(this, this::updateBanners);
        boardViewModel.errorMessage.observe(this, this::showContextToast);
        mainViewModel.intentEvent.observe(this, this::handlePushIntent);
    }

    /**
     * Runs on each user emission. The click listeners are replaced so they capture the newest
     * user, and a config observer is added that applies each config together with this user.
     */
    private void bindUserActions(User user) {
        iv_live_feed.setOnClickListener(this::goToLastPage);
        mainViewModel.configLiveData.observe(this, (config -> applyConfig(user, config)));
        View.OnClickListener listener = (v) -> {
            onLiveClick(user, v);
        };
        iv_live.setOnClickListener(listener);
        iv_start_live.setOnClickListener(listener);
    }

    /**
     * Game button visibility only changes for gender 1; for other genders it keeps its layout
     * state. The daily game button shows only when gender is 1 and both config and user report
     * diamond status 1; for example, a config status of 1 with a user status of 0 hides it.
     */
    private void applyConfig(User user, Config config) {
        if(gender == 1) {
            iv_game.setVisibility(config.isGameOpen() ? View.VISIBLE : View.GONE);
        }

        updateMatchEntrance(config.getMatchConfig());

        if(gender == 1 &&
                config.getGameDiamondStatus() == 1 &&
                user.getGameDiamondStatus() == 1) {
            iv_daily_game.setVisibility(View.VISIBLE);
            iv_daily_game.setOnClickListener(this::openDailyGame);
        }
        else {
            iv_daily_game.setVisibility(View.GONE);
        }
    }

    private void openDailyGame(View v) {
        Intent intent = new Intent(requireContext(), DailyGameActivity.class);
        startActivity(intent);
    }

    /**
     * A hidden match config removes the entry. Otherwise the entry shows an open or closed icon,
     * but it opens the match screen in both cases.
     */
    public final void updateMatchEntrance(Config.Match matchConfig) {
        if(matchConfig.isHide()) {
            iv_match_entrance.setVisibility(View.GONE);
        } else {
            iv_match_entrance.setVisibility(View.VISIBLE);
            GlideProvider.with(this).load(matchConfig.isOpen()?R.drawable.ic_vs_open: R.drawable.ic_vs_close)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(iv_match_entrance);
            iv_match_entrance.setOnClickListener(this::openMatch);
        }
    }

    public final void updateBanners(List<Promotion> promotions) {
        // Reads the gender preference again into a local variable that shadows the field.
        int gender = (int) PrefsUtil.get(requireContext(), "gender_int", -1);
        // An empty list gets one default Promotion so the banner pager still has a single page;
        // this changes the list that the caller passed in.
        if(promotions.isEmpty()) {
            promotions.add(new Promotion());
        } else {
            // For gender 1, the first lottery promotion shows the floating button and binds it to
            // that promotion, and later lottery items are ignored. When there is no lottery
            // promotion, the button keeps its current visibility.
            if(gender==1) {
                for (Promotion promotion: promotions) {
                    if("lottery".equals(promotion.getType())) {
                        iv_float_button.setVisibility(View.VISIBLE);
                        iv_float_button.setOnClickListener( (v) ->
                            openPickGame(promotion, v)
                        );
                        break;
                    }
                }
            }
        }

        // A new adapter is built on every emission, replacing the previous banner pages.
        BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(promotions);
        vp_banner.setAdapter(bannerPagerAdapter);
    }

    private void openPickGame(Promotion promotion, View view) {
        Intent intent = new Intent(requireContext(), PickGameActivity.class);
        intent.putExtra("eventId", promotion.getId());
        intent.putExtra("eventTitle", promotion.getName());
        intent.putExtra("eventUrl", promotion.getUrl());
        startActivity(intent);
    }

    /**
     * Private users are sent to the settings prompt instead of the streaming rules dialog.
     */
    private void onLiveClick(User user, View view) {
        if(user.isPrivate()) {
            showPrivateDialog();
        } else {
            showStreamingDialog(user.getId());
        }
    }

    public final void showStreamingDialog(String userId) {
        // Streaming starts only after the user accepts the rule dialog; the given user id is
        // passed as the stream owner with is_streamer set.
        new MaterialDialog.Builder(requireContext())
                .content(R.string.streaming_rule)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> openStreaming(userId, dialog, which))
                .show();
    }

    /**
     * The accept button leads to the info settings screen; declining just closes the dialog.
     */
    public final void showPrivateDialog() {
        new MaterialDialog.Builder(requireContext())
                .content(R.string.streaming_disable_hide_hint)
                .positiveText(R.string.action_cancel_private)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> openInfoSettings(dialog, which))
                .show();
    }

    private void openMatch(View view) {
        Intent intent = new Intent(requireContext(), MatchActivity.class);
        startActivity(intent);
    }

    private void openStreaming(String userId, MaterialDialog dialog, DialogAction which) {
        Intent intent;
        intent = new Intent(requireActivity(), StreamingActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("is_streamer", true);

        startActivity(intent);
    }

    private void openInfoSettings(MaterialDialog dialog, DialogAction which) {
        Intent intent;
        intent = new Intent(requireActivity(), InfoActivity.class);
        // The extra carries a string resource id, not the text itself.
        intent.putExtra("extra_info", R.string.mypage_more_settings);

        startActivity(intent);
    }


    /**
     * Jumps to the last tab, at index count minus one; with three tabs that is page 2.
     */
    private void goToLastPage(View view) {
        viewPager.setCurrentItem(pagerAdapter.getCount()-1);
    }

    private void showContextToast(String msg) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }


    private void consumeItem(Purchase purchase) {
        // Consumes the purchase by its token. The callback then reloads points and shows a success
        // toast.
        billingLifecycle.consumePurchase(purchase.getPurchaseToken(), this::onPurchaseConsumed);
    }

    private void onPurchaseConsumed(com.android.billingclient.api.BillingResult fun, String msg) {
        purchaseViewModel.loadPoints();
        LogUtil.d("consumePurchase");
        // This code does not fix which thread the consume callback runs on, so the toast is posted
        // to the UI thread.
        requireActivity().runOnUiThread(this::showPurchaseSucceeded);
    }

    private void showPurchaseSucceeded() {
        Toast.makeText(requireActivity(), R.string.store_purchase_succeed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each purchase in the update list is sent for verification; a null list is ignored.
     */
    private void consumePurchases(List list) {
        if(list != null) {
            for (Object object : list) {
                Purchase purchase = (Purchase) object;
                purchaseViewModel.verifyPurchase(purchase);
            }
        }
    }

    private void showToastOnUiThread(String msg) {
        requireActivity().runOnUiThread(() -> showActivityToast(msg));
    }

    private void showErrorOnUiThread(String msg) {
        requireActivity().runOnUiThread(() -> showToast(msg));
    }

    private void showActivityToast(String msg) {
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String msg) {
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public final void openGallery(Content content) {
        Intent intent = new Intent(requireActivity(), GalleryActivity.class);
        intent.putExtra("host_fragment_name", this.getClass().getSimpleName());
        intent.putExtra("content", content);
        startActivity(intent);
    }

    /**
     * Acts only on push intents whose push_key is follow_content, opening the gallery with the
     * serialized content_info extra. Missing extras, a null key or any other key do nothing.
     */
    public void handlePushIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            LogUtil.d("intent null");
            return;
        }

        String pushKey = intent.getExtras().getString("push_key");
        LogUtil.d("pushKey : " + pushKey);

        if (pushKey == null) return;

        if (pushKey.equals("follow_content")) {
            openGallery((Content) intent.getExtras().getSerializable("content_info"));
        }
    }

    @OnClick(R.id.iv_search)
    public void search() {
        Intent intent = new Intent(requireContext(), SearchActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.iv_game)
    public void navigateToGame() {
        Intent intent = new Intent(requireContext(), GameActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.iv_rank)
    public void navigateToRank() {
        Intent intent = new Intent(requireContext(), RankActivity.class);
        startActivity(intent);
    }

    /**
     * Listens for the local action registered in onResume and asks mainViewModel to reload config;
     * missing or other actions are ignored.
     */
    public BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "fast_pair_system":
                    mainViewModel.loadConfig();
                    break;
            }
        }
    };

    /**
     * Banner pager that inflates one page per promotion when the pager asks for it.
     */
    public class BannerPagerAdapter extends PagerAdapter {

        public List<Promotion> promotions;

        public BannerPagerAdapter(List<Promotion> promotions) {
            this.promotions = promotions;
        }

        @Override
        public int getCount() {
            return promotions.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(requireContext()).inflate(R.layout.banner_item, container, false);
            ImageView iv_image = view.findViewById(R.id.iv_image);
            // Promotions without a URL show the default banner drawable and get no click handler.
            // The others load their image URL through Glide and open their link when tapped.
            if(promotions.get(position).getUrl() == null) {
                iv_image.setImageDrawable(bg_banner_default);
            } else {

                GlideProvider.with(BoardFragment.this)
                        .load(promotions.get(position).getImageUrl())
                        .into(iv_image);

                view.setOnClickListener( (v) -> openBannerUrl(position, v) );

            }

            // Index 0 inserts the page first in the container; isViewFromObject then matches pages
            // by the returned view itself.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        private void openBannerUrl(int position, View view) {
            Promotion promotion = promotions.get(position);
            String url = promotion.getUrl();
            // A URL that is present but empty does nothing.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            Intent intent = new Intent(requireContext(), GeneralWebViewActivity.class);
            intent.putExtra("title", promotion.getName());
            intent.putExtra("url", url);
            // The parameters are copied into an ArrayList because this extra requires that type.
            intent.putStringArrayListExtra("added_param", new ArrayList<>(promotion.getParameters()));
            startActivity(intent);
        }
    }

    /**
     * Serves a fixed list of title and fragment pairs; getItem returns the stored instance instead
     * of creating a new fragment on each call.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public final List<Pair<String, Fragment>> pages;

        public TabPagerAdapter(FragmentManager fm, List<Pair<String, Fragment>> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).first;
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position).second;
        }
    }
}
