/*
 * Binds RecordAudioDialogFragment's views, click handlers and drawables from its inflated layout,
 * matching the fragment's ButterKnife annotations. The constructor looks up each required view and
 * keeps the three clickable ones, so their listeners can be removed later. It wires clicks on the
 * play area, the submit area and the progress bar to play, submit and onRecordClick. unbind nulls
 * the view fields, removes the listeners and may run only once.
 */
package com.miralio.project.girlchat.editprofile;

import android.content.Context;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lovesun.whistalk.R;

public class RecordAudioDialogFragment_ViewBinding implements Unbinder {
  public RecordAudioDialogFragment target;

  public View playView;
  public View updateView;
  public View progressBarView;

  @UiThread
  public RecordAudioDialogFragment_ViewBinding(RecordAudioDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout; the quoted text names the
    // field and method in that error.
    view = Utils.findRequiredView(source, R.id.layout_play, "field 'layout_play' and method 'play'");
    target.layout_play = view;
    playView = view;
    // The debouncing listener ignores a click that follows another too closely, so one quick
    // double tap cannot toggle playback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.play();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_update, "field 'layout_update' and method 'submit'");
    target.layout_update = view;
    updateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
    target.iv_play = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'iv_play'", ImageView.class);
    target.tv_play = Utils.findRequiredViewAsType(source, R.id.tv_play, "field 'tv_play'", TextView.class);
    target.timer = Utils.findRequiredViewAsType(source, R.id.timer, "field 'timer'", Chronometer.class);
    view = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar' and method 'onRecordClick'");
    // The progress bar is both a field and the record toggle, so it is found once and then cast.
    target.progressBar = Utils.castView(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    progressBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordClick();
      }
    });
    target.iv_status_icon = Utils.findRequiredViewAsType(source, R.id.iv_status_icon, "field 'iv_status_icon'", ImageView.class);

    // Drawables are loaded once here with the source view's context, and unbind leaves them set.
    Context context = source.getContext();
    target.ic_profile_sound_stop_normal = ContextCompat.getDrawable(context, R.drawable.ic_profile_sound_stop_normal);
    target.ic_play_circle_filled_black_24dp = ContextCompat.getDrawable(context, R.drawable.ic_play_circle_filled_black_24dp);
    target.ic_pause_circle_filled_black_24dp = ContextCompat.getDrawable(context, R.drawable.ic_pause_circle_filled_black_24dp);
    target.ic_profile_sound_mic_normal = ContextCompat.getDrawable(context, R.drawable.ic_profile_sound_mic_normal);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordAudioDialogFragment target = this.target;
    // A second unbind throws, so the fragment must call it exactly once per bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout_play = null;
    target.layout_update = null;
    target.iv_play = null;
    target.tv_play = null;
    target.timer = null;
    target.progressBar = null;
    target.iv_status_icon = null;

    // Clearing the listeners stops the released views from calling back into the fragment.
    playView.setOnClickListener(null);
    playView = null;
    updateView.setOnClickListener(null);
    updateView = null;
    progressBarView.setOnClickListener(null);
    progressBarView = null;
  }
}
