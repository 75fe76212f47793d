/*
 * Assigns the five views a VideoPagerFragment needs from its inflated root, and clears them again
 * on unbind. Every lookup is required, so binding throws if the layout lacks any of play_view,
 * iv_thumbnail, pb_loading, tv_no_audio or iv_no_audio.
 */
package com.miralio.project.girlchat.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miralio.project.girlchat.views.foretree.media.SimpleGLTextureView;
import com.lovesun.whistalk.R;

public class VideoPagerFragment_ViewBinding implements Unbinder {
    public VideoPagerFragment target;

    @UiThread
    public VideoPagerFragment_ViewBinding(VideoPagerFragment videoPagerFragment, View view) {
        this.target = videoPagerFragment;
        // playerView must be a SimpleGLTextureView. A view of another type under that id fails the
        // cast check.
        videoPagerFragment.playerView = Utils.findRequiredViewAsType(view, R.id.play_view, "field 'playerView'", SimpleGLTextureView.class);
        videoPagerFragment.iv_thumbnail = Utils.findRequiredViewAsType(view, R.id.iv_thumbnail, "field 'iv_thumbnail'", ImageView.class);
        videoPagerFragment.pb_loading = Utils.findRequiredViewAsType(view, R.id.pb_loading, "field 'pb_loading'", ProgressBar.class);
        videoPagerFragment.tv_no_audio = Utils.findRequiredViewAsType(view, R.id.tv_no_audio, "field 'tv_no_audio'", TextView.class);
        videoPagerFragment.iv_no_audio = Utils.findRequiredViewAsType(view, R.id.iv_no_audio, "field 'iv_no_audio'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        VideoPagerFragment videoPagerFragment = this.target;
        // A second unbind throws, because the first one set target to null.
        if (videoPagerFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Only the view fields are cleared. content, isPrepared and the view model stay on the
        // fragment.
        videoPagerFragment.playerView = null;
        videoPagerFragment.iv_thumbnail = null;
        videoPagerFragment.pb_loading = null;
        videoPagerFragment.tv_no_audio = null;
        videoPagerFragment.iv_no_audio = null;
    }
}
