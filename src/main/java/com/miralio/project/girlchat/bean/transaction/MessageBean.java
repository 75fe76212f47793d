/*
 * Holds a message transaction's message id and model, plus the nickname and user id of sender and
 * receiver. Gson fills the fields from JSON keys that match their names, and only getters are
 * exposed.
 */
package com.miralio.project.girlchat.bean.transaction;

public class MessageBean {
    private String message_id;
    private String message_model;
    private String receiver_nickname;
    private String receiver_user_id;
    private String sender_nickname;
    private String sender_user_id;

    public String getMessage_id() {
        return message_id;
    }

    public String getMessage_model() {
        return message_model;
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
