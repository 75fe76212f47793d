/*
 * A generic page of results. Gson fills data from whichever of the listed keys the reply carries.
 * hasMore is true only when has_more equals 1, so 0 or a missing key means this is the last page.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ResultsPage<T> extends BaseResponse {

    @SerializedName(value = "data_infos", alternate = { "user_infos", "content_infos","chat_room_infos","point_transactions","call_history"})
    private List<T> data;

    @SerializedName("has_more")
    private int hasMore;

    public List<T> getData() {
        return data;
    }

    public boolean hasMore() {
        return hasMore == 1;
    }

}
