/*
 * Kinds of operator command; StreamingOperatorMessage.getType returns UNKNOWN for a null type.
 */
package com.miralio.project.girlchat.bean;

public enum StreamingOperatorType {

    MUTE,
    BAN,
    BLOCK,
    WEIGHT,
    UNKNOWN;

}
