/*
 * Fills the media grid and keeps at most one selected item, held by reference and compared with
 * equals. Each bound cell marks videos, shows the selection in its checkbox and passes clicks on
 * the checkbox and the image to the fragment's child-click listener.
 */
package com.miralio.project.girlchat.imagepicker;

import android.widget.ImageView;
import android.widget.Toast;

import com.miralio.project.girlchat.bean.MediaStoreData;
import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;

public class MediaStoreDataAdapter extends BaseQuickAdapter<MediaStoreData, BaseViewHolder> {

    /**
     * Null means nothing is checked; the fragments read it through getSelectedMedia.
     */
    private MediaStoreData selectedMedia;

    public MediaStoreDataAdapter() {
        super(R.layout.image_picker_item, null);
    }

    public MediaStoreData getSelectedMedia() {
        return selectedMedia;
    }

    public void clearSelectedMedia() {
        selectedMedia = null;
        // Rebinds every cell so no checkbox stays checked.
        notifyDataSetChanged();
    }

    @Override
    public void convert(BaseViewHolder helper, MediaStoreData item) {

        // The video icon shows only for MIME types starting with "video/". The checked listener is
        // removed before setChecked so that restoring a recycled cell's state does not run the
        // toggle logic.
        helper.setGone(R.id.iv_video, item.getMimeType().startsWith("video/"))
                .setOnCheckedChangeListener(R.id.cb_pick, null)

                .setChecked(R.id.cb_pick, item.equals(this.selectedMedia))

                .setOnCheckedChangeListener(R.id.cb_pick, (buttonView, isChecked) -> {

                    // Tapping the held item unchecks it and clears the selection. Checking a
                    // different item while one is held reverts that box and shows the limit toast,
                    // so the first item is never replaced.
                    if (item.equals(this.selectedMedia)) {

                        buttonView.setChecked(false);
                        this.selectedMedia = null;

                    } else {

                        // selected media is unique
                        if (this.selectedMedia != null) {
                            buttonView.setChecked(false);
                            Toast.makeText(mContext, R.string.picker_reached_limit, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        this.selectedMedia = item;
                    }
                })

                .addOnClickListener(R.id.cb_pick)
                .addOnClickListener(R.id.iv_image);

        // Loads the thumbnail at high priority, with a light gray placeholder until it arrives.
        GlideProvider.with(mContext)
                .load(item.getUri())
                .priority(Priority.HIGH)
                .placeholder(R.color.light_gray)
                .into((ImageView) helper.getView(R.id.iv_image));
    }
}
