package com.miralio.project.girlchat.editprofile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.activity.OnBackPressedCallback;

import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.editprofile.favoritetags.FavoriteTagsActivity;
import com.lovesun.whistalk.R;

import app.util.AppInfo;
import app.common.ui.TextCounterWatcher;

import java.util.List;
import java.util.Locale;

/**
 * Fragment chỉnh sửa thông tin hồ sơ người dùng, bao gồm lời chào (greeting), giới thiệu bản thân (intro)
 * và các sở thích được liệt kê (tags).
 */
public class EditProfileInfoFragment extends Fragment {
  /**
   * Read from the "user" argument in onCreate. onCreateView dereferences it, so the fragment must
   * be created through newInstance.
   */
  public User user;
  public Unbinder unbinder;

  @BindView(R.id.layout) public View layout;
  @BindView(R.id.layout_tags) public View layout_tags;
  @BindView(R.id.iv_edit_tag) public ImageView iv_edit_tag;
  @BindViews({R.id.edit_greeting, R.id.edit_intro}) public List<EditText> editTexts;
  @BindViews({R.id.tv_greeting_limit, R.id.tv_intro_limit}) public List<TextView> textViews;
  @BindViews({R.id.tv_favorite_first, R.id.tv_favorite_second, R.id.tv_favorite_third})
  public List<TextView> tv_tags_list;

  /**
   * Registered in a field initializer because registration has to happen before the fragment is
   * created. Launching later from the tag button is then allowed.
   */
  public ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
          result -> handleTagsResult(result));

  /**
   * Tạo một instance mới của EditProfileInfoFragment với đối tượng User.
   *
   * @param User đối tượng User
   * @return một instance của EditProfileInfoFragment
   */

  public static EditProfileInfoFragment newInstance(@NonNull User User) {
    EditProfileInfoFragment fragment = new EditProfileInfoFragment();

    Bundle args = new Bundle();
    // This key must match the one read in onCreate.
    args.putSerializable("user", User);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Sự kiện được gọi khi chọn nút back
   *
   * @param fragment Fragment gọi hàm này
   */
  public static void handleBackPressed(EditProfileInfoFragment fragment) {
    fragment.onBackPressed();
  }

  /**
   * Xử lý kết quả trả về từ Activity chọn sở thích của người dùng
   *
   * @param result ActivityResult chứa kết quả trả về từ Activity chọn sở thích
   */
  private void handleTagsResult(ActivityResult result) {
    // Only RESULT_OK updates the tags, so a cancelled picker leaves the shown tags as they were.
    // The result intent is expected to carry a "tags" string list.
    if (result.getResultCode() == Activity.RESULT_OK) {
      Intent data = result.getData();
      showTags(data.getStringArrayListExtra("tags"));
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if(getArguments() != null) {
      user = (User) getArguments().getSerializable("user");
    }

    // Xử lý khi người dùng nhấn nút back
    requireActivity().getOnBackPressedDispatcher().addCallback(this,
            new OnBackPressedCallback(true) {
      @Override
      public void handleOnBackPressed() {
        handleBackPressed(EditProfileInfoFragment.this);
      }
    });
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    final View view = inflater.inflate(R.layout.edit_profile_info_fragment, container, false);
    // The unbinder is kept for onDestroyView, and the bound fields are valid only between these
    // two calls.
    unbinder = ButterKnife.bind(this, view);

    // Hidden here, since showTags sets only the three tag views.
    layout_tags.setVisibility(View.GONE);
    // Index 0 is the greeting and 1 is the intro, following the @BindViews order, which charLimits
    // also follows.
    editTexts.get(0).setText(user.getGreeting());
    editTexts.get(1).setText(user.getIntro());

    // Runs after setText so the initial counters reflect the loaded text.
    setupCharLimits();
    iv_edit_tag.setVisibility(View.VISIBLE);
    showTags(user.getInterest_tags());

    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // Nulls all bound fields, so getGreeting and getIntro fail after this.
    unbinder.unbind();
  }

  @OnClick({ R.id.iv_edit_tag }) public void navigateToEditFavoriteTags() {
    launcher.launch(new Intent(requireActivity(), FavoriteTagsActivity.class));
  }

  /**
   * Phương thức được gọi khi người dùng nhấn nút back
   */
  public final void onBackPressed() {
    requireActivity().finish();
  }

  /**
   * Phương thức được gọi khi một hành động của trình soạn thảo (Editor) xảy ra.
   *
   * @param editors      EditText hiện tại đang được chỉnh sửa
   * @param textView     TextView phát sinh hành động
   * @param actionId     ID của hành động (`EditorInfo.IME_ACTION_*`)
   * @param event        KeyEvent nếu action được kích hoạt bởi phím Enter
   *
   * @return Luôn trả về `false` để không tiêu thụ action
   */
  private boolean onEditorAction(EditText editors, TextView textView, int actionId,
                                 KeyEvent event) {
    // Only the Done action hides the keyboard and moves focus to layout.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      editors.clearFocus();
      AppInfo.hideSoftKeyboard(getView());
      layout.requestFocus();
    }
    return false;
  }

  /**
   * Lấy lời chào
   *
   * @return Lời chào dưới dạng String
   */
  public String getGreeting() {
    return editTexts.get(0).getText().toString();
  }


  /**
   * Lấy thông tin giới thiệu
   *
   * @return Thông tin giới thiệu dưới dạng String
   */
  public String getIntro() {
    return editTexts.get(1).getText().toString();
  }

  /**
   * Hiển thị các sở thích được liệt kê
   *
   * @param names Danh sách tên các sở thích
   */
  public final void showTags(List<String> names) {
    // At most three tags are shown. Extra names are ignored, and an empty list hides all three
    // slots.
    for (int i = 0; i < 3; i++) {
      if (i < names.size()) {
        tv_tags_list.get(i).setText(names.get(i));
        tv_tags_list.get(i).setVisibility(View.VISIBLE);
      } else tv_tags_list.get(i).setVisibility(View.GONE);
    }
  }

  /**
   * Thiết lập giới hạn ký tự cho các trường nhập liệu và thêm sự kiện
   */
  public final void setupCharLimits() {
    // The greeting allows 20 characters and the intro 150. Example: a greeting of "Hello" shows
    // "5/20".
    final int[] charLimits = {20, 150};

    for (int i = 0; i < charLimits.length; i++) {
      int index = i;

      final EditText editText = editTexts.get(index);
      final TextView textView = textViews.get(index);

      String countText = String.format(Locale.getDefault(), "%d/%d", editText.getText().toString().length(), charLimits[index]);
      textView.setText(countText);

      // onTextChanged is overridden with an empty body, so TextCounterWatcher's own handling in
      // that callback is skipped.
      editText.addTextChangedListener(new TextCounterWatcher(textView, charLimits[index]) {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
      });
      editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(editText, v, actionId, event));
    }

  }
}
