/*
 * Wraps another ChatApi and hands each chat operation straight to it, with the arguments in their
 * original order. The delegate's Observable is returned unchanged. One shared instance is created
 * lazily through getInstance. The constructor can still build separate wrappers, and each one
 * holds its own delegate.
 */
package app.chat.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.bean.Message;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;

import io.reactivex.Observable;

import java.util.List;

public class ChatApiDecorator implements ChatApi {

    /**
     * Final and rejected if null at construction, so each forwarding method can call it directly.
     */
    @NonNull public final ChatApi delegate;

    @Nullable public static ChatApiDecorator instance;

    public static ChatApiDecorator getInstance(
            @NonNull ChatApi source
    ) {
        if (instance == null) {
            // Only the first source is kept; the source argument of later calls has no effect.
            instance = new ChatApiDecorator(source);
        }
        return instance;
    }

    public ChatApiDecorator(
            @NonNull ChatApi delegate
    ) {
        // A null delegate fails here with NullPointerException instead of on the first chat call.
        this.delegate = $Gson$Preconditions.checkNotNull(delegate);
    }

    @Override
    public Observable<Message> sendGiftMessage(
            String roomId,
            String receiverUserId,
            String messageBody,
            String giftId
    ) {
        // The four strings go on in declaration order; because they share a type, swapping two
        // would still compile and send wrong values.
        return delegate.sendGiftMessage(
                roomId,
                receiverUserId,
                messageBody,
                giftId
        );
    }

    @Override
    public Observable<JsonObject> readMessages(String roomId) {
        return delegate.readMessages(roomId);
    }

    @Override
    public Observable<Message> sendMassMessage(String messageBody, int price) {
        // price is forwarded as given; this wrapper neither uses nor checks it.
        return delegate.sendMassMessage(messageBody, price);
    }

    @Override
    public Observable<ResultsPage<ChatRoom>> getChatRooms(int count, int page) {
        // count comes before page both here and in the delegate call. Both are ints, so swapping
        // them would compile and silently change which page is requested.
        return delegate.getChatRooms(count, page);
    }

    @Override
    public Observable<Message> sendTextMessage(
            String roomId,
            String receiverUserId,
            String messageBody,
            int pointsPerTime
    ) {
        // pointsPerTime is forwarded untouched; any charge rule belongs to the delegate.
        return delegate.sendTextMessage(
                roomId,
                receiverUserId,
                messageBody,
                pointsPerTime
        );
    }

    @Override
    public Observable<List<Message>> getMessages(String roomId) {
        return delegate.getMessages(roomId);
    }

    @Override
    public Observable<JsonObject> deleteChatRoom(String roomId) {
        // Forwards the room id with no local cleanup; whatever the delegate emits is what the
        // caller sees.
        return delegate.deleteChatRoom(roomId);
    }
}
