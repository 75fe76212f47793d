/*
 * Wires a PlaybackFragment to its layout. The constructor looks up the video view, seek bar,
 * buttons and text views and stores them in the fragment's fields. It attaches click handlers that
 * call play, enableAudio, submit and reset, and loads five drawables from the layout's context.
 * unbind reverses this by nulling the view fields and detaching every listener, and it may run
 * only once per binding.
 */
package com.miralio.project.girlchat.shortvideo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.miralio.project.girlchat.views.textureview.TextureVideoView;
import com.lovesun.whistalk.R;

public class PlaybackFragment_ViewBinding implements Unbinder {
    /**
     * Fragment that receives the views; it is set to null by unbind, and a null value is how a
     * second unbind call is detected.
     */
    public PlaybackFragment target;

    /**
     * Raw view references are kept apart from the fragment's fields so that unbind can still
     * detach their click listeners, including tv_reset, which has no field on the fragment.
     */
    public View viewIvPlay;

    public View viewIvSound;

    public View viewTvSubmit;

    public View viewTvReset;

    @UiThread
    public PlaybackFragment_ViewBinding(final PlaybackFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type; the quoted text names the field in that error message.
        target.texture_video_view = Utils.findRequiredViewAsType(source, R.id.texture_video_view, "field 'texture_video_view'", TextureVideoView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
        // The description names both the field and the click method, so an error for a missing
        // iv_play points to both uses.
        view = Utils.findRequiredView(source, R.id.iv_play, "field 'iv_play' and method 'play'");
        target.iv_play = Utils.castView(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
        viewIvPlay = view;
        // ButterKnife's debouncing listener drops a tap that arrives while another debounced click
        // is still pending, so rapid double taps call play only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.play();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_sound, "field 'iv_sound' and method 'enableAudio'");
        target.iv_sound = Utils.castView(view, R.id.iv_sound, "field 'iv_sound'", ImageView.class);
        viewIvSound = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.enableAudio();
            }
        });
        target.tv_elapsed_time = Utils.findRequiredViewAsType(source, R.id.tv_elapsed_time, "field 'tv_elapsed_time'", TextView.class);
        target.tv_enable_audio = Utils.findRequiredViewAsType(source, R.id.tv_enable_audio, "field 'tv_enable_audio'", TextView.class);
        target.tv_duration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tv_duration'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tv_submit' and method 'submit'");
        target.tv_submit = Utils.castView(view, R.id.tv_submit, "field 'tv_submit'", TextView.class);
        viewTvSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submit();
            }
        });
        // Only a click handler is bound for tv_reset, so no fragment field is set here and none is
        // cleared in unbind.
        view = Utils.findRequiredView(source, R.id.tv_reset, "method 'reset'");
        viewTvReset = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reset();
            }
        });

        // The drawables are resolved once, at bind time, from the inflated view's context; unbind
        // does not clear these fields.
        Context context = source.getContext();
        target.ic_play_arrow_black_24dp = ContextCompat.getDrawable(context, R.drawable.ic_play_arrow_black_24dp);
        target.ic_pause_black_24dp = ContextCompat.getDrawable(context, R.drawable.ic_pause_black_24dp);
        target.ic_facetime = ContextCompat.getDrawable(context, R.drawable.ic_facetime);
        target.ic_volume = ContextCompat.getDrawable(context, R.drawable.ic_volume_up);
        target.ic_volume_mute = ContextCompat.getDrawable(context, R.drawable.ic_volume_off);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlaybackFragment target = this.target;
        // A second call fails fast instead of calling setOnClickListener on views already set to
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.texture_video_view = null;
        target.seekBar = null;
        target.iv_play = null;
        target.iv_sound = null;
        target.tv_elapsed_time = null;
        target.tv_enable_audio = null;
        target.tv_duration = null;
        target.tv_submit = null;

        // Detaching the listeners stops the views from calling back into a fragment whose view
        // fields are now null.
        viewIvPlay.setOnClickListener(null);
        viewIvPlay = null;
        viewIvSound.setOnClickListener(null);
        viewIvSound = null;
        viewTvSubmit.setOnClickListener(null);
        viewTvSubmit = null;
        viewTvReset.setOnClickListener(null);
        viewTvReset = null;
    }
}
