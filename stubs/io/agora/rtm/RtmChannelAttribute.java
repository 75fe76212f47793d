/* Stand-in for Agora RTM 1.x (io.agora.rtm; not served here): only the members this app calls. */
package io.agora.rtm;

public class RtmChannelAttribute {

    private String key;
    private String value;
    private String lastUpdateUserId = "";
    private long lastUpdateTs;

    public RtmChannelAttribute() {
    }

    public RtmChannelAttribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    public long getLastUpdateTs() {
        return lastUpdateTs;
    }

    RtmChannelAttribute stamped(String userId, long ts) {
        RtmChannelAttribute copy = new RtmChannelAttribute(key, value);
        copy.lastUpdateUserId = userId;
        copy.lastUpdateTs = ts;
        return copy;
    }

    RtmChannelAttribute copy() {
        return new RtmChannelAttribute(key, value).stamped(lastUpdateUserId, lastUpdateTs);
    }

    @Override
    public String toString() {
        return "{key: " + key + ", value: " + value + ", lastUpdateUserId: " + lastUpdateUserId
                + ", lastUpdateTs: " + lastUpdateTs + "}";
    }
}
