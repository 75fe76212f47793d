/*
 * Binds each User to a board_item row in the board grid: a rounded thumbnail, text fields and the
 * say-hi button. Clicks on iv_hi are registered as child clicks, so they reach the host's
 * item-child click listener, which can use getUserId to turn the clicked position into a user id.
 */
package com.miralio.project.girlchat.home.board;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.miralio.project.girlchat.bean.User;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;

/**
 * Adapter for the board grid: photo, nickname, age, an on-air badge and the say-hi button. The
 * say-hi button follows the user's sayhi_visibility: hidden hides it, highlight shows it
 * enabled, visible shows it disabled (already greeted).
 */
public class BoardAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    public BoardAdapter() {
        // Passing null data starts the adapter with an empty list; rows are added later.
        super(R.layout.board_item, null);
    }

    public String getUserId(int position) {
        return getItem(position).getId();
    }

    @Override
    public void convert(BaseViewHolder helper, User item) {
        // CenterCrop runs before RoundedCorners, so the 15-pixel corners are cut from the already
        // cropped image.
        GlideProvider.with(mContext)
                .load(item.getProfile_picture_thumbnail())
                .placeholder(R.drawable.bg_placehold)
                .transform(new CenterCrop(), new RoundedCorners(15))
                .into((ImageView) helper.getView(R.id.iv_photo));

        helper.setText(R.id.tv_nickname, item.getNickname())
                .setText(R.id.tv_age, String.valueOf(item.getAge()))
                .setGone(R.id.iv_live, item.isOnAir())
                .addOnClickListener(R.id.iv_hi);

        View iv_hi = helper.getView(R.id.iv_hi);
        String sayHi = item.getSayHiVisibility();
        // Comparing from the constants lets a null sayHi fall through to the hidden branch. Rows
        // are recycled, so each shown branch sets both visibility and enabled state rather than
        // keeping a reused row's old state.
        if (User.highlight.equals(sayHi)) {
            iv_hi.setVisibility(View.VISIBLE);
            iv_hi.setEnabled(true);
        } else if (User.visible.equals(sayHi)) {
            iv_hi.setVisibility(View.VISIBLE);
            iv_hi.setEnabled(false);
        } else {
            iv_hi.setVisibility(View.GONE);
        }
    }
}
