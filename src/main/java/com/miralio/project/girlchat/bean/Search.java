/*
 * Pairs a User with an is_like flag; isLike is true only for the value 1.
 */
package com.miralio.project.girlchat.bean;

public class Search {

    private User user_info;

    private int is_like;

    public User getUser_info() {
        return user_info;
    }

    public boolean isLike() {
        return is_like == 1;
    }
}
