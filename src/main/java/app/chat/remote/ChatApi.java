package app.chat.remote;

import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.bean.Message;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

/**
 * Chat room and message operations.
 */
public interface ChatApi {

    Observable<Message> sendTextMessage(
            String roomId,
            String senderId,
            String messageBody,
            String profileImage
    );

    Observable<JsonObject> joinRoom(String token);

    /**
     * The room id is an int here, while other methods take room ids as strings.
     */
    Observable<Message> getMessage(String token, int roomId);

    /**
     * Lists rooms for a role, one page at a time.
     */
    Observable<ResultsPage<ChatRoom>> getChatRooms(int role, int page);

    Observable<Message> sendMediaMessage(
            String roomId,
            String senderId,
            String messageBody,
            int mediaType
    );

    Observable<List<Message>> getMessages(String token);

    Observable<JsonObject> leaveRoom(String chatRoomId);
}
