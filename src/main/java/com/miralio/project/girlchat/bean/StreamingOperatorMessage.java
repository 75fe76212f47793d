/*
 * An operator command in a live stream, read by Gson: a type, an until_timestamp and a
 * weighted_index, all nullable. getType turns a missing or unmatched type into UNKNOWN. The
 * timestamp and weight are returned as they are and may be null. weight is not set by the
 * constructor and stays mutable.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@Keep
public class StreamingOperatorMessage {

    @Nullable
    @SerializedName("type")
    public final StreamingOperatorType type;
    @Nullable
    @SerializedName("until_timestamp")
    public final Long timestamp;
    @Nullable
    @SerializedName("weighted_index")
    public Float weight;

    public StreamingOperatorMessage(@Nullable StreamingOperatorType type, @Nullable Long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    @Nullable
    public Long getTimestamp() {
        return timestamp;
    }

    @NonNull
    public StreamingOperatorType getType() {
        return type == null ? StreamingOperatorType.UNKNOWN : type;
    }

    @Nullable
    public Float getWeight() {
        return weight;
    }
}
