/*
 * Shows one user's card in a bottom sheet during a stream, with like and report actions and, for
 * the streamer, moderation. onViewCreated reads the arguments and stored preferences, asks the
 * activity-scoped streaming service to load the user and observes the result. Each loaded user is
 * stored, gets a relation view model and fills the card. Likes, reports and blocks go through that
 * relation view model, whose results come back as toasts and as the like checkbox state. Mute, ban
 * and block each need the management list and then a confirmation dialog.
 */
package com.miralio.project.girlchat.streaming.toolmenu;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.views.DrawableTextView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lovesun.whistalk.R;

import app.streaming.StreamingViewModel;
import app.util.PrefsUtil;
import app.core.GlideProvider;
import app.relation2.RelationViewModel;

/**
 * DialogFragment showing a user's card, letting anyone like or report the user
 * and the streamer manage the user.
 */
public class StreamingUserCardFragment extends BottomSheetDialogFragment {

  /**
   * Null until the first user arrives, so the like, report and block paths return early before
   * then. Its scope is chosen in setupRelationModel from the viewed user's gender.
   */
  public RelationViewModel relationViewModel;

  public StreamingViewModel viewModel;

  public Unbinder unbinder;

  /**
   * Set when watchedUserLiveData emits. The toasts and dialogs read its nickname and assume it is set.
   */
  public User user;

  public boolean isStreamer;

  /**
   * Either "female" or "male". It is compared with the viewed user's gender to decide on relation
   * loading and on the like checkbox.
   */
  public String viewerGender;

  /**
   * The signed-in user's id from preferences. A card for that id hides the report and management
   * controls.
   */
  public String currentUserId;

  /**
   * The id from the arguments. Relation loading, likes and reports use it rather than the loaded
   * user's own id.
   */
  public String userId;

  @BindView(R.id.iv_photo_info)
  public ImageView iv_photo_info;

  @BindView(R.id.tv_nickname_info_card)
  public TextView tv_nickname_info_card;

  @BindView(R.id.tv_diamond_number_info_card)
  public DrawableTextView tv_diamond_number_info_card;

  @BindView(R.id.constraint_layout_group)
  public Group constraint_layout_group;

  @BindView(R.id.tv_management)
  public TextView tv_management;

  @BindView(R.id.view_line)
  public View view_line;

  @BindView(R.id.tv_report)
  public TextView tv_report;

  @BindView(R.id.cb_like_info_card)
  public CheckBox cb_like_info_card;

  private void submitReport(MaterialDialog dialog, CharSequence input) {
    // The typed text is sent as the report reason for userId, and the outcome arrives through
    // reportResult.
    relationViewModel.reportUser(userId, input.toString());
  }

  public static StreamingUserCardFragment newInstance(String userId, boolean isStreamer) {
    StreamingUserCardFragment streamingUserCardFragment = new StreamingUserCardFragment();

    Bundle args = new Bundle();
    args.putString("user_id", userId);
    args.putBoolean("is_streamer", isStreamer);
    streamingUserCardFragment.setArguments(args);
    return streamingUserCardFragment;
  }

  private void showUser(User user) {
    StreamingUserCardFragment.this.user = user;
    setupRelationModel(user);
    bindUserInfo(user);
  }

  /**
   * The event carries no value, so only its arrival matters, and the toast names the user shown on
   * the card.
   */
  private void showMuteToast(Void v) {
    Toast.makeText(requireActivity(), getString(R.string.streaming_mute_30_min, user.getNickname()), Toast.LENGTH_SHORT).show();
  }

  private void showBanToast(Void v) {
    Toast.makeText(requireActivity(), getString(R.string.streaming_banned_toast, user.getNickname()), Toast.LENGTH_SHORT).show();
  }

  private void onRelationResult(User user, Resource<Relation> result) {
    // Only successful results change the card. A failure leaves the checkbox and toasts untouched.
    if (result.isSuccess()) {
      Relation relation = result.data;
      // The checkbox is set from the returned relation, so it shows the stored like state and not
      // just the last tap.
      cb_like_info_card.setChecked(relation.isLike());

      if (relation.showLikeEvent()) {
        Toast.makeText(requireContext(), getString(relation.isLike() ? R.string.streaming_followed : R.string.streaming_cancel_followed), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent("com.miralio.project.girlchat.syncLiking");
        // Sent so that receivers registered in this app for this action can refresh their like
        // state after a follow or unfollow.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
      }

      if (relation.showBlockEvent()) {
        Toast.makeText(requireActivity(), getString(R.string.streaming_block, user.getNickname()), Toast.LENGTH_SHORT).show();
      }
    }
  }

  private void onReportResult(Resource<?> result) {
    // Only success shows a toast, and a failed report gives no feedback.
    if (result.isSuccess()) {
      Toast.makeText(requireActivity(), getString(R.string.report_success), Toast.LENGTH_SHORT).show();
    }
  }

  private void onBanConfirmed(MaterialDialog dialog, DialogAction which) {
    // Banning goes through the stream service and passes the whole user object.
    viewModel.getService().banUser(user);
  }

  private void onBlockConfirmed(MaterialDialog dialog, DialogAction which) {
    if (relationViewModel == null) {
      return;
    }
    // The block is applied in two places: to the relation store by id, and to the live stream's
    // members through the service.
    relationViewModel.blockUser(user.getId());
    viewModel.getService().blockMember(user);
  }

  private void onManagementItemSelected(MaterialDialog dialog, View itemView, int position, CharSequence text) {
    // Positions follow the item order of streaming_management_array: 0 mutes, 1 bans and 2 blocks.
    // Any other position does nothing, so the array and this switch must change together.
    switch (position) {
      case 0: // mute
        showMuteDialog();
        break;
      case 1: // ban user
        showBanDialog();
        break;
      case 2: // block user
        showBlockDialog();
        break;
    }
  }

  private void onMuteConfirmed(MaterialDialog dialog, DialogAction which) {
    viewModel.getService().muteMember(user);
  }

  public final void setupRelationModel(final User user) {
    // A female viewed user gets the activity-scoped model, which is shared across cards. Any other
    // user gets one scoped to this fragment, which is discarded with it.
    if ("female".equals(user.getGender())) {
      relationViewModel = new ViewModelProvider(requireActivity()).get(RelationViewModel.class);
    } else {
      relationViewModel = new ViewModelProvider(this).get(RelationViewModel.class);
    }

    // Relations load only across genders. For example, a viewer stored as gender_int 1 reads as
    // "male", so opening a female user's card fetches the relation, while a male user's card
    // fetches nothing and hides the like checkbox.
    if (!viewerGender.equals(user.getGender())) {
      relationViewModel.getRelation(userId);
    }
    // Both observers use the view lifecycle owner, so they stop when the card's view is destroyed.
    relationViewModel.relation.observe(getViewLifecycleOwner(), result -> onRelationResult(user, result));
    relationViewModel.reportResult.observe(getViewLifecycleOwner(), result -> onReportResult(result));
  }

  /**
   * Each confirmation dialog runs its action only from the positive button. The negative button
   * just closes it.
   */
  public final void showBanDialog() {
    new MaterialDialog.Builder(requireContext()).title(getString(R.string.streaming_banned_title,
                                                                          user.getNickname()))
                                                          .content(R.string.streaming_banned_content)
                                                          .negativeText(R.string.dialog_negative)
                                                          .positiveText(R.string.streaming_banned_positive)
                                                          .onPositive((dialog, which) -> onBanConfirmed(dialog, which))
                                                          .show();
  }

  public final void showBlockDialog() {
    new MaterialDialog.Builder(requireContext()).title(getString(R.string.streaming_block_title,
                                                                          user.getNickname()))
                                                          .content(R.string.streaming_block_content)
                                                          .negativeText(R.string.dialog_negative)
                                                          .positiveText(R.string.streaming_block_positive)
                                                          .onPositive((dialog, which) -> onBlockConfirmed(dialog, which))
                                                          .show();
  }

  public final void showManagementDialog() {
    // Items come from the string array and are mapped to actions by position in
    // onManagementItemSelected.
    new MaterialDialog.Builder(requireContext()).title(getString(R.string.streaming_management_audience))
                                                          .titleColorRes(R.color.barbie_pink_two)
                                                          .titleGravity(GravityEnum.CENTER)
                                                          .items(R.array.streaming_management_array)
                                                          .itemsCallback((dialog, itemView, position, text) -> onManagementItemSelected(dialog, itemView, position, text))
                                                          .show();
  }

  public final void showMuteDialog() {
    new MaterialDialog.Builder(requireContext()).title(getString(R.string.streaming_mute_title,
                                                                          user.getNickname()))
                                                          .content(R.string.streaming_mute_content)
                                                          .negativeText(R.string.dialog_negative)
                                                          .positiveText(R.string.streaming_mute_positive)
                                                          .onPositive((dialog, which) -> onMuteConfirmed(dialog, which))
                                                          .show();
  }

  public final void bindUserInfo(User user) {
    GlideProvider.with(requireContext())
                                                    .load(user.getProfile_picture_thumbnail())
                                                    .placeholder(R.drawable.placeholder_avatar)
        .circleCrop()
                                                    .into(iv_photo_info);
    tv_nickname_info_card.setText(user.getNickname());
    // Female users show received points and all others show sent points. A female with 120
    // received and 5 sent shows "120".
    String points = "female".equals(user.getGender()) ?
        String.valueOf(user.getReceivedPoints()) : String.valueOf(user.getSentPoints());
    tv_diamond_number_info_card.setText(points);

    boolean managementVisible = isStreamer && !user.getId().equals(currentUserId); // Streamer can manage anyone except himself.
    boolean reportVisible = !user.getId().equals(currentUserId); // Anyone can report everyone except himself.
    constraint_layout_group.setVisibility(managementVisible ? View.VISIBLE : View.GONE);
    tv_report.setVisibility(reportVisible ? View.VISIBLE : View.GONE);
    // The like checkbox appears only when the viewer's gender and the viewed user's gender differ,
    // which matches when setupRelationModel loads the relation.
    cb_like_info_card.setVisibility(viewerGender.equals(user.getGender()) ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before the dialog is created so the bottom-sheet style applies.
    setStyle(STYLE_NORMAL, R.style.TransBottomSheetDialogStyle);
    // Activity-scoped, so the card shares the stream service with the hosting screen and the tool
    // menu.
    viewModel = new ViewModelProvider(requireActivity()).get(StreamingViewModel.class);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.streaming_user_card_fragment, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the bound views. ButterKnife throws if this runs a second time without a new bind.
    unbinder.unbind();
  }

  @OnClick(R.id.cb_like_info_card)
  public void onLikeClick() {
    // Before the first user arrives there is no relation model, so the tap only toggles the
    // checkbox locally.
    if (relationViewModel == null) {
      return;
    }

    // The result comes back through the relation observer, which resets the checkbox from the
    // returned relation.
    relationViewModel.likeUser(userId);
  }

  @OnClick(R.id.tv_management)
  public void onManagementClick() {
    showManagementDialog();
  }

  @OnClick(R.id.tv_report)
  public void onReportClick() {
    showReportDialog();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    unbinder = ButterKnife.bind(this, view);
    // Arguments and preferences are read before observing watchedUserLiveData. A value already held is
    // delivered at once, and bindUserInfo reads these fields.
    userId = requireArguments().getString("user_id");
    currentUserId = (String) PrefsUtil.get(requireContext(), "user_id", "");
    int genderInt = (int) PrefsUtil.get(requireContext(), "gender_int", -1);
    // 0 maps to "female". Every other value, including the -1 default for a missing entry, maps to
    // "male".
    viewerGender = genderInt == 0 ? "female" : "male";
    isStreamer = requireArguments().getBoolean("is_streamer");

    // The load for this card's user is requested before subscribing to the shared
    // watchedUserLiveData.
    viewModel.getService().loadWatchedUser(userId);
    viewModel.getService().watchedUserLiveData.observe(getViewLifecycleOwner(), user -> showUser(user));
    // Mute and ban events from the service become toasts that name the card's user.
    viewModel.getService().muteEvent.observe(getViewLifecycleOwner(), v -> showMuteToast(v));
    viewModel.getService().banRequestEvent.observe(getViewLifecycleOwner(), v -> showBanToast(v));
  }

  public final void showReportDialog() {
    // Without a relation model there is nowhere to send a report, so the dialog is not shown.
    if (relationViewModel == null) {
      return;
    }
    new MaterialDialog.Builder(requireContext()).title(R.string.report_title)
                                                          .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                                                          .input(R.string.report_hint, 0, false,
                                                                             (dialog, input) -> submitReport(dialog, input))
                                                          .show();
  }
}
