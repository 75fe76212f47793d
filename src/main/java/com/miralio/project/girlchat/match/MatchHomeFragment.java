/*
 * Renders the match lobby and decides whether a tap may start a voice match. It observes the
 * activity-scoped MatchViewModel: the match config sets the open or closed look, and the user
 * result picks the next step. A tap on the main text first requests RECORD_AUDIO. If it is
 * granted, loadUser runs, and its result leads to the enable-call dialog, the points dialog, the
 * one-time tip dialog or navigation to the call fragment. A recent match read from preferences is
 * shown with a follow checkbox driven by the view model's relation data. Bound views exist only
 * between onViewCreated and onDestroyView.
 */
package com.miralio.project.girlchat.match;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.Navigation;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.Config;
import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.miralio.project.girlchat.views.StrokeTextView;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;
import app.core.base.common.viewmodel.MatchViewModel;
import app.util.AppInfo;
import app.util.PrefsUtil;
import app.util.dialog.PermissionDialogs;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Map;

public class MatchHomeFragment extends Fragment {

    /**
     * Set by ButterKnife.bind in onViewCreated; its unbind in onDestroyView nulls every bound view
     * field below.
     */
    public Unbinder unbinder;
    /**
     * Taken from the activity's ViewModelProvider, so fragments of the same activity share this
     * instance and its LiveData.
     */
    public MatchViewModel viewModel;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.iv_main_image)
    public ImageView iv_main_image;
    @BindView(R.id.tv_main_text)
    public StrokeTextView tv_main_text;
    @BindView(R.id.tv_open_hour)
    public TextView tv_open_hour;
    @BindView(R.id.divider)
    public View divider;
    @BindView(R.id.tv_slogan)
    public TextView tv_slogan;
    @BindView(R.id.layout_recent_match)
    public View layout_recent_match;
    @BindView(R.id.iv_photo)
    public ImageView iv_photo;
    @BindView(R.id.tv_nickname)
    public TextView tv_nickname;
    @BindView(R.id.cb_follow)
    public CheckBox cb_follow;

    /**
     * Registered as a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires; the granted/denied map goes to onPermissionResult.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), permissions -> onPermissionResult(permissions));

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers use the fragment, not its view, as lifecycle owner, so they stay registered
        // across view recreation and are added once per fragment instance.
        viewModel = new ViewModelProvider(requireActivity()).get(MatchViewModel.class);
        viewModel.user.observe(this, r -> onUserResource(r));
        // 觀察配對功能設定
        viewModel.matchConfig.observe(this, r -> onMatchConfigResource(r));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.match_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binding must come first because the three setup calls after it all touch bound view
        // fields.
        unbinder = ButterKnife.bind(this, view);
        setupToolbar();
        showRecentMatch();
        showSlogan();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewModel.refresh();
    }

    @OnClick(R.id.tv_main_text)
    public void clickToStartMatch() {
        // Only RECORD_AUDIO is asked for. Taps reach here only while tv_main_text is clickable,
        // which showMatchState ties to config.isOpen().
        permissionLauncher.launch(new String[]{Manifest.permission.RECORD_AUDIO});
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onViewCreated; the binding object throws if unbind runs a
        // second time.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the stored recent match on every pause, so showRecentMatch finds one only if
        // MatchService saves a new one before the view is created again.
        PrefsUtil.remove(requireContext(), "recent_match_user_id");
        PrefsUtil.remove(requireContext(), "recent_match_nickname");
        PrefsUtil.remove(requireContext(), "recent_match_photo_url");
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_navigate_before_24dp);
        toolbar.setNavigationOnClickListener(v -> {
            onBackClicked(v);
        });
    }

    private void onBackClicked(View v) {
        requireActivity().finish();
    }

    private void onPermissionResult(Map<String, Boolean> permissions) {
        // Any denied entry shows the rationale dialog. An empty result map holds no FALSE, so it
        // falls through to startMatching.
        if (permissions.containsValue(Boolean.FALSE)) {
            String text = getString(R.string.permission_audio_call);
            PermissionDialogs.showPermissionRationale(requireContext(), text, null);
        } else {
            startMatching();
        }
    }

    public void startMatching() {
        // Nothing starts here directly: the loaded user arrives in onUserResource, which picks a
        // dialog or navigation.
        viewModel.loadUser();
    }

    public final void onUserResource(Resource<User> r) {
        // Only ERROR and SUCCESS are handled; any other status does nothing.
        switch (r.status) {
            case ERROR:
                showToast(r.throwable.getMessage());
                break;
            case SUCCESS:
                User user = r.data;
                if (user == null) {
                    return;
                }
                // Defaults to true, so a user who has never agreed still sees the tip;
                // onFirstTipAgreed writes false.
                boolean isFirstTipShown = (boolean) PrefsUtil.get(requireContext(), "first_match_tip_flag", true);
                // 提醒開啟配對
                if (user.isPrivate() || !user.isCallEnabled()) {
                    showOpenTipDialog();
                } else {
                    // 點數檢查
                    boolean male = user.getGender().equals("male");
                    // Only male users are checked for points. A male with 29 points gets the
                    // points dialog, and one with 30 passes; 30 points buys 60 seconds in
                    // MatchService.calculateCallDuration. Other genders always pass.
                    if (!male || user.getPoints() >= 30) {
                        if (isFirstTipShown) {
                            showFirstTipDialog();
                        } else {
                            navigateToCall();
                        }
                    } else {
                        showPointsDialog();
                    }
                }
                break;
        }
    }

    public final void navigateToCall() {
        // Looks up the nav controller by the host id in the activity's layout, not from this
        // fragment's view.
        Navigation.findNavController(requireActivity(), R.id.nav_match_host_fragment).navigate(R.id.action_matchHomeFragment_to_matchCallFragment);
    }

    // 配對功能設定
    private void onMatchConfigResource(Resource<Config.Match> r) {
        switch (r.status) {
            case ERROR:
                showToast(r.throwable.getMessage());
                break;
            case SUCCESS:
                if (r.isSuccess()) {
                    showMatchState(r.data);
                }
                break;
        }
    }

    public final void showMatchState(final Config.Match config) {
        // The open flag drives the image, clickability, text and stroke together, so a closed
        // config also blocks new match taps.
        boolean open = config.isOpen();
        GlideProvider
                .with(this)
                .load(open ? R.drawable.match_open : R.drawable.match_vs_close)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(iv_main_image);
        tv_main_text.setClickable(open);
        if (open) {
            divider.setVisibility(View.GONE);
            tv_open_hour.setVisibility(View.GONE);
            tv_main_text.setText("按我馬上進行速配");
            tv_main_text.setTextColor(Color.parseColor("#fedbee"));
            // 4dp is converted to pixels because setStroke takes a pixel width.
            float stroke = AppInfo.dpToPx(requireContext(), 4f);
            int strokeColor = Color.parseColor("#e4509b");
            tv_main_text.setStroke(stroke, strokeColor, Paint.Join.ROUND);
        } else {
            divider.setVisibility(View.VISIBLE);
            tv_open_hour.setVisibility(View.VISIBLE);
            tv_main_text.setText("尚未開放");
            tv_main_text.setTextColor(Color.WHITE);
            // A zero-width stroke removes the outline used in the open state.
            tv_main_text.setStroke(0f, Color.WHITE, Paint.Join.MITER);
        }
        // This runs after the open/closed branch and overrides tv_open_hour. An open config with a
        // description shows the hour text again, and a closed one with an empty description hides
        // it.
        if (TextUtils.isEmpty(config.getDescription())) {
            tv_open_hour.setVisibility(View.GONE);
        } else {
            tv_open_hour.setVisibility(View.VISIBLE);
            tv_open_hour.setText(config.getDescription());
        }
    }

    public final void showRecentMatch() {
        String userId = (String) PrefsUtil.get(requireContext(), "recent_match_user_id", "");
        // The empty-string default means no match has been saved, so the block stays hidden.
        if (TextUtils.isEmpty(userId)) {
            layout_recent_match.setVisibility(View.GONE);
            return;
        }
        String photoUrl = (String) PrefsUtil.get(requireContext(), "recent_match_photo_url", "");
        String nickname = (String) PrefsUtil.get(requireContext(), "recent_match_nickname", "");
        layout_recent_match.setVisibility(View.VISIBLE);
        GlideProvider
                .with(this)
                .load(photoUrl)
                .circleCrop()
                .placeholder(R.drawable.placeholder_avatar)
                .into(iv_photo);
        tv_nickname.setText(nickname);
        // The relation load result comes back through the observer added next, which sets the
        // follow checkbox.
        viewModel.loadRelation(userId);
        viewModel.relation.observe(this, r -> onRelationResource(r));
        // Both listeners capture this userId, so they act on the match read when the view was
        // created.
        cb_follow.setOnClickListener(v -> {
            onFollowClicked(userId, v);
        });
        layout_recent_match.setOnClickListener(v -> {
            openProfile(userId, v);
        });
    }

    private void onRelationResource(Resource<Relation> r) {
        if (r.isSuccess()) {
            Relation user = r.data;
            if (user == null) {
                return;
            }
            // The checkbox is reset from the server's relation rather than left as tapped, so a
            // failed toggle does not stick.
            cb_follow.setChecked(user.isLike());
            // The toast and broadcast run only when the relation marks a like event, not on the
            // first load of the state.
            if (user.showLikeEvent()) {
                String msg;
                if (user.isLike()) {
                    msg = "已關注";
                } else {
                    msg = "取消關注";
                }
                Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
                // A local broadcast, so only receivers in this app registered for this action hear
                // that follow state changed.
                Intent intent = new Intent("com.miralio.project.girlchat.syncLiking");
                LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
            }
        }
    }

    private void onFollowClicked(String userId, View v) {
        // Only asks the view model to toggle; the new state arrives through the relation observer.
        viewModel.toggleFollow(userId);
    }

    private void openProfile(String userId, View v) {
        Intent intent = new Intent(requireContext(), ProfileActivity.class);
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }

    public final void showSlogan() {
        int gender = (int) PrefsUtil.get(requireContext(), "gender_int", -1);
        // Only the value 1 picks the first phrase; any other value, including the -1 default when
        // unset, picks the second.
        boolean male = gender == 1;
        if (male) {
            tv_slogan.setText(getString(R.string.match_home_slogan, "美眉"));
        } else {
            tv_slogan.setText(getString(R.string.match_home_slogan, "歐吧"));
        }
    }

    public final void showToast(String msg) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 是否第一次撥打電話
     */
    public final void showFirstTipDialog() {
        // Only the positive button acts; dismissing leaves the flag true, so the tip shows again
        // on the next tap.
        new MaterialDialog.Builder(requireContext())
                .content(R.string.match_home_first_tip)
                .positiveText(R.string.agree)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> onFirstTipAgreed(dialog, which))
                .show();
    }

    /**
     * 提醒開啟通話功能
     */
    public final void showOpenTipDialog() {
        // Agreeing only asks the view model to enable calls; matching is not started, so the user
        // must tap again.
        new MaterialDialog.Builder(requireContext())
                .content(R.string.match_home_open_tip)
                .positiveText(R.string.help_to_enable)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> onOpenTipAgreed(dialog, which))
                .show();
    }

    private void onFirstTipAgreed(MaterialDialog dialog, DialogAction which) {
        // Navigation happens before the flag is cleared; later taps skip this dialog and go
        // straight to the call.
        navigateToCall();
        PrefsUtil.put(requireContext(), "first_match_tip_flag", false);
    }

    private void onOpenTipAgreed(MaterialDialog dialog, DialogAction which) {
        viewModel.requestCallEnable();
    }

    public final void showPointsDialog() {
        new MaterialDialog.Builder(requireContext())
                .content(R.string.match_home_point_not_enough)
                .positiveText(R.string.mypage_store)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> openStore(dialog, which))
                .show();
    }

    private void openStore(MaterialDialog dialog, DialogAction which) {
        Intent intent = new Intent(requireContext(), InfoActivity.class);
        // Passes the string resource id as an int extra, not the text itself.
        intent.putExtra("extra_info", R.string.mypage_store);
        startActivity(intent);
    }
}
