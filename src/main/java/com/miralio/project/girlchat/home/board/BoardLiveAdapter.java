/*
 * Binds live stream items into board_live_item rows. Each row loads its thumbnail, center-cropped
 * with rounded corners over a placeholder, and fills in the nickname, title and viewer count.
 * getUserId lets click handlers find the streamer behind a row.
 */
package com.miralio.project.girlchat.home.board;

import android.widget.ImageView;

import com.miralio.project.girlchat.bean.LiveItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class BoardLiveAdapter extends BaseQuickAdapter<LiveItem, BaseViewHolder> {

    public String getUserId(int position) {
        return getItem(position).getUserId();
    }

    public BoardLiveAdapter() {
        // Starts with no data; items are supplied later through the base adapter.
        super(R.layout.board_live_item, null);
    }

    @Override
    public void convert(BaseViewHolder helper, LiveItem item) {
        GlideProvider.with(mContext)
                .load(item.getThumbnailUrl())
                .placeholder(R.drawable.bg_placehold)
                .transform(new CenterCrop(), new RoundedCorners(15))
                .into((ImageView) helper.getView(R.id.iv_photo));

        helper.setText(R.id.tv_nickname, item.getNickname())
                .setText(R.id.tv_live_title, item.getLiveTitle())
                .setText(R.id.tv_viewers,
                        (item.getWeightedViewers() > 99) ? "99+"
                                : String.valueOf(item.getWeightedViewers()));
    }
}
