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

    Observable<Message> sendGiftMessage(
            String roomId,
            String receiverUserId,
            String messageBody,
            String giftId
    );

    Observable<JsonObject> readMessages(String roomId);

    /**
     * Only the message body is sent; price does not go on the wire.
     */
    Observable<Message> sendMassMessage(String messageBody, int price);

    /**
     * Lists rooms, one page at a time.
     */
    Observable<ResultsPage<ChatRoom>> getChatRooms(int count, int page);

    Observable<Message> sendTextMessage(
            String roomId,
            String receiverUserId,
            String messageBody,
            int pointsPerTime
    );

    Observable<List<Message>> getMessages(String roomId);

    Observable<JsonObject> deleteChatRoom(String roomId);
}
