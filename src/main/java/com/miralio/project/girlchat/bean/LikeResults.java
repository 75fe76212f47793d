/*
 * Response whose data_info object Gson reads as a Content, returned by getContent.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LikeResults extends BaseResponse {

    @SerializedName("data_info")
    private Content content;

    public Content getContent() {
        return content;
    }
}
