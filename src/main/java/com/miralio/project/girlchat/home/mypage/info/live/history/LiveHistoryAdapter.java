/*
 * Renders one row per LiveHistory.Live. The duration in seconds becomes a Duration, DurationUtil
 * splits it into hours, minutes and seconds, and these go into the live_history_caption string
 * together with the timestamp formatted as "yyyy/MM/dd HH:mm:ss".
 */
package com.miralio.project.girlchat.home.mypage.info.live.history;

import app.util.AppInfo;
import app.util.DurationUtil;

import com.miralio.project.girlchat.bean.LiveHistory;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

import java.util.Objects;

import org.threeten.bp.Duration;
import org.threeten.bp.temporal.ChronoUnit;

public class LiveHistoryAdapter extends BaseQuickAdapter<LiveHistory.Live, BaseViewHolder> {

    public LiveHistoryAdapter() {
        super(R.layout.live_history_item);
    }

    @Override
    public void convert(BaseViewHolder helper, LiveHistory.Live item) {
        // A null item throws NullPointerException here before any view is touched.
        Duration duration = Duration.of(Objects.requireNonNull(item).getDuration(), ChronoUnit.SECONDS);
        int hours = DurationUtil.hours(duration);
        int minutes = DurationUtil.minutes(duration);
        int seconds = DurationUtil.seconds(duration);
        String caption = mContext.getString(R.string.live_history_caption,
                AppInfo.formatDate(item.getTimestamp(), "yyyy/MM/dd HH:mm:ss"),
                hours, minutes, seconds);

        // Points are turned into a String because passing an int to setText would be read as a
        // string resource id.
        helper.setText(R.id.tv_channel_name, item.getChannelTitle())
                .setText(R.id.tv_caption, caption)
                .setText(R.id.tv_points, String.valueOf(item.getReceivedPoints()));
    }
}
