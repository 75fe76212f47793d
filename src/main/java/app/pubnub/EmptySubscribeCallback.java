/*
 * Base PubNub subscribe callback whose handlers all do nothing. Subclasses such as
 * ChatRoomSyncCallback override only the events they care about and inherit silent handling for
 * the rest. Because every method is empty, anything routed to a handler left un-overridden is
 * dropped without logging. That includes connection status, presence, signals, object updates and
 * message actions.
 */
package app.pubnub;

import androidx.annotation.NonNull;

import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.files.PNFileEventResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult;
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult;

public class EmptySubscribeCallback extends SubscribeCallback {
    /**
     * Status events, such as connection changes and errors reported through PNStatus, are dropped
     * here unless a subclass overrides this.
     */
    @Override
    public void status(@NonNull PubNub pubnub, @NonNull PNStatus pnStatus) {
    }

    @Override
    public void message(@NonNull PubNub pubnub, @NonNull PNMessageResult pnMessageResult) {
    }

    /**
     * File events, like the other event kinds here, are ignored.
     */
    public void file(@NonNull PubNub pubnub, @NonNull PNFileEventResult pnFileEventResult) {
    }

    @Override
    public void presence(@NonNull PubNub pubnub, @NonNull PNPresenceEventResult pnPresenceEventResult) {
    }

    @Override
    public void signal(@NonNull PubNub pubnub, @NonNull PNSignalResult pnSignalResult) {
    }

    @Override
    public void user(@NonNull PubNub pubnub, @NonNull PNUserResult pnUserResult) {
    }

    @Override
    public void space(@NonNull PubNub pubnub, @NonNull PNSpaceResult pnSpaceResult) {
    }

    @Override
    public void membership(@NonNull PubNub pubnub, @NonNull PNMembershipResult pnMembershipResult) {
    }

    @Override
    public void messageAction(@NonNull PubNub pubnub, @NonNull PNMessageActionResult pnMessageActionResult) {
    }
}
