/*
 * Shows the stream's tool bottom sheet, which can switch the camera, edit the announcement and
 * share the stream. Every action goes through the service of the activity-scoped
 * StreamingViewModel, so it acts on the same stream state as the hosting screen. The is_streamer
 * argument set by newInstance decides in onViewCreated whether the camera and announcement icons
 * appear, while share is always shown. Sharing takes two steps: onShareClick asks
 * DynamicLinkBuilder for a short link, and handleShareResult turns the finished task into a share
 * chooser or an error toast.
 */
package com.miralio.project.girlchat.streaming.toolmenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.lovesun.whistalk.R;

import app.streaming.StreamingViewModel;
import app.util.DynamicLinkBuilder;
import app.profile.beauty.BeautyViewModelFactory;
import app.core.DependencyProvider;

/**
 * DialogFragment for letting streamer choose multiple tools.
 */
public class StreamingToolMenuFragment extends BottomSheetDialogFragment {

  /**
   * Obtained from the activity's ViewModelProvider, so it is the same instance that other
   * fragments of that activity get.
   */
  public StreamingViewModel viewModel;

  /**
   * Set in onViewCreated and released in onDestroyView, so each view creation has its own binding.
   */
  public Unbinder unbinder;

  @BindView(R.id.iv_switch_camera)
  public ImageView iv_switch_camera;

  @BindView(R.id.iv_announcement)
  public ImageView iv_announcement;

  @BindView(R.id.iv_share)
  public ImageView iv_share;

  private void updateAnnouncement(MaterialDialog dialog, CharSequence input) {
    // The typed text, which may be empty, replaces the current announcement through the service.
    viewModel.getService().setAnnouncement(input.toString());
  }

  private void handleShareResult(Task<ShortDynamicLink> result) {
    // The sheet may have been closed while the link was being made.
    if (!isAdded()) return;
    if (result.isSuccessful()) {
      // Short link created
      Uri shortLink = result.getResult().getShortLink();

      // A plain-text ACTION_SEND intent wrapped in a chooser lets the user pick an app that
      // accepts text. The message fills the share_streaming_text format with the host nickname and
      // the short link.
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);
      intent.setType("text/plain");
      String textToShare = getString(R.string.share_streaming_text,
                                     viewModel.getService().hostUserLiveData.getValue().getNickname(),
                                     shortLink);
      intent.putExtra(Intent.EXTRA_TEXT, textToShare);
      startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
    } else {
      // Error
      Toast.makeText(requireContext(), result.getException().getMessage(), Toast.LENGTH_SHORT)
           .show();
    }
  }

  /**
   * The streamer flag is kept in the arguments so it survives fragment recreation, and
   * onViewCreated reads it back.
   */
  public static StreamingToolMenuFragment newInstance(boolean isStreamer) {
    StreamingToolMenuFragment streamingToolMenuFragment = new StreamingToolMenuFragment();
    Bundle arguments = new Bundle();
    arguments.putBoolean("is_streamer", isStreamer);
    streamingToolMenuFragment.setArguments(arguments);
    return streamingToolMenuFragment;
  }

  @OnClick(R.id.iv_announcement)
  public void onAnnouncementClick() {
    final String oldAnnouncementText = viewModel.getService().announcementLiveData.getValue();
    // The input is prefilled with the current announcement and limited to 0 to 50 characters, so
    // clearing it is allowed. The dialog cannot be cancelled by tapping outside.
    new MaterialDialog.Builder(requireContext()).title(getString(R.string.streaming_input_announcement_content))
                                            .titleColorRes(R.color.dark_gray)
                                            .positiveText(getString(R.string.dialog_positive))
                                            .positiveColorRes(R.color.barbie_pink)
                                            .negativeText(R.string.dialog_negative)
                                            .negativeColorRes(R.color.barbie_pink)
                                            .inputRange(0, 50)
                                            .inputType(InputType.TYPE_CLASS_TEXT)
                                            .input(getString(R.string.streaming_input_announcement_content),
                                                                   oldAnnouncementText,
                                                                   (dialog, input) -> updateAnnouncement(dialog, input))
                                            .cancelable(false)
                                            .show();
  }

  @OnClick(R.id.iv_switch_camera)
  public void onCameraClick() {
    viewModel.getService().switchCamera();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The style has to be set here, before the dialog is created, to take effect.
    setStyle(STYLE_NORMAL, R.style.TransBottomSheetDialogStyle);
    viewModel = new ViewModelProvider(requireActivity()).get(StreamingViewModel.class);

    new BeautyViewModelFactory(
        requireActivity().getApplication(), DependencyProvider.provideBeautyRepository(requireContext()),
        DependencyProvider.provideSchedulers());
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.streaming_tool_menu_fragment, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The sheet view is found inside the dialog by the Material design_bottom_sheet id, and the
    // dialog already exists by onResume.
    final BottomSheetBehavior behavior = BottomSheetBehavior.from(
        requireDialog().findViewById(R.id.design_bottom_sheet));
    // setBottomSheetCallback replaces any earlier callback, so running this on every resume does
    // not stack callbacks.
    behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // As soon as the user starts dragging, the sheet is pushed back to expanded, so a drag
        // cannot collapse or hide it.
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
          behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
      }

      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {

      }
    });
  }

  @OnClick(R.id.iv_share)
  public void onShareClick() {
    // Only a missing hostUserLiveData holder returns early. Its value is used below and must already
    // be set.
    if (viewModel.getService().hostUserLiveData == null) {
      return;
    }
    final String userId = viewModel.getService().hostUserLiveData.getValue().getId();
    // The host's user id is formatted into the user_id query parameter of the fallback web
    // address.
    final Uri fallbackUrl = Uri.parse(
        String.format("https://www.live-share.example/girlchat/liveshow.html?user_id=%s", userId));
    // The link preview title uses the same text format as the final share message, with an empty
    // string in the link slot.
    final String socialTitle = getString(R.string.share_streaming_text,
                                         viewModel.getService().hostUserLiveData.getValue().getNickname(),
                                         "");
    final String socialDescription = getString(R.string.share_description);
    final Uri socialImage = Uri.parse(viewModel.getService().hostUserLiveData.getValue().getProfile_picture_thumbnail());
    // Link creation is asynchronous, and its completion listener is scoped to the activity rather
    // than to this fragment.
    DynamicLinkBuilder.createShortLink(fallbackUrl, socialTitle, socialDescription, socialImage)
                      .addOnCompleteListener(requireActivity(), result -> handleShareResult(result));
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    unbinder = ButterKnife.bind(this, view);

    final boolean isStreamer = requireArguments().getBoolean("is_streamer");
    // Viewers see only the share icon, and GONE makes the hidden tools take no space.
    iv_switch_camera.setVisibility(isStreamer ? View.VISIBLE : View.GONE);
    iv_announcement.setVisibility(isStreamer ? View.VISIBLE : View.GONE);
  }
}
