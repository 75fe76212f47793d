/*
 * A list adapter over Search items, each wrapping a User. It fills every row with a circular
 * avatar, nickname, greeting, age and a follow checkbox, and getUserId maps a row position to that
 * user's id for the click handlers.
 */
package com.miralio.project.girlchat.search;

import android.widget.ImageView;

import app.core.GlideProvider;

import com.miralio.project.girlchat.bean.Search;
import com.miralio.project.girlchat.bean.User;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

public class SearchAdapter extends BaseQuickAdapter<Search, BaseViewHolder> {

    public SearchAdapter() {
        // Starts with no data. Rows arrive later through setNewData or addData.
        super(R.layout.search_list_item,null);
    }

    public String getUserId(int position) {
        Search search = getItem(position);
        return search.getUser_info().getId();
    }

    @Override
    public void convert(BaseViewHolder helper, Search search) {
        User user = search.getUser_info();
        ImageView iv_photo = helper.getView(R.id.iv_photo);
        GlideProvider.with(mContext).load(user.getProfile_picture_thumbnail())
                .placeholder(R.drawable.placeholder_avatar)
                .circleCrop().into(iv_photo);
        // The age is formatted with %d, so getAge must return an integer type. For example, 23
        // becomes "23歲".
        helper.setText(R.id.tv_nickname,user.getNickname())
                .setText(R.id.tv_greeting,user.getGreeting())
                .setText(R.id.tv_age,String.format("%d歲",user.getAge()))
                .setChecked(R.id.cb_follow,search.isLike())
                .setText(R.id.cb_follow,search.isLike()?"已關注":"關注")
                .addOnClickListener(R.id.cb_follow);
    }
}
