/*
 * Read-only holder for a call transaction's caller, callee and duration. It has no setters or
 * annotations, so Gson fills the fields from JSON keys that match their names.
 */
package com.miralio.project.girlchat.bean.transaction;

public class CallBean {
    private String callee_nickname;
    private String callee_user_id;
    private String caller_nickname;
    private String caller_user_id;
    private int duration;

    public String getCallee_nickname() {
        return callee_nickname;
    }

    public String getCallee_user_id() {
        return callee_user_id;
    }

    public String getCaller_nickname() {
        return caller_nickname;
    }

    public String getCaller_user_id() {
        return caller_user_id;
    }

    public int getDuration() {
        return duration;
    }
}
