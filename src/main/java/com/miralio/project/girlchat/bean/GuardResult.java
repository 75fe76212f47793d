/*
 * Wraps the guardian response: Gson fills the inner Data from the data key, and the getters read
 * the current guardian, the past guardians and the more-pages flag straight out of it.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class GuardResult extends BaseResponse {

    @SerializedName("data")
    private Data data;

    public Guard getCurrentGuard() {
        return data.currentGuard;
    }

    public List<Guard> getGuards() {
        return data.guards;
    }

    public boolean hasMore() {
        // has_more arrives as an int; 1 means true
        return data.hasMore == 1;
    }

    /**
     * Data is a non-static inner class, so each instance belongs to an enclosing GuardResult.
     */
    @Keep
    public class Data {
        @SerializedName("guardian_info")
        public Guard currentGuard;

        @SerializedName("has_more")
        public int hasMore;

        @SerializedName("past_guardian_infos")
        public List<Guard> guards;
    }
}
