/*
 * Connects a BeautyFragment to its inflated layout. The constructor looks up each bound view by
 * id, casts it to the field's type, stores it on the fragment, and wires the close and check
 * images to onCloseClick and onCheckClick. ButterKnife.bind in the fragment's onViewCreated
 * returns an instance of this class as the Unbinder, and onDestroyView calls unbind to clear those
 * fields and listeners. The description strings name the field and method in the error raised when
 * a required view is missing or has the wrong type.
 */
package com.miralio.project.girlchat.home.mypage.info.beauty;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BeautyFragment_ViewBinding implements Unbinder {
  public BeautyFragment target;

  /**
   * Kept so that unbind can remove the check view's click listener after the fragment fields are
   * cleared.
   */
  public View checkView;

  /**
   * Same role as checkView, for the close image.
   */
  public View closeView;

  @UiThread
  public BeautyFragment_ViewBinding(final BeautyFragment target, View source) {
    this.target = target;

    View view;
    target.constraint_layout_group = Utils.findRequiredViewAsType(source, R.id.constraint_layout_group, "field 'constraint_layout_group'", Group.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'onCloseClick'");
    target.iv_close = Utils.castView(view, R.id.iv_close, "field 'iv_close'", ImageView.class);
    closeView = view;
    // The debouncing listener ignores a second click that arrives before the main thread
    // re-enables clicks, so a quick double tap does not reset twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_check, "field 'iv_check' and method 'onCheckClick'");
    target.iv_check = Utils.castView(view, R.id.iv_check, "field 'iv_check'", ImageView.class);
    checkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckClick();
      }
    });
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.rb_face_whitening = Utils.findRequiredViewAsType(source, R.id.rb_beauty_face_whitening, "field 'rb_face_whitening'", RadioButton.class);
    target.rb_skin_retouch = Utils.findRequiredViewAsType(source, R.id.rb_skin_retouch, "field 'rb_skin_retouch'", RadioButton.class);
    target.rb_eye = Utils.findRequiredViewAsType(source, R.id.rb_facelift_eye_trans, "field 'rb_eye'", RadioButton.class);
    target.rb_face_lift_face_whittle = Utils.findRequiredViewAsType(source, R.id.rb_facelift_face_whittle, "field 'rb_face_lift_face_whittle'", RadioButton.class);
    target.rb_shrink_nose = Utils.findRequiredViewAsType(source, R.id.rb_facelift_shrink_nose, "field 'rb_shrink_nose'", RadioButton.class);
    target.radio_group = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radio_group'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BeautyFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.constraint_layout_group = null;
    target.iv_close = null;
    target.tv_title = null;
    target.iv_check = null;
    target.seekBar = null;
    target.rb_face_whitening = null;
    target.rb_skin_retouch = null;
    target.rb_eye = null;
    target.rb_face_lift_face_whittle = null;
    target.rb_shrink_nose = null;
    target.radio_group = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so the views no
    // longer reference it.
    closeView.setOnClickListener(null);
    closeView = null;
    checkView.setOnClickListener(null);
    checkView = null;
  }
}
