/*
 * Ranking list adapter: row 0 is a header whose layout depends on whether its user has a guard,
 * and every later row uses the item layout. convert fills each row with points, nickname and a
 * round avatar loaded through Glide, and adds the guard avatar when the rank has one. Item rows
 * also get their rank number, and adapter positions 1 and 2 get their own colours and background.
 */
package com.miralio.project.girlchat.rank;

import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.miralio.project.girlchat.bean.Rank;
import com.miralio.project.girlchat.bean.User;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;

public class RankAdapter extends BaseMultiItemAdapter<Rank> {

  public RankAdapter() {
    super(null);
    // Registration order gives type 0 the plain header, type 1 the guard header and type 2 the
    // item row, matching the values getItemType returns.
    registerItemType(R.layout.rank_single_header,
        R.layout.rank_single_guard_header,
        R.layout.rank_single_item);
  }

  @Override public int getItemType(int position) {
    if (position == 0) {
      return (getItem(0).getUser().getGuard() == null) ? 0 : 1;
    } else {
      return 2;
    }
  }

  public String getUserId(int position) {
    User user = getItem(position).getUser();
    return user.getId();
  }

  @Override public void convert(BaseViewHolder helper, Rank item) {
    User user = item.getUser();
    helper.setText(R.id.tv_top_points, Integer.toString(item.getTopPoints()))
        .setText(R.id.tv_nickname, user.getNickname());

    ImageView imageView = helper.getView(R.id.iv_photo);
    GlideProvider.with(mContext)
        .load(user.getProfile_picture_thumbnail())
        .placeholder(R.drawable.placeholder_avatar)
        .circleCrop()
        .into(imageView);

    if (item.hasGuard()) {
      ImageView imageGuardAvatar = helper.getView(R.id.iv_guard_avatar);
      GlideProvider.with(mContext)
          .load(item.getGuardThumbnail())
          .placeholder(R.drawable.placeholder_avatar)
          .circleCrop()
          .into(imageGuardAvatar);
    }

    if (helper.getItemViewType() == 2) {
      // Item rows are not recycled, so the colours set for positions 1 and 2 are not carried into
      // other rows by a reused holder.
      helper.setIsRecyclable(false);
      // The shown rank is position plus one, so the first item row after the header reads 2.
      helper.setText(R.id.tv_rank, Integer.toString(helper.getAdapterPosition() + 1))
          .setGone(R.id.group_guard, item.hasGuard());

      switch (helper.getAdapterPosition()) {
        case 1:
          helper.setBackgroundColor(R.id.layout, ContextCompat.getColor(mContext, R.color.pale_mauve))
              .setImageDrawable(R.id.iv_bg, ContextCompat.getDrawable(mContext, R.drawable.bg_top_02))
              .setTextColor(R.id.tv_rank, ContextCompat.getColor(mContext, R.color.rankTextPinkColor));
          break;
        case 2:
          helper.setBackgroundColor(R.id.layout,
              ContextCompat.getColor(mContext, R.color.rankPurplePinkColor))
              .setImageDrawable(R.id.iv_bg, ContextCompat.getDrawable(mContext, R.drawable.bg_top_03))
              .setTextColor(R.id.tv_rank, ContextCompat.getColor(mContext, R.color.rankTextPurpleColor));
          break;
      }
    }
  }
}
