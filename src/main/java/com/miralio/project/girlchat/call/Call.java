/*
 * Carries a call's fixed parties and type, plus the call id, point balance, SDP and candidates,
 * which change during the call. writeToParcel and Call(Parcel) must list the fields in the same
 * order, with booleans as single bytes. After a parcel round trip, sdp is null and iceCandidates
 * is empty.
 */
package com.miralio.project.girlchat.call;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.IceCandidate;

/**
 * One 1:1 call as CallLauncher hands it to CallService. It travels in the start intent wrapped by
 * Parcels.wrap, which accepts any Parcelable. The SDP and the gathered ICE candidates are filled in
 * by CallService during the call and are not parcelled.
 */
public class Call implements Parcelable {

    public final String localUserId;
    public final String remoteUserId;
    public final String nickname;
    public final String thumbnail;
    public final boolean isInitiator;
    public final boolean isVideoCall;
    /** Points per minute. */
    public final int callRate;
    public String callId;
    public int malePoints;
    public String sdp;
    /**
     * getIceCandidates returns this list itself, so callers see later additions.
     */
    public final List<IceCandidate> iceCandidates = new ArrayList<>();

    public Call(String localUserId, String remoteUserId, String nickname, String thumbnail,
                boolean isInitiator, boolean isVideoCall, int callRate) {
        this.localUserId = localUserId;
        this.remoteUserId = remoteUserId;
        this.nickname = nickname;
        this.thumbnail = thumbnail;
        this.isInitiator = isInitiator;
        this.isVideoCall = isVideoCall;
        this.callRate = callRate;
    }

    /**
     * Reads in exactly the written order: four strings, two bytes, the rate, the call id and the
     * points. Changing one side without the other shifts every later field.
     */
    protected Call(Parcel in) {
        localUserId = in.readString();
        remoteUserId = in.readString();
        nickname = in.readString();
        thumbnail = in.readString();
        // Any nonzero byte reads as true; the writer uses 1 and 0.
        isInitiator = in.readByte() != 0;
        isVideoCall = in.readByte() != 0;
        callRate = in.readInt();
        callId = in.readString();
        malePoints = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localUserId);
        dest.writeString(remoteUserId);
        dest.writeString(nickname);
        dest.writeString(thumbnail);
        dest.writeByte((byte) (isInitiator ? 1 : 0));
        dest.writeByte((byte) (isVideoCall ? 1 : 0));
        dest.writeInt(callRate);
        dest.writeString(callId);
        dest.writeInt(malePoints);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are set.
        return 0;
    }

    public static final Creator<Call> CREATOR = new Creator<Call>() {
        @Override
        public Call createFromParcel(Parcel in) {
            return new Call(in);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    /** Points of the male party, the one who pays. */
    public int getMalePoints() {
        return malePoints;
    }

    public void setMalePoints(int malePoints) {
        this.malePoints = malePoints;
    }

    /** The balance after a settlement during the call. */
    public void updateMalePoints(int malePoints) {
        // Overwrites the balance exactly as setMalePoints does.
        this.malePoints = malePoints;
    }

    public String getSdp() {
        return sdp;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }

    public List<IceCandidate> getIceCandidates() {
        return iceCandidates;
    }

    public void addIceCandidate(IceCandidate candidate) {
        iceCandidates.add(candidate);
    }

    public enum Event {
        OUT_OF_POINTS
    }
}
