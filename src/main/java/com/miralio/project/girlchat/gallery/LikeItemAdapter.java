/*
 * List adapter that shows users, each with an avatar, a nickname and a follow checkbox. Clicks on
 * the checkbox, nickname and avatar go to the adapter's child click listener. Callers read an
 * item's user id and update its like state by position.
 */
package com.miralio.project.girlchat.gallery;

import android.widget.ImageView;

import com.miralio.project.girlchat.bean.UserRelationInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class LikeItemAdapter extends BaseQuickAdapter<UserRelationInfo, BaseViewHolder> {
    public LikeItemAdapter() {
        super(R.layout.like_list_item, null);
    }

    public String getUserId(int i) {
        return getItem(i).getUserInfo().getUserId();
    }

    /**
     * Updates the stored item, then redraws only that row, so the checkbox state and its label
     * follow the new value.
     */
    public void setLike(int i, boolean isLike) {
        getItem(i).setIsLike(isLike);
        notifyItemChanged(i);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, UserRelationInfo userRelationInfo) {
        // Avatars are cropped to a circle. A placeholder shows while loading, and the logo
        // replaces a failed load.
        GlideProvider.with(this.mContext).load(userRelationInfo.getUserInfo().getProfilePictureThumbnail()).error(R.drawable.logo).placeholder(R.drawable.placeholder_avatar).transform(new CircleCrop()).into((ImageView) baseViewHolder.getView(R.id.iv_photo));
        // The checkbox label switches between two texts according to getIsLike.
        baseViewHolder.setText(R.id.tv_nickname, userRelationInfo.getUserInfo().getNickname()).setChecked(R.id.cb_follow, userRelationInfo.getIsLike()).setText(R.id.cb_follow, userRelationInfo.getIsLike() ? "已關注" : "關注").addOnClickListener(R.id.cb_follow).addOnClickListener(R.id.tv_nickname).addOnClickListener(R.id.iv_photo);
    }
}
