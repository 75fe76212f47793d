/*
 * One message in a live stream's message list. Gson can build it from JSON through the annotated
 * final fields, and app code builds it through the static create methods. Each create method fills
 * a Builder with the fields its kind of message needs, then calls build. uiType is the only
 * mutable field and can be changed after creation with setUiType.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@Keep
public class StreamingMessage {

    @Nullable
    @SerializedName("type")
    public final StreamingMessageType type;
    /**
     * uiType has no SerializedName, so Gson would map it from a key named uiType. Code can also
     * assign it later through setUiType.
     */
    public StreamingMessageUiType uiType;
    @NonNull
    @SerializedName("from_user_id")
    public final String fromUserId;
    @Nullable
    @SerializedName("nickname")
    public final String nickname;
    @NonNull
    @SerializedName("text")
    public final String text;
    @Nullable
    @SerializedName("gift")
    public final Gift gift;
    @Nullable
    @SerializedName("profile_picture_thumbnail")
    public final String avatarThumbnail;
    @Nullable
    @SerializedName("show_in_list")
    public final Boolean showInList;

    /**
     * The constructor is private, so code outside the class must go through Builder or a create
     * method. It stores every value as given and checks none of them.
     */
    private StreamingMessage(@Nullable StreamingMessageType type, StreamingMessageUiType uiType,
        @NonNull String fromUserId, @Nullable String nickname, @NonNull String text,
        @Nullable Gift gift, @Nullable String avatarThumbnail, @Nullable Boolean showInList) {
        this.type = type;
        this.uiType = uiType;
        this.fromUserId = fromUserId;
        this.nickname = nickname;
        this.text = text;
        this.gift = gift;
        this.avatarThumbnail = avatarThumbnail;
        this.showInList = showInList;
    }

    /**
     * A chat from a user: type CHAT, no gift, and uiType left null for the caller to set.
     */
    public static StreamingMessage createChatMessage(String fromUserId, String nickname, String text) {
        return new Builder()
                .setType(StreamingMessageType.CHAT)
                .setFromUserId(fromUserId)
                .setNickname(nickname)
                .setText(text)
                .build();
    }

    /**
     * No type is set here, so getType reports UNKNOWN; only the ui type and the text are filled.
     */
    public static StreamingMessage createDefaultMessage(String text, StreamingMessageUiType uiType) {
        return new Builder().setUiType(uiType).setText(text).build();
    }

    /**
     * Type GIFT, with a fixed text string and the gift object attached.
     */
    public static StreamingMessage createGiftMessage(String fromUserId, String nickname, Gift gift) {
        return new Builder()
                .setType(StreamingMessageType.GIFT)
                .setFromUserId(fromUserId)
                .setNickname(nickname)
                .setText("\u8d08\u9001\u4e86")
                .setGift(gift)
                .build();
    }

    /**
     * The display name goes into text, not nickname, and the boolean showInList is boxed into the
     * Boolean field.
     */
    public static StreamingMessage createJoinMessage(String fromUserId, String displayName, String avatarThumbnail, boolean showInList) {
        return new Builder()
                .setType(StreamingMessageType.JOIN)
                .setFromUserId(fromUserId)
                .setText(displayName)
                .setAvatarThumbnail(avatarThumbnail)
                .setShowInList(showInList)
                .build();
    }

    public static StreamingMessage createSystemMessage(String fromUserId, String text) {
        return new Builder()
                .setType(StreamingMessageType.SYSTEM)
                .setFromUserId(fromUserId)
                .setText(text)
                .build();
    }

    /**
     * Uses type SYSTEM with the TITLE ui type, so getType alone does not tell titles apart from
     * other system messages.
     */
    public static StreamingMessage createTitleMessage(String nickname, String title) {
        return new Builder()
                .setType(StreamingMessageType.SYSTEM)
                .setUiType(StreamingMessageUiType.TITLE)
                .setNickname(nickname)
                .setText(title)
                .build();
    }

    /**
     * Never returns null. A type that was never set, or a JSON value Gson could not match to an
     * enum constant, comes back as UNKNOWN.
     */
    public StreamingMessageType getType() {
        return type == null ? StreamingMessageType.UNKNOWN : type;
    }

    public void setUiType(StreamingMessageUiType uiType) {
        this.uiType = uiType;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints the raw type field, so a missing type shows as null here even though getType
        // would give UNKNOWN.
        return "" +
                "type: " + type + ", " +
                "nickname: " + nickname + ", " +
                "text: " + text + ", " +
                "from: " + fromUserId;
    }

    /**
     * Each setter returns the same Builder so calls can be chained. No field has a default, so
     * anything left unset is null in the built message.
     */
    public static class Builder {

        private StreamingMessageType type;
        private StreamingMessageUiType uiType;
        private String fromUserId;
        private String nickname;
        private String text;
        private Gift gift;
        private String avatarThumbnail;
        private Boolean showInList;

        public Builder setAvatarThumbnail(String avatarThumbnail) {
            this.avatarThumbnail = avatarThumbnail;
            return this;
        }

        public StreamingMessage build() {
            return new StreamingMessage(type, uiType, fromUserId, nickname, text, gift, avatarThumbnail, showInList);
        }

        public Builder setFromUserId(String fromUserId) {
            this.fromUserId = fromUserId;
            return this;
        }

        public Builder setGift(Gift gift) {
            this.gift = gift;
            return this;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder setShowInList(Boolean showInList) {
            this.showInList = showInList;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setType(StreamingMessageType type) {
            this.type = type;
            return this;
        }

        public Builder setUiType(StreamingMessageUiType uiType) {
            this.uiType = uiType;
            return this;
        }

    }

}
