package app.call;

import com.miralio.project.girlchat.bean.Gift;

/**
 * The call screen as CallService sees it. WebRtcCallActivity implements it and registers itself
 * through CallService.CallBinder.setCallController while bound.
 */
public interface CallController {

    /** The call is over; the screen closes. */
    void closeCall();

    /** A gift arrived over the data channel. */
    void onGiftReceived(Gift gift);

    /** The male party's points ran out and the call was ended. */
    void onOutOfPoints();

    /** The other side rejected or did not answer. */
    void showCallRejectedDialog();

    /** About one minute of points is left; offers a top-up. */
    void showPurchaseDialog(int giftPrice);

    /** The other side turned its camera on or off. */
    void onCameraStateChanged(boolean enabled);
}
