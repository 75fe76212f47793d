/*
 * Holds a single token string, bound to the JSON key pgtalk_token, that is either filled by Gson
 * or passed directly to the constructor.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class PGTalkData {

    @SerializedName("pgtalk_token")
    public String pgtalkToken;

    public PGTalkData(String pgtalkToken) {
        this.pgtalkToken = pgtalkToken;
    }

    public String getPgtalkToken() {
        return pgtalkToken;
    }
}
