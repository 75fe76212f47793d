/*
 * Call setup response holding a call id and the ICE servers to hand to WebRTC.
 */
package com.miralio.project.girlchat.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

import org.webrtc.PeerConnection;

@Keep
public class CallResult extends BaseResponse {
  @SerializedName("call_info")
  public CallInfo callInfo;

  public String getCallId() {
    return callInfo.getCallId();
  }

  /**
   * Builds a new list on each call, turning every server entry into a WebRTC IceServer. A missing
   * username or credential becomes an empty string, while callInfo and its server list must be
   * non-null.
   */
  public List<PeerConnection.IceServer> getPeerIceServers() {
    List<PeerConnection.IceServer> result = new LinkedList<>();
    PeerConnection.IceServer peerIceServer;

    for (IceServer ice : callInfo.getIceServers()) {
      String username = (ice.getUsername() != null) ? ice.getUsername() : "";
      String password = (ice.getCredential() != null) ? ice.getCredential() : "";

      peerIceServer = PeerConnection.IceServer.builder(ice.getUrl())
          .setUsername(username)
          .setPassword(password)
          .createIceServer();
      result.add(peerIceServer);
    }

    return result;
  }

  /**
   * Non-static inner class, so each instance is tied to an enclosing CallResult.
   */
  public class CallInfo {
    @SerializedName("call_id")
    public String callId;

    @SerializedName("ice_servers")
    public List<IceServer> iceServers;

    public CallInfo() {

    }

    public String getCallId() {
      return callId;
    }

    public List<IceServer> getIceServers() {
      return iceServers;
    }
  }
}
