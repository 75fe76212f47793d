/* Stand-in for PubNub's PNFileEventResult: missing from the served pubnub-gson 4.31.3 (file events came in a later
 * version). The app only names the type in its no-op SubscribeCallback.file(...); 4.31.3 never delivers file events. */
package com.pubnub.api.models.consumer.pubsub.files;

public class PNFileEventResult {
}
