/*
 * Fills each row of the ranking list from a LiveRank: a circle-cropped avatar, a 1-based rank
 * number, the nickname and the top points. The first three positions are styled differently from
 * the rest.
 */
package com.miralio.project.girlchat.home.mypage.info.live.rank;

import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.miralio.project.girlchat.bean.LiveRank;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;

public class LiveRankAdapter extends BaseQuickAdapter<LiveRank, BaseViewHolder> {

	public LiveRankAdapter() {
		super(R.layout.live_rank_item);
	}

	@Override
	public void convert(BaseViewHolder holder, LiveRank data) {
		GlideProvider.with(mContext)
			.load(data.getUser().getThumbnail())
			.circleCrop()
			.into((ImageView) holder.getView(R.id.iv_photo));

		// The rank is the position plus one, so position 0 shows "1".
		holder.setText(R.id.tv_number, String.valueOf(holder.getAdapterPosition() + 1))
			.setText(R.id.tv_nickname, data.getUser().getNickname())
			.setText(R.id.tv_points, String.valueOf(data.getTopPoints()));

		// Positions 0 to 2 get a pink number on a circle, so position 2 shows a highlighted "3".
		// Position 3 shows "4" in gray. The else branch resets the color and clears the background
		// (0) because a recycled row view may still carry top-three styling.
		if (holder.getAdapterPosition() < 3) {
			holder.setTextColor(R.id.tv_number, ContextCompat.getColor(mContext, R.color.barbie_pink));
			holder.setBackgroundRes(R.id.tv_number, R.drawable.bg_circle_shape);
		} else {
			holder.setTextColor(R.id.tv_number, ContextCompat.getColor(mContext, R.color.dark_gray));
			holder.setBackgroundRes(R.id.tv_number, 0);
		}
	}
}
