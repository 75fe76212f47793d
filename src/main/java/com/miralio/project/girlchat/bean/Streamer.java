/*
 * Gson reads received_points into this holder. The constructor sets it to 0, so it stays 0 when
 * the key is missing.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Streamer {

    @SerializedName("received_points")
    public int receivedPoints;

    public Streamer() {
        this.receivedPoints = 0;
    }

    public int getReceivedPoints() {
        return receivedPoints;
    }

}
