/*
 * Holds the nicknames and user ids on the lock side and the unlock side of a content transaction.
 * Gson parses them from JSON keys that match the field names.
 */
package com.miralio.project.girlchat.bean.transaction;

public class ContentBean {
    private String lock_nickname;
    private String lock_user_id;
    public String unlock_nickname;
    private String unlock_user_id;

    public String getLock_nickname() {
        return lock_nickname;
    }

    public String getLock_user_id() {
        return lock_user_id;
    }

    public String getUnlock_nickname() {
        return unlock_nickname;
    }

    public String getUnlock_user_id() {
        return unlock_user_id;
    }
}
