/*
 * Holds one user's profile, account, payout and calling data as decoded from JSON by Gson.
 * @SerializedName maps JSON keys to fields whose names differ, and unannotated fields are keyed by
 * their own names. Parceler's @Parcel lets User$$Parcelable copy these public fields into an
 * Android Parcel, and Serializable also allows plain Java serialization. Most yes/no values are
 * ints that the is... methods treat as true only when equal to 1. @Keep keeps these members
 * through code shrinking, which matters because Gson finds fields by reflection.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import io.reactivex.annotations.Nullable;

import java.io.Serializable;
import java.util.List;

import org.parceler.Parcel;

@Parcel
@Keep

public class User extends BaseResponse implements Serializable {
    public static String hidden = "hidden";
    public static String highlight = "highlight";
    public static String visible = "visible";

    @SerializedName("is_live_stream")
    public int enableLive;
    @SerializedName("is_on_air")
    public int isOnAir;
    @SerializedName("is_vip")
    public int isVip;
    @SerializedName("is_private")
    public int isPrivate;

    /**
     * Boxed so that a missing JSON value stays null instead of 0; both hasBought and the parcel
     * code handle that null.
     */
    @SerializedName("bought_amount_ntd")
    public Integer _boughtAmountNtd;
    @SerializedName("account")
    public String account;
    public String email;
    public String address;
    @SerializedName("admin_level")
    public String adminLevel;
    public int age;
    public String bank_account_bank_name;
    public String bank_account_beneficiary_name;
    public String bank_account_branch_name;
    public String bank_account_number;
    public long call_duration_summation;
    public int call_points_per_minute;
    public long call_video_duration_summation;
    public int call_video_points_per_minute;
    public String company_code;
    public String account_status;
    @SerializedName("fans_count")
    public int fansCount;
    @SerializedName("game_diamond_status")
    public int gameDiamondStatus;
    public String greeting;
    /**
     * May be absent; when present it is parceled through Guard$$Parcelable.
     */
    @SerializedName("guardian_info")
    @Nullable
    public Guard guard;
    @SerializedName("user_id")
    public String id;
    public String id_card_picture;
    public String id_card_picture_second;
    public String id_number;
    /**
     * Null when the JSON carries no tags; parceling keeps a null list and an empty list distinct.
     */
    public List<String> interest_tags;
    public String intro;
    public String intro_voice;
    @SerializedName("gender")
    public String gender;
    @SerializedName("gift_count")
    public int giftCount;
    /**
     * The only real boolean flag; the other yes/no fields are ints compared with 1.
     */
    @SerializedName("is_customer")
    public boolean isCustomer;
    @SerializedName("liking_count")
    public int likingCount;
    @SerializedName("mass_message_visibility")
    public String massMessageVisibility;
    @SerializedName("message_points_per_time")
    public int messageRate;
    public int payout_apply_rejected;
    public int payout_info_need_review;
    public int payout_info_rejected;
    public long payout_info_review_time;
    public int points;
    public int profile_picture_rejected;
    public String profile_picture;
    public String profile_picture_reject_reason;
    public String profile_picture_thumbnail;
    @SerializedName("received_points")
    public int receivedPoints;
    @SerializedName("nickname")
    public String nickname;
    public String nickname_reject_reason;
    public int nickname_rejected;
    public int is_call_video;
    public int is_on_call;
    public int is_payout_apply;
    /**
     * A time in seconds, compared by isCallEnabled against the clock in milliseconds.
     */
    public long reject_calling_until;
    @SerializedName("sayhi_visibility")
    public String sayHiVisibility;
    @SerializedName("sent_points")
    public int sentPoints;
    @SerializedName("sent_gift_count")
    public int sentGiftCount;
    @SerializedName("unread_message_count")
    public int unreadMessageCount;

    public String getAccount() {
        return account;
    }

    public String getAccount_status() {
        return account_status;
    }

    public String getAddress() {
        return address;
    }

    public String getAdminLevel() {
        return adminLevel;
    }

    public int getAge() {
        return age;
    }

    public String getBank_account_bank_name() {
        return bank_account_bank_name;
    }

    public String getBank_account_beneficiary_name() {
        return bank_account_beneficiary_name;
    }

    public String getBank_account_branch_name() {
        return bank_account_branch_name;
    }

    public String getBank_account_number() {
        return bank_account_number;
    }

    /**
     * Picks the per-minute rate for the call type. Example: with call_video_points_per_minute 60
     * and call_points_per_minute 30, getCallRate(true) gives 60 and getCallRate(false) gives 30.
     */
    public int getCallRate(boolean isVideoCall) {
        return isVideoCall ? this.call_video_points_per_minute : this.call_points_per_minute;
    }

    public long getCall_duration_summation() {
        return call_duration_summation;
    }

    public int getCall_points_per_minute() {
        return call_points_per_minute;
    }

    public long getCall_video_duration_summation() {
        return call_video_duration_summation;
    }

    public int getCall_video_points_per_minute() {
        return call_video_points_per_minute;
    }

    public String getCompany_code() {
        return company_code;
    }

    public String getEmail() {
        return email;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getGameDiamondStatus() {
        return gameDiamondStatus;
    }

    public String getGender() {
        return gender;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public String getGreeting() {
        return greeting;
    }

    @Nullable
    public Guard getGuard() {
        return guard;
    }

    public String getId() {
        return id;
    }
    public String getId_card_picture() {
        return id_card_picture;
    }

    public String getId_card_picture_second() {
        return id_card_picture_second;
    }

    public String getId_number() {
        return id_number;
    }

    @Nullable
    public List<String> getInterest_tags() {
        return interest_tags;
    }

    public String getIntro() {
        return intro;
    }

    public String getIntro_voice() {
        return intro_voice;
    }
    public int getIs_call_video() {
        return is_call_video;
    }

    public int getIs_on_call() {
        return is_on_call;
    }

    public int getIs_payout_apply() {
        return is_payout_apply;
    }

    public int getLikingCount() {
        return likingCount;
    }

    public String getMassMessageVisibility() {
        return massMessageVisibility;
    }

    public int getMessageRate() {
        return messageRate;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNickname_reject_reason() {
        return nickname_reject_reason;
    }

    public int getPayout_apply_rejected() {
        return payout_apply_rejected;
    }

    public int getPayout_info_need_review() {
        return payout_info_need_review;
    }

    public int getPayout_info_rejected() {
        return payout_info_rejected;
    }

    public long getPayout_info_review_time() {
        return payout_info_review_time;
    }

    public int getPoints() {
        return points;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public String getProfile_picture_reject_reason() {
        return profile_picture_reject_reason;
    }

    public String getProfile_picture_thumbnail() {
        return profile_picture_thumbnail;
    }

    public int getReceivedPoints() {
        return receivedPoints;
    }

    public long getReject_calling_until() {
        return reject_calling_until;
    }

    public String getSayHiVisibility() {
        return sayHiVisibility;
    }

    public int getSentGiftCount() {
        return sentGiftCount;
    }

    public int getSentPoints() {
        return sentPoints;
    }

    /**
     * False for null, 0 or a negative amount. The null check comes first because unboxing a null
     * Integer would throw NullPointerException. Example: 0 gives false, and 1 gives true.
     */
    public boolean hasBought() {
        return _boughtAmountNtd != null && _boughtAmountNtd > 0;
    }

    /**
     * True for any count above zero; a negative count reads as no unread messages.
     */
    public boolean hasUnreadMessage() {
        return unreadMessageCount > 0;
    }

    /**
     * A null adminLevel is not an admin; it is checked first, because a switch on a null String
     * throws NullPointerException. The string match is case-sensitive, so "Admin" is not an admin.
     */
    public boolean isAdmin() {
        if (adminLevel == null) {
            return false;
        }
        switch (adminLevel) {
            case "admin":
            case "pm":
            case "broker":
                return true;
            default:
                return false;
        }
    }

    // reject_calling_until is in seconds
    public boolean isCallEnabled() {
        // The multiplication is done on a long, so it does not wrap at int range. Example: 1700
        // becomes 1,700,000 ms, and calls are enabled only once the current time is strictly past
        // that. A value of 0 enables calls at any present time.
        return System.currentTimeMillis() > reject_calling_until * 1000;
    }

    public boolean isCustomer() {
        return isCustomer;
    }

    /**
     * Only 1 counts as rejected; 0, 2 or any other value gives false. The same rule holds for the
     * int flags tested below.
     */
    public boolean isNicknameRejected() {
        return nickname_rejected == 1;
    }

    public boolean isOnAir() { return isOnAir == 1; }

    public boolean isPhotoRejected() {
        return profile_picture_rejected == 1;
    }

    public boolean isPrivate() { return isPrivate == 1; }

    public boolean isStreamingEnabled() { return this.enableLive == 1; }

    public boolean isVideoCallEnabled() {
        return is_call_video == 1;
    }

    public boolean isVip() {
        return isVip == 1;
    }

    public void setMessageRate(int messageRate) {
        this.messageRate = messageRate;
    }

    public void setSayHiVisibility(String sayHiVisibility) {
        this.sayHiVisibility = sayHiVisibility;
    }

}
