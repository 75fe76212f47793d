/*
 * Handles each PubNub message as a chat room update. It parses the message's "data" member into a
 * ChatRoom with Gson and wraps it with Parceler. It then sends it in a local broadcast under the
 * "chat_room" extra, and marks the user profile repository as needing a refresh.
 */
package app.pubnub;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.DependencyProvider;
import app.social.CachingRepository;

import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;

import org.parceler.Parcels;

public class ChatRoomSyncCallback extends EmptySubscribeCallback {

    @Override
    public void message(@NonNull PubNub pubnub, @NonNull PNMessageResult pnMessageResult) {
        // getAsJsonObject throws if the payload is not a JSON object, so any other message shape
        // fails here before anything is broadcast.
        JsonObject message = pnMessageResult.getMessage().getAsJsonObject();
        ChatRoom chatRoom = new Gson().fromJson(message.get("data"), ChatRoom.class);

        //廣播更新聊天室
        Intent syncMessage = new Intent("com.miralio.project.girlchat.syncMessage");
        syncMessage.putExtra("chat_room", Parcels.wrap(chatRoom));
        LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(syncMessage);

        // The repository is only flagged here; the reload happens in the repository's own code.
        CachingRepository cachingRepository = DependencyProvider.provideUserProfileRepository();
        cachingRepository.markRefreshRequired();
    }
}
