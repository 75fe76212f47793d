/*
 * Binds one transaction record to a list row. convert checks the record's kinds of metadata in the
 * order call, content, message, gift, payout, guard, then the system flag. The first one present
 * gives the other party's nickname and user id plus the amount text. The record's reason text is
 * only rewritten for calls. The row then gets a profile-opening click handler when an id was
 * found, its texts and a circle-cropped thumbnail. The stored preferences user_id and gender_int
 * decide which side of a transaction counts as the other party.
 */
package com.miralio.project.girlchat.home.mypage.info.transaction;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.miralio.project.girlchat.bean.transaction.CallBean;
import com.miralio.project.girlchat.bean.transaction.ContentBean;
import com.miralio.project.girlchat.bean.transaction.GiftBean;
import com.miralio.project.girlchat.bean.transaction.GuardBean;
import com.miralio.project.girlchat.bean.transaction.MessageBean;
import com.miralio.project.girlchat.bean.transaction.Record;
import com.miralio.project.girlchat.profile.ProfileActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lovesun.whistalk.R;

import app.util.AppInfo;
import app.util.PrefsUtil;
import app.core.GlideProvider;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.Locale;

public class TransactionAdapter extends BaseQuickAdapter<Record, BaseViewHolder> {
    /**
     * Uses the single row layout and starts with no data; rows arrive later through setNewData or
     * addData from the fragment.
     */
    public TransactionAdapter() {
        super(R.layout.info_transaction_list_item, null);
    }

    @Override
    public void convert(BaseViewHolder helper, Record record) {
        // These stay empty when no branch matches, so such a row shows a blank nickname and amount
        // and gets no click handler.
        String nickname = "";
        String id = "";
        String amount = "";
        String reason = record.getReason();
        // Rows are recycled, so both views are made visible again on every bind; only the payout
        // branch hides them, and without this reset a row that once showed a payout would keep
        // them hidden for later records.
        helper.setGone(R.id.tv_nickname, true).setGone(R.id.iv_icon, true);

        CallBean callMetadata = record.getCallMetadata();

        if (callMetadata != null) {
            // The party shown is whoever is not the stored user: a match on the callee shows the
            // caller, and anything else, including an empty stored id, shows the callee.
            final String userId = (String) PrefsUtil.get(mContext, "user_id", "");
            callMetadata = record.getCallMetadata();
            // show the other party of the call
            if (userId.equals(callMetadata.getCallee_user_id())) {
                nickname = callMetadata.getCaller_nickname();
                id = callMetadata.getCaller_user_id();
            } else {
                nickname = callMetadata.getCallee_nickname();
                id = callMetadata.getCallee_user_id();
            }
            amount = String.valueOf(record.getAmount());
            // Appends the call length in minutes and seconds to the record's own reason text; see
            // formatCallReason.
            reason = formatCallReason(callMetadata.getDuration(), reason);
        } else if (record.getContentMetadata() != null) {
            // Falls back to -1 when no gender is stored, which takes the lock side below.
            final int gender = (int) PrefsUtil.get(mContext, "gender_int", -1);
            final ContentBean content = record.getContentMetadata();
            amount = String.valueOf(record.getAmount());
            // gender 0 sees who unlocked the content, everyone else sees who locked it
            if (gender == 0) {
                nickname = content.getUnlock_nickname();
                id = content.getUnlock_user_id();
            } else {
                nickname = content.getLock_nickname();
                id = content.getLock_user_id();
            }
        } else if (record.getMessageMetadata() != null) {
            amount = String.valueOf(record.getAmount());
            String userId = (String) PrefsUtil.get(mContext, "user_id", "");
            MessageBean messageBean = record.getMessageMetadata();
            // If the stored user sent the message the receiver is shown, otherwise the sender; the
            // gift branch below uses the same rule.
            if (userId.equals(messageBean.getSender_user_id())) {
                nickname = messageBean.getReceiver_nickname();
                id = messageBean.getReceiver_user_id();
            } else {
                nickname = messageBean.getSender_nickname();
                id = messageBean.getSender_user_id();
            }
        } else if (record.getGiftMetadata() != null) {
            final String userId = (String) PrefsUtil.get(mContext, "user_id", "");
            final GiftBean giftBean = record.getGiftMetadata();
            amount = String.valueOf(record.getAmount());
            if(userId.equals(giftBean.getSender_user_id())) {
                nickname = giftBean.getReceiver_nickname();
                id = giftBean.getReceiver_user_id();
            } else {
                nickname = giftBean.getSender_nickname();
                id = giftBean.getSender_user_id();
            }
        } else if (record.getPayoutMetadata() != null) {
            // Payout amounts come from the cash-out value with a fixed NT$ prefix instead of the
            // record amount, and no counterpart id is set, so the row gets no click handler.
            amount = String.format("NT$ %s", record.getPayoutMetadata().getCashout_amount_ntd());
            helper.setGone(R.id.tv_nickname, false).setGone(R.id.iv_icon, false);
        } else if (record.getGuardBean() != null) {
            final GuardBean guardBean = record.getGuardBean();
            // Guard records show the angel side whoever the stored user is.
            nickname = guardBean.getAngelNickName();
            id = guardBean.getAngelUserId();
            amount = String.valueOf(record.getAmount());
        } else if (record.isSystem()) {
            amount = String.valueOf(record.getAmount());
            // System rows get a fixed label and no id.
            nickname = "系統通知";
        }

        // The listener is cleared when there is no id because a recycled row would otherwise keep
        // the previous record's handler and open the wrong profile.
        if (!TextUtils.isEmpty(id)) {
            final String target_id = id;
            helper.getView(R.id.layout).setOnClickListener(v -> {
                Intent intent = new Intent(mContext, ProfileActivity.class);
                intent.putExtra("user_id", target_id);
                mContext.startActivity(intent);
            });
        } else {
            helper.getView(R.id.layout).setOnClickListener(null);
        }

        final String timestamp = AppInfo.formatDate(record.getTimestamp(), "yyyy/MM/dd HH:mm:ss");
        helper.setText(R.id.tv_nickname, nickname)
                .setText(R.id.tv_reason, reason)
                .setText(R.id.tv_timestamp, timestamp)
                .setText(R.id.tv_amount, amount);

        // Shows a placeholder avatar while loading and the logo if the load fails.
        GlideProvider.with(mContext)
                .load(record.getThumbnail())
                .error(R.drawable.logo)
                .placeholder(R.drawable.placeholder_avatar)
                .transform(new CircleCrop())
                .into((ImageView) helper.getView(R.id.iv_photo));
    }

    /**
     * Splits seconds into minutes and seconds and drops the minute part when it is zero,
     * formatting with the default locale. For 125 seconds min is 2 and sec is 5, so both units
     * follow the prefix; for 45 seconds min is 0 and only 45 seconds follows it.
     */
    private String formatCallReason(int duration, String prefix) {
        int min = duration / 60;
        int sec = duration % 60;
        String reason;
        if (min > 0) {
            reason = String.format(Locale.getDefault(), "%s %d 分鐘 %d 秒", prefix, min, sec);
        } else {
            reason = String.format(Locale.getDefault(), "%s %d 秒", prefix, sec);
        }
        return reason;
    }
}
