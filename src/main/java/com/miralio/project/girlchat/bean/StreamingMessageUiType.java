/*
 * Display styles for a live stream message, held in StreamingMessage.uiType apart from its type.
 */
package com.miralio.project.girlchat.bean;

public enum StreamingMessageUiType {

    TITLE,
    RULE,
    HINT,
    SYSTEM,
    STREAMER_CHAT,
    AUDIENCE_CHAT,
    GIFT;

}
