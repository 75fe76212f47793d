/*
 * Holds typed references to the views of the chat room layout so that a fragment can reach them
 * without repeated lookups. inflate creates the layout, attaches it if asked, and hands the root
 * to bind. bind looks up each required id in a fixed order inside a labelled block. The first
 * lookup that returns null breaks out of the block, and the id left in the shared variable becomes
 * the resource name in the thrown exception. The nested streaming layout is bound through its own
 * binding class.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lovesun.whistalk.R;

/**
 * Every view field is final and set once by the constructor, so a binding returned by bind can be
 * used without null checks.
 */
public final class ChatRoomFragmentBinding implements ViewBinding {
  /**
   * Root of the layout. bind casts the given view to ConstraintLayout, so a root of any other type
   * fails with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout actionCallContainer;

  /**
   * Barriers are ConstraintLayout helpers that position other views and draw nothing themselves.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Barrier barrierEnd;

  @NonNull
  public final FrameLayout bottomPickerContainer;

  @NonNull
  public final EditText editInputText;

  @NonNull
  public final FloatingActionButton fabExpandImagePicker;

  /**
   * A ConstraintLayout Group; changing its visibility or elevation applies to every view it
   * references.
   */
  @NonNull
  public final Group groupGuard;

  @NonNull
  public final Group groupStartAction;

  @NonNull
  public final ImageButton ibCall;

  @NonNull
  public final ImageButton ibVideoCall;

  @NonNull
  public final ImageView ivAudioBtn;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final ImageView ivCollapse;

  @NonNull
  public final ImageView ivGallery;

  @NonNull
  public final ImageView ivGift;

  @NonNull
  public final ImageView ivGuardAvatar;

  @NonNull
  public final ImageView ivGuardDecoration;

  @NonNull
  public final ImageView ivSendBtn;

  /**
   * A nested binding rather than a view: bind wraps the included layout in LayoutStreamingBinding
   * before building this object.
   */
  @NonNull
  public final LayoutStreamingBinding layoutStreaming;

  @NonNull
  public final LinearLayout pickerToolbar;

  @NonNull
  public final RecyclerView rvChat;

  @NonNull
  public final RecyclerView rvQuickMessage;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView tvRecordAudioWarning;

  @NonNull
  public final TextView tvUse;

  @NonNull
  public final View viewLine;

  /**
   * Stores the views as given, without checks; bind is the path that ensures they are present.
   */
  public ChatRoomFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout actionCallContainer, @NonNull Barrier barrier,
      @NonNull Barrier barrierEnd, @NonNull FrameLayout bottomPickerContainer,
      @NonNull EditText editInputText, @NonNull FloatingActionButton fabExpandImagePicker,
      @NonNull Group groupGuard, @NonNull Group groupStartAction, @NonNull ImageButton ibCall,
      @NonNull ImageButton ibVideoCall, @NonNull ImageView ivAudioBtn, @NonNull ImageView ivBack,
      @NonNull ImageView ivCamera, @NonNull ImageView ivCollapse, @NonNull ImageView ivGallery,
      @NonNull ImageView ivGift, @NonNull ImageView ivGuardAvatar,
      @NonNull ImageView ivGuardDecoration, @NonNull ImageView ivSendBtn,
      @NonNull LayoutStreamingBinding layoutStreaming, @NonNull LinearLayout pickerToolbar,
      @NonNull RecyclerView rvChat, @NonNull RecyclerView rvQuickMessage, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView tvRecordAudioWarning,
      @NonNull TextView tvUse, @NonNull View viewLine) {
    this.rootView = rootView;
    this.actionCallContainer = actionCallContainer;
    this.barrier = barrier;
    this.barrierEnd = barrierEnd;
    this.bottomPickerContainer = bottomPickerContainer;
    this.editInputText = editInputText;
    this.fabExpandImagePicker = fabExpandImagePicker;
    this.groupGuard = groupGuard;
    this.groupStartAction = groupStartAction;
    this.ibCall = ibCall;
    this.ibVideoCall = ibVideoCall;
    this.ivAudioBtn = ivAudioBtn;
    this.ivBack = ivBack;
    this.ivCamera = ivCamera;
    this.ivCollapse = ivCollapse;
    this.ivGallery = ivGallery;
    this.ivGift = ivGift;
    this.ivGuardAvatar = ivGuardAvatar;
    this.ivGuardDecoration = ivGuardDecoration;
    this.ivSendBtn = ivSendBtn;
    this.layoutStreaming = layoutStreaming;
    this.pickerToolbar = pickerToolbar;
    this.rvChat = rvChat;
    this.rvQuickMessage = rvQuickMessage;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.tvRecordAudioWarning = tvRecordAudioWarning;
    this.tvUse = tvUse;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root that bind received, not a parent it was attached to.
    return rootView;
  }

  @NonNull
  public static ChatRoomFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false and added by hand afterwards, so bind always
    // receives the layout's own root. Inflating with attach true would return the parent instead.
    View root = inflater.inflate(R.layout.chat_room_fragment, parent, false);
    // attachToParent true needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatRoomFragmentBinding bind(@NonNull View rootView) {
    // Holds the id under lookup; the failure path after the block reads it to name the missing
    // view.
    int id;
    // Breaking out of this label skips the return, so control reaches the exception only when a
    // lookup failed.
    missingId: {
      // Lookups follow the constructor's parameter order, which is alphabetical by field name.
      // Adding a view takes a new lookup here, a new field and a matching constructor argument.
      id = R.id.action_call_container;
      // findViewById searches the root's whole subtree, so views nested inside child layouts are
      // still found.
      ConstraintLayout actionCallContainer = rootView.findViewById(id);
      if (actionCallContainer == null) {
        // Only the first missing id is reported, because the block is left at the first null.
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.barrier_end;
      Barrier barrierEnd = rootView.findViewById(id);
      if (barrierEnd == null) {
        break missingId;
      }

      id = R.id.bottom_picker_container;
      FrameLayout bottomPickerContainer = rootView.findViewById(id);
      if (bottomPickerContainer == null) {
        break missingId;
      }

      id = R.id.edit_input_text;
      EditText editInputText = rootView.findViewById(id);
      if (editInputText == null) {
        break missingId;
      }

      id = R.id.fab_expand_image_picker;
      FloatingActionButton fabExpandImagePicker = rootView.findViewById(id);
      if (fabExpandImagePicker == null) {
        break missingId;
      }

      id = R.id.group_guard;
      Group groupGuard = rootView.findViewById(id);
      if (groupGuard == null) {
        break missingId;
      }

      id = R.id.group_start_action;
      Group groupStartAction = rootView.findViewById(id);
      if (groupStartAction == null) {
        break missingId;
      }

      id = R.id.ib_call;
      ImageButton ibCall = rootView.findViewById(id);
      if (ibCall == null) {
        break missingId;
      }

      id = R.id.ib_video_call;
      ImageButton ibVideoCall = rootView.findViewById(id);
      if (ibVideoCall == null) {
        break missingId;
      }

      id = R.id.iv_audio_btn;
      ImageView ivAudioBtn = rootView.findViewById(id);
      if (ivAudioBtn == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_camera;
      ImageView ivCamera = rootView.findViewById(id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.iv_collapse;
      ImageView ivCollapse = rootView.findViewById(id);
      if (ivCollapse == null) {
        break missingId;
      }

      id = R.id.iv_gallery;
      ImageView ivGallery = rootView.findViewById(id);
      if (ivGallery == null) {
        break missingId;
      }

      id = R.id.iv_gift;
      ImageView ivGift = rootView.findViewById(id);
      if (ivGift == null) {
        break missingId;
      }

      id = R.id.iv_guard_avatar;
      ImageView ivGuardAvatar = rootView.findViewById(id);
      if (ivGuardAvatar == null) {
        break missingId;
      }

      id = R.id.iv_guard_decoration;
      ImageView ivGuardDecoration = rootView.findViewById(id);
      if (ivGuardDecoration == null) {
        break missingId;
      }

      id = R.id.iv_send_btn;
      ImageView ivSendBtn = rootView.findViewById(id);
      if (ivSendBtn == null) {
        break missingId;
      }

      id = R.id.layout_streaming;
      // The included layout is looked up as a plain View, because its binding needs the view
      // itself.
      View layoutStreaming = rootView.findViewById(id);
      if (layoutStreaming == null) {
        break missingId;
      }
      // Called only after the null check passes, so LayoutStreamingBinding.bind never receives
      // null.
      LayoutStreamingBinding binding_layoutStreaming = LayoutStreamingBinding.bind(layoutStreaming);

      id = R.id.picker_toolbar;
      LinearLayout pickerToolbar = rootView.findViewById(id);
      if (pickerToolbar == null) {
        break missingId;
      }

      id = R.id.rv_chat;
      RecyclerView rvChat = rootView.findViewById(id);
      if (rvChat == null) {
        break missingId;
      }

      id = R.id.rv_quick_message;
      RecyclerView rvQuickMessage = rootView.findViewById(id);
      if (rvQuickMessage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = rootView.findViewById(id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.tv_record_audio_warning;
      TextView tvRecordAudioWarning = rootView.findViewById(id);
      if (tvRecordAudioWarning == null) {
        break missingId;
      }

      id = R.id.tv_use;
      TextView tvUse = rootView.findViewById(id);
      if (tvUse == null) {
        break missingId;
      }

      id = R.id.view_line;
      View viewLine = rootView.findViewById(id);
      if (viewLine == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded. The root cast is the one step here that can still
      // fail, if the top element is not a ConstraintLayout.
      return new ChatRoomFragmentBinding((ConstraintLayout) rootView, actionCallContainer, barrier,
          barrierEnd, bottomPickerContainer, editInputText, fabExpandImagePicker, groupGuard,
          groupStartAction, ibCall, ibVideoCall, ivAudioBtn, ivBack, ivCamera, ivCollapse,
          ivGallery, ivGift, ivGuardAvatar, ivGuardDecoration, ivSendBtn, binding_layoutStreaming,
          pickerToolbar, rvChat, rvQuickMessage, toolbar, toolbarTitle, tvRecordAudioWarning, tvUse,
          viewLine);
    }
    // getResourceName turns the numeric id into package:type/entry form. If iv_gift is absent, id
    // still holds R.id.iv_gift and the message ends with its id/iv_gift name.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception aborts binding and the views found earlier are dropped, so a partly filled
    // binding is never returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
