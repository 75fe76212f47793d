/*
 * Named group of gifts whose snake_case fields match the JSON keys Gson fills them from.
 */
package com.miralio.project.girlchat.bean;

import java.util.List;

public class GiftGroup {

    private String type_name;
    private List<Gift> gift_infos;

    public List<Gift> getGift_infos() {
        return gift_infos;
    }

    public String getType_name() {
        return type_name;
    }
}
