/*
 * One point transaction as parsed by Gson: amount, timestamp, reason, thumbnail, a system flag and
 * one metadata object per transaction kind. A metadata field whose JSON key is absent stays null,
 * so check each metadata getter before use. @Keep preserves the field names that Gson's reflection
 * depends on.
 */
package com.miralio.project.girlchat.bean.transaction;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Record {
    private int amount;

    @SerializedName("call_metadata")
    private CallBean callBean;

    @SerializedName("content_metadata")
    private ContentBean contentBean;

    @SerializedName("gift_metadata")
    private GiftBean giftBean;

    @SerializedName("guardian_metadata")
    private GuardBean guardBean;

    /**
     * Stored as an int because the JSON value is numeric; isSystem() turns it into a boolean.
     */
    @SerializedName("is_system")
    private int isSystem;

    @SerializedName("message_metadata")
    private MessageBean messageBean;

    @SerializedName("payout_metadata")
    private PayoutBean payoutBean;

    @SerializedName("point_transaction_reason")
    private String reason;

    @SerializedName("point_transaction_picture_thumbnail")
    private String thumbnail;

    private long timestamp;

    public int getAmount() {
        return amount;
    }

    public CallBean getCallMetadata() {
        return callBean;
    }

    public ContentBean getContentMetadata() {
        return contentBean;
    }

    public GiftBean getGiftMetadata() {
        return giftBean;
    }

    public GuardBean getGuardBean() {
        return guardBean;
    }

    public boolean isSystem() {
        // Only the value 1 counts as true; 0, 2 or any other number gives false.
        return isSystem == 1;
    }

    public MessageBean getMessageMetadata() {
        return messageBean;
    }

    public PayoutBean getPayoutMetadata() {
        return payoutBean;
    }

    public String getReason() {
        return reason;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
