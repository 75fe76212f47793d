/*
 * Enumerates the two gift kinds, DEFAULT and STREAM.
 */
package com.miralio.project.girlchat.bean;

public enum GiftType {
    DEFAULT,
    STREAM;
}
