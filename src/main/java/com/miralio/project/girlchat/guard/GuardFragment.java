/*
 * Dialog that shows who currently guards the user named in its arguments, a countdown to that
 * guard's expiry, a horizontal paged list of earlier guards, and controls for raising a bid in
 * steps of 100. The activity-scoped GuardViewModel feeds the screen through the observers in
 * observeViewModel. The current guard drives showGuard, guard pages go to the adapter, and bid
 * outcomes reach handleGuardResource or handleBidResult. setGuard is the single path for replacing
 * the current guard, and it first pushes the outgoing guard onto the list head. The stored
 * gender_int preference decides whether bidding or profile navigation is allowed.
 */
package com.miralio.project.girlchat.guard;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindAnim;
import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.Guard;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.miralio.project.girlchat.quickbilling.QuickBillingFragment;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lovesun.whistalk.R;

import app.util.PrefsUtil;
import app.common.ui.LoadMoreFooterView;
import app.guard.GuardViewModel;
import app.core.GlideProvider;
import app.core.ViewModelFactory;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;

public class GuardFragment extends DialogFragment implements BaseQuickAdapter.RequestLoadMoreListener, BaseQuickAdapter.OnItemClickListener {

    @BindView(R.id.iv_avatar)
    public ImageView iv_avatar;
    @BindView(R.id.tv_nickname)
    public TextView tv_nickname;
    @BindView(R.id.tv_timer)
    public TextView tv_timer;
    @BindView(R.id.rv_successive_protector)
    public RecyclerView rv_successive_protector;
    @BindView(R.id.edit_bid)
    public EditText edit_bid;
    @BindView(R.id.group_bid)
    public Group group_bid;
    @BindView(R.id.group_rule)
    public Group group_rule;
    @BindView(R.id.group_guard)
    public Group group_guard;
    @BindView(R.id.iv_rule)
    public ImageView iv_rule;
    @BindView(R.id.iv_guard_success)
    public ImageView iv_guard_success;
    @BindAnim(R.anim.scale_out)
    public Animation scale_out;
    @BindColor(R.color.dark_gray)
    public int dark_gray;

    public Unbinder unbinder;
    public GuardAdapter adapter;

    /**
     * Taken from the activity's ViewModelProvider, so the same instance outlives this dialog and
     * is shared with anything else in that activity that asks for GuardViewModel.
     */
    public GuardViewModel viewModel;

    /**
     * Carries the delayed fade-out of the success image; onDestroyView drops anything still
     * pending.
     */
    public Handler handler = new Handler();

    /**
     * The one live timer for the current guard; startCountdown cancels the old one before
     * replacing it.
     */
    public CountDownTimer countDownTimer;

    public static Handler getHandler(GuardFragment ins) {
        return ins.handler;
    }

    /**
     * The user id travels in the arguments bundle under user_id, so it survives fragment
     * recreation; onCreateView reads it back for the view model.
     */
    public static GuardFragment newInstance(String userId) {
        GuardFragment fragment = new GuardFragment();
        Bundle args = new Bundle();
        args.putString("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Setting the value triggers showGuard through the observer. With null, as sent when the
     * countdown ends, the expired guard still goes to the list and the placeholder is shown.
     */
    public void setGuard(@Nullable Guard guard) {
        // The current guard moves to the head of the previous guards list
        if (viewModel.getCurrentGuard().getValue() != null) {
            adapter.addData(0, viewModel.getCurrentGuard().getValue());
            rv_successive_protector.smoothScrollToPosition(0);
        }
        viewModel.getCurrentGuard().setValue(guard);
    }

    public final void setBidGroupVisible(boolean visible) {
        this.group_bid.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps the guard panel for the rules panel. The bid group is made invisible, not gone, and
     * only when it was showing, so back can tell whether to restore it.
     */
    @OnClick(R.id.iv_rule)
    public void navigateToRule() {
        group_rule.setVisibility(View.VISIBLE);
        group_guard.setVisibility(View.INVISIBLE);
        if (group_bid.getVisibility() != View.GONE) {
            group_bid.setVisibility(View.INVISIBLE);
        }
        iv_rule.setVisibility(View.GONE);
    }

    /**
     * When gender_int is 1 (-1 when unset), avatar taps do nothing; onItemClick applies the same
     * check to list taps.
     */
    @OnClick(R.id.iv_avatar)
    public void navigateToProfile() {
        if ((Integer) PrefsUtil.get(requireContext(), "gender_int", -1) == 1) {
            return;
        }
        Guard guard = viewModel.getCurrentGuard().getValue();
        if (guard != null) {
            Intent intent = new Intent(requireContext(), ProfileActivity.class);
            intent.putExtra("user_id", guard.getId());
            startActivity(intent);
        }
    }

    /**
     * The minimum only fills the dialog text; confirming submits whatever number is in the bid
     * field.
     */
    public final void showModifyBidDialog(int minimumBid) {
        new MaterialDialog.Builder(requireContext())
                .content(R.string.guard_modify_dialog_content, minimumBid)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> modifyBid(dialog, which))
                .show();
    }

    private void modifyBid(MaterialDialog dialog, DialogAction which) {
        int bid = Integer.parseInt(edit_bid.getText().toString());
        viewModel.placeBid(bid);
    }

    /**
     * With no guard, this clears any pending Glide load on the avatar before setting the
     * placeholder, resets the bid field to the 1000 minimum and removes the clock icon. With a
     * guard, it suggests one step above their last bid (2500 becomes 2600) and restarts the
     * countdown.
     */
    private void showGuard(Guard guard) {
        if (guard == null) {
            GlideProvider.with(GuardFragment.this).clear(iv_avatar);
            iv_avatar.setImageResource(R.drawable.placeholder_avatar);
            tv_nickname.setText(R.string.guard_placeholder_title);
            tv_timer.setText(R.string.guard_placeholder_description);
            edit_bid.setText(String.valueOf(1000));
            tv_timer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            GlideProvider.with(GuardFragment.this)
                    .load(guard.getThumbnailUrl())
                    .circleCrop()
                    .into(iv_avatar);
            tv_nickname.setText(guard.getNickname());
            edit_bid.setText(String.valueOf(guard.getLastBid() + 100));
            // Expiry is in epoch seconds, so it is scaled to milliseconds before now is
            // subtracted. An expiry already past gives a negative length, and the timer then
            // finishes at once.
            startCountdown(guard.getExpire() * 1000L - Instant.now().toEpochMilli());
        }
    }

    private void handleGuardResource(Resource<Guard> resource) {
        setGuard(resource.data);
        showGuardSuccessAnimation();
    }

    /**
     * The memory cache is skipped so each call gets its own GIF drawable, and scale_in plays as
     * the transition. Returning false from both callbacks lets Glide go on to deliver the result
     * to the view. The scale_out listener set in onCreateView hides the view again.
     */
    public final void showGuardSuccessAnimation() {
        iv_guard_success.setVisibility(View.VISIBLE);
        GlideProvider.with(GuardFragment.this)
                .asGif()
                .load(R.drawable.guard_success)
                .skipMemoryCache(true)
                .transition(GenericTransitionOptions.with(R.anim.scale_in))
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Play once, then fade the image out after two seconds
                        resource.setLoopCount(1);
                        // The fade is posted to handler so that onDestroyView can remove it if the
                        // dialog closes within those two seconds.
                        getHandler(GuardFragment.this).postDelayed(() -> iv_guard_success.startAnimation(scale_out), 2000);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(iv_guard_success);
    }

    /**
     * Empty text is ignored; otherwise the bid rises by 100, but only while it is below 1,000,000.
     */
    @OnClick(R.id.ib_add)
    public void onAddPoints() {
        final String bidTextValue = edit_bid.getText().toString();
        if (TextUtils.isEmpty(bidTextValue)) return;
        int bid = Integer.parseInt(bidTextValue);
        if (bid >= 1000000) return;
        edit_bid.setText(String.valueOf(bid + 100));
    }

    @OnClick(R.id.ib_sub)
    public void onSubPoints() {
        final String bidTextValue = edit_bid.getText().toString();
        if (TextUtils.isEmpty(bidTextValue)) return;
        // With no guard, 1100 drops to 1000 and 1000 stays. With a guard whose last bid is 500,
        // 700 drops to 600 and 600 stays.
        int bid = Integer.parseInt(bidTextValue);
        // The bid may not go below the minimum, or below the current guard's bid plus one step
        if (viewModel.getCurrentGuard().getValue() == null) {
            if (bid <= 1000) return;
        } else {
            if (bid <= viewModel.getCurrentGuard().getValue().getLastBid() + 100) return;
        }
        edit_bid.setText(String.valueOf(bid - 100));
    }

    /**
     * Closing the rules panel restores the guard view and the rule icon, and shows the bid group
     * again when navigateToRule had only made it invisible. Otherwise the dialog closes.
     */
    @OnClick(R.id.iv_back)
    public void back() {
        if (group_rule.getVisibility() == View.VISIBLE) {
            group_rule.setVisibility(View.GONE);
            group_guard.setVisibility(View.VISIBLE);
            if (group_bid.getVisibility() != View.GONE) {
                group_bid.setVisibility(View.VISIBLE);
            }
            iv_rule.setVisibility(View.VISIBLE);
        } else {
            dismiss();
        }
    }

    /**
     * Empty text skips the confirmation dialog; confirming calls placeBid.
     */
    @OnClick(R.id.btn_bid)
    public void onClickBid() {
        if (TextUtils.isEmpty(edit_bid.getText().toString())) return;

        new MaterialDialog.Builder(requireContext())
                .content(R.string.guard_check_dialog_content)
                .positiveText(R.string.dialog_positive)
                .negativeText(R.string.dialog_negative)
                .onPositive((dialog, which) -> placeBid(dialog, which))
                .show();
    }

    private void placeBid(MaterialDialog dialog, DialogAction which) {
        int bid = Integer.parseInt(edit_bid.getText().toString());
        viewModel.placeBid(bid);
    }

    private void handleBidResult(Resource<Guard> resource) {
        // Code 1002 opens billing; code 1013 refreshes the guard and offers a raised bid
        if ("1002".equals(resource.message)) {
            showQuickBilling();
        } else if ("1013".equals(resource.message)) {
            setGuard(resource.data);
            showModifyBidDialog(resource.data.getLastBid() + 100);
        } else {
            Toast.makeText(requireContext(), resource.message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the child fragment manager, so the billing dialog belongs to this dialog.
     */
    public final void showQuickBilling() {
        QuickBillingFragment.newInstance("in_app_purchase_guard")
                .show(getChildFragmentManager(), QuickBillingFragment.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is built; it drops the title bar and uses the
        // light minimum-width dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guard_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        adapter = new GuardAdapter();
        // Load-more is tied to the list. disableLoadMoreIfNotFullPage keeps it off while the first
        // items do not fill the row, and the next page is requested once scrolling comes within 10
        // items of the end.
        adapter.setOnLoadMoreListener(this, rv_successive_protector);
        adapter.setOnItemClickListener(this);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setLoadMoreView(new LoadMoreFooterView());
        adapter.setPreLoadNumber(10);

        rv_successive_protector.setItemAnimator(null);
        rv_successive_protector.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        rv_successive_protector.setAdapter(adapter);

        // When the fade finishes, the success image is removed from layout; onDestroyView clears
        // this listener.
        scale_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_guard_success.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Bid controls show only when gender_int is 1, the same value that blocks profile
        // navigation.
        setBidGroupVisible((Integer) PrefsUtil.get(requireContext(), "gender_int", -1) == 1);

        ViewModelFactory factory = ViewModelFactory.getInstance();
        viewModel = new ViewModelProvider(requireActivity(), factory).get(GuardViewModel.class);
        // The arguments must hold user_id, as newInstance sets it; observers are registered only
        // after the id is set.
        viewModel.setUserId(getArguments().getString("user_id"));
        observeViewModel();

        return view;
    }

    /**
     * The timer, the animation listener and the handler posts are all stopped before unbind nulls
     * the view fields, so none of their callbacks reaches a cleared view afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        scale_out.setAnimationListener(null);
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if ((Integer) PrefsUtil.get(requireContext(), "gender_int", -1) == 1) {
            return;
        }
        Intent intent = new Intent(requireContext(), ProfileActivity.class);
        intent.putExtra("user_id", this.adapter.getUserId(position));
        startActivity(intent);
    }

    /**
     * Shows the clock icon and replaces any running timer with one that ticks every second and
     * writes the remaining time to tv_timer. On expiry, the guard is cleared through
     * setGuard(null).
     */
    public final void startCountdown(long durationInMillis) {
        tv_timer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock, 0, 0, 0);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(durationInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                final Duration duration = Duration.ofMillis(millisUntilFinished);
                tv_timer.setText(formatDuration(duration));
            }

            @Override
            public void onFinish() {
                setGuard(null);
            }
        }.start();
    }

    /**
     * Splits the duration into whole days plus the hours, minutes and seconds left over, the last
     * three as two digits. For example, 90,061 seconds gives 1 day and 01:01:01. Each part
     * subtracts the next larger whole unit, so hours stay under 24 and minutes and seconds under
     * 60.
     */
    public static String formatDuration(Duration d) {
        return String.format(
                Locale.getDefault(), "守護時間 %s 天 %02d:%02d:%02d",
                d.toDays(),
                d.toHours() - TimeUnit.DAYS.toHours(d.toDays()),
                d.toMinutes() - TimeUnit.HOURS.toMinutes(d.toHours()),
                d.getSeconds() - TimeUnit.MINUTES.toSeconds(d.toMinutes())
        );
    }

    @Override
    public void onLoadMoreRequested() {
        viewModel.loadNextPage();
    }

    /**
     * true means more pages may follow, so the footer returns to idle; false ends loading and
     * stops further requests.
     */
    private void onLoadMoreResult(Boolean hasMore) {
        if (hasMore) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    private void appendGuards(List<Guard> guards) {
        adapter.addData(guards);
    }

    /**
     * Connects each LiveData to its handler; a failed page load marks the load-more footer as
     * failed.
     */
    public final void observeViewModel() {
        viewModel.getGuards().observe(this, this::appendGuards);

        viewModel.hasMore.observe(this, this::onLoadMoreResult);
        viewModel.guardsError.observe(this, throwable -> adapter.loadMoreFail());

        viewModel.getCurrentGuard().observe(this, this::showGuard);

        viewModel.getBidResult().observe(this, this::handleGuardResource);

        viewModel.bidState.observe(this, this::handleBidResult);
    }
}
