/*
 * Holds the nicknames and user ids of the two parties in a guardian transaction. @SerializedName
 * maps the JSON keys onto differently named fields, and @Keep stops shrinking from renaming them,
 * so Gson's reflective lookup still finds them.
 */
package com.miralio.project.girlchat.bean.transaction;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GuardBean {
    @SerializedName("angel_nickname")
    private String angelNickName;

    @SerializedName("angel_user_id")
    private String angelUserId;

    @SerializedName("guardian_nickname")
    private String guardNickName;

    @SerializedName("guardian_user_id")
    private String guardUserId;

    public String getAngelNickName() {
        return angelNickName;
    }

    public String getAngelUserId() {
        return angelUserId;
    }

    public String getGuardNickName() {
        return guardNickName;
    }

    public String getGuardUserId() {
        return guardUserId;
    }
}
