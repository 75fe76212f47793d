/*
 * Binds MatchCallFragment's view fields to views in its inflated layout, connects the hang-up
 * click and the speaker toggle to the fragment's handlers, and resolves the highlight colour. The
 * fragment creates it through ButterKnife.bind in onViewCreated and calls unbind in onDestroyView.
 * unbind clears the fields and listeners and can succeed only once per binding.
 */
package com.miralio.project.girlchat.match;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import com.lovesun.whistalk.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MatchCallFragment_ViewBinding implements Unbinder {
  public MatchCallFragment target;

  public View hangUpView;
  public View speakerView;

  @UiThread
  public MatchCallFragment_ViewBinding(MatchCallFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or of another type, and the quoted text
    // names the field in that error.
    target.iv_image = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'iv_image'", ImageView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_description = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tv_description'", TextView.class);
    target.tv_tip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tv_tip'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_hang_up, "field 'iv_hang_up' and method 'hangUp'");
    target.iv_hang_up = Utils.castView(view, R.id.iv_hang_up, "field 'iv_hang_up'", ImageView.class);
    hangUpView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a burst
    // of taps calls hangUp once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.hangUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_speaker, "field 'cb_speaker' and method 'onSpeakerEnable'");
    target.cb_speaker = Utils.castView(view, R.id.cb_speaker, "field 'cb_speaker'", CheckBox.class);
    speakerView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onSpeakerEnable(buttonView, isChecked);
      }
    });
    // The colour is resolved once, from the bound view's context, when binding.
    target.barbie_pink = ContextCompat.getColor(source.getContext(), R.color.barbie_pink);
  }

  @Override
  @CallSuper
  public void unbind() {
    MatchCallFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.iv_image = null;
    target.tv_title = null;
    target.tv_description = null;
    target.tv_tip = null;
    target.iv_hang_up = null;
    target.cb_speaker = null;

    // Detaching the listeners stops the views from holding references to the fragment through
    // them.
    hangUpView.setOnClickListener(null);
    hangUpView = null;
    ((CompoundButton) speakerView).setOnCheckedChangeListener(null);
    speakerView = null;
  }
}
