/*
 * Renders each User in the relation list as a row with a circular avatar, nickname, greeting and
 * age. It also exposes the id behind a row so a click handler can open that user's profile.
 */
package com.miralio.project.girlchat.home.mypage.info.relation;

import android.widget.ImageView;

import app.core.GlideProvider;
import com.miralio.project.girlchat.bean.User;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

public class RelationAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

	public RelationAdapter() {
		// Starts with no data; rows arrive later through setNewData or addData.
		super(R.layout.info_relation_list_item, null);
	}

	/**
	 * position is an index into the adapter's data, as passed to item click callbacks.
	 */
	public String getUserId(int position) {
		return getItem(position).getId();
	}

	/**
	 * The placeholder shows while the avatar loads and the logo shows if loading fails. Age is
	 * formatted with the 歲 suffix, so 25 becomes "25歲".
	 */
	@Override
	public void convert(BaseViewHolder helper, User item) {
		//頭像
		GlideProvider.with(mContext)
				.load(item.getProfile_picture_thumbnail())
				.error(R.drawable.logo)
				.placeholder(R.drawable.placeholder_avatar)
				.transform(new CircleCrop())
				.into((ImageView) helper.getView(R.id.iv_photo));

		//暱稱、問候語、年齡
		helper.setText(R.id.tv_nickname, item.getNickname())
				.setText(R.id.tv_greeting, item.getGreeting())
				.setText(R.id.tv_age, String.format("%d歲", item.getAge()));
	}

}
