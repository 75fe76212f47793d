/*
 * Wires PhotoFragment's views as its @BindView and @OnClick annotations declare. The constructor
 * looks up iv_photo and btn_photo_next in the inflated layout, stores them on the fragment and
 * routes their clicks to selectImage and onClick; unbind undoes this once.
 */
package com.miralio.project.girlchat.start.register;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PhotoFragment_ViewBinding implements Unbinder {
  public PhotoFragment target;

  public View ivPhotoView;

  public View btnNextView;

  @UiThread
  public PhotoFragment_ViewBinding(final PhotoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and names the field and method
    // in its message.
    view = Utils.findRequiredView(source, R.id.iv_photo, "field 'iv_photo' and method 'selectImage'");
    target.iv_photo = Utils.castView(view, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
    ivPhotoView = view;
    // The debouncing listener drops further clicks that arrive before the first one has been
    // handled on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_photo_next, "field 'btn_next' and method 'onClick'");
    target.btn_next = Utils.castView(view, R.id.btn_photo_next, "field 'btn_next'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_photo = null;
    target.btn_next = null;

    ivPhotoView.setOnClickListener(null);
    ivPhotoView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
