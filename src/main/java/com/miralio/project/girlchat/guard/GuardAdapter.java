/*
 * Binds guard entries into rows that show an avatar and a nickname. convert loads each thumbnail
 * circle-cropped with Glide and sets the nickname, and getUserId maps a row position to that
 * guard's id.
 */
package com.miralio.project.girlchat.guard;

import android.widget.ImageView;

import com.miralio.project.girlchat.bean.Guard;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;

public class GuardAdapter extends BaseQuickAdapter<Guard, BaseViewHolder> {

    public GuardAdapter() {
        // No initial list is passed; rows arrive later through addData calls.
        super(R.layout.guard_item, null);
    }

    public String getUserId(int position) {
        return getItem(position).getId();
    }

    @Override
    public void convert(BaseViewHolder helper, Guard item) {
        GlideProvider.with(mContext)
                .load(item.getThumbnailUrl())
                .circleCrop()
                .into((ImageView) helper.getView(R.id.iv_avatar));

        helper.setText(R.id.tv_nickname, item.getNickname());
    }
}
