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

/**
 * Forwards every ChatApi call unchanged to the wrapped delegate.
 */
public class ChatApiDecorator implements ChatApi {

    @NonNull public final ChatApi delegate;

    @Nullable public static ChatApiDecorator instance;

    /**
     * Creates the shared instance on first call. The source passed on later calls is ignored.
     */
    public static ChatApiDecorator getInstance(
            @NonNull ChatApi source
    ) {
        if (instance == null) {
            instance = new ChatApiDecorator(source);
        }
        return instance;
    }

    public ChatApiDecorator(
            @NonNull ChatApi delegate
    ) {
        this.delegate = $Gson$Preconditions.checkNotNull(delegate);
    }

    /**
     * Arguments pass through by position. sender, receiver, images and messageBody arrive as
     * roomId, senderId, messageBody and profileImage.
     */
    @Override
    public Observable<Message> sendTextMessage(
            String sender,
            String receiver,
            String images,
            String messageBody
    ) {
        return delegate.sendTextMessage(
                sender,
                receiver,
                images,
                messageBody
        );
    }

    @Override
    public Observable<JsonObject> joinRoom(String event) {
        return delegate.joinRoom(event);
    }

    /**
     * page is forwarded as ChatApi's roomId.
     */
    @Override
    public Observable<Message> getMessage(String event, int page) {
        return delegate.getMessage(event, page);
    }

    /**
     * page and size arrive as ChatApi's role and page.
     */
    @Override
    public Observable<ResultsPage<ChatRoom>> getChatRooms(int page, int size) {
        return delegate.getChatRooms(page, size);
    }

    /**
     * mediaData and userId arrive as senderId and messageBody.
     */
    @Override
    public Observable<Message> sendMediaMessage(
            String chatRoomId,
            String mediaData,
            String userId,
            int mediaType
    ) {
        return delegate.sendMediaMessage(
                chatRoomId,
                mediaData,
                userId,
                mediaType
        );
    }

    @Override
    public Observable<List<Message>> getMessages(String chatRoomId) {
        return delegate.getMessages(chatRoomId);
    }

    @Override
    public Observable<JsonObject> leaveRoom(String room) {
        return delegate.leaveRoom(room);
    }
}
