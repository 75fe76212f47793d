/*
 * Holds a gift transaction's gift name and the nickname and user id of both sender and receiver.
 * The fields have no setters and are filled from JSON keys of the same names.
 */
package com.miralio.project.girlchat.bean.transaction;

public class GiftBean {
    private String gift_name;
    private String receiver_nickname;
    private String receiver_user_id;
    private String sender_nickname;
    private String sender_user_id;

    public String getGift_name() {
        return gift_name;
    }

    public String getReceiver_nickname() {
        return receiver_nickname;
    }

    public String getReceiver_user_id() {
        return receiver_user_id;
    }

    public String getSender_nickname() {
        return sender_nickname;
    }

    public String getSender_user_id() {
        return sender_user_id;
    }
}
