package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One banner or pop-up promotion from promote/getPromotes. type "lottery" marks the lottery game.
 */
@Keep
public class Promotion {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    /**
     * The page opened when the promotion is tapped; empty for none.
     */
    @SerializedName("url")
    private String url;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("type")
    private String type;

    /**
     * Extra values for the opened page. Empty, not null, when the server sends none.
     */
    @SerializedName("parameters")
    private List<String> parameters = new ArrayList<>();

    public Promotion() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public List<String> getParameters() {
        return parameters;
    }
}
