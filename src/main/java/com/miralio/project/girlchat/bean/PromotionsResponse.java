/*
 * Gson fills the public promotions list from the "data_infos" array of the reply, and leaves it
 * null when that key is absent.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class PromotionsResponse extends BaseResponse {

    @SerializedName("data_infos")
    public List<Promotion> promotions;

}
