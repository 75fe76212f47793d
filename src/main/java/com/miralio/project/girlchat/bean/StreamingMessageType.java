/*
 * Kinds of live stream message; StreamingMessage.getType returns UNKNOWN when no type is set.
 */
package com.miralio.project.girlchat.bean;

public enum StreamingMessageType {

    CHAT,
    SYSTEM,
    GIFT,
    JOIN,
    UNKNOWN;

}
