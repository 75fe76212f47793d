/*
 * Constants with a value and a code: the three places take values 0–2 with their codes, and the
 * three PHONE_..._LIMIT entries have code -1.
 */
package com.miralio.project.girlchat.data;

public enum CountryCode {
    //國家,國碼
    TAIWAN(0, 886),

    HONG_KONG(1, 852),

    MACAO(2, 853),

    PHONE_TAIWAN_NUMBER_LIMIT(9, -1),

    PHONE_HONG_KONG_NUMBER_LIMIT(8, -1),

    PHONE_MACAO_NUMBER_LIMIT(8, -1);

    public int value;
    public int code;

    CountryCode(int value, int code) {
        this.value = value;
        this.code = code;
    }
}
