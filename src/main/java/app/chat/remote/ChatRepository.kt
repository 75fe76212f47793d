/*
 * Wraps the server's chat endpoints as RxJava Observables for the ChatApi interface. Each call
 * fills an ArrayMap of parameters, creates a GenericApi from ApiClient, and sends either
 * getQueryRequest or postJsonRequest to the "chat" group under an action name. The JsonObject
 * replies go through the parse helpers, which use GsonHelper to build ChatRoom pages, Message
 * lists or single Message beans. Gift and text sends share addMessage, and mass sends use
 * addMassMessage. The only state is the lazily created shared instance in the companion object.
 */
package app.chat.remote

import androidx.collection.ArrayMap
import app.network.api.GenericApi
import app.util.network.ApiClient
import app.util.GsonHelper
import com.miralio.project.girlchat.bean.ChatRoom
import com.miralio.project.girlchat.bean.Message
import com.miralio.project.girlchat.bean.ResultsPage
import com.google.gson.JsonObject
import io.reactivex.Observable

class ChatRepository : ChatApi {
    
    /**
     * A gift is posted like any room message but is tagged with message_model "gift" and carries
     * gift_id, so its reply is parsed by parseSentMessage.
     */
    override fun sendGiftMessage(roomId: String,
                        receiverUserId: String,
                        messageBody: String, giftId: String): Observable<Message> {
        val params: MutableMap<String, Any> = ArrayMap<String, Any>()
        params["room_id"] = roomId
        params["receiver_user_id"] = receiverUserId
        params["message_model"] = "gift"
        params["message_body"] = messageBody
        params["gift_id"] = giftId
        return addMessage(params)
    }

    override fun readMessages(roomId: String): Observable<JsonObject> {
        val params: MutableMap<String, String> = ArrayMap()
        params["room_id"] = roomId
        // Marking a room read is a GET on readMessages with room_id as the only query parameter.
        return ApiClient.getInstance().create(GenericApi::class.java).getQueryRequest("chat", "readMessages", params)
    }

    /**
     * A mass message names no room or receiver; the request holds only message_model "text" and
     * the body, and it goes to addMassMessage.
     */
    override fun sendMassMessage(messageBody: String, price: Int): Observable<Message> {
        val params: MutableMap<String, Any> = ArrayMap<String, Any>()
        params["message_model"] = "text"
        params["message_body"] = messageBody
        return addMassMessage(params)
    }

    override fun getChatRooms(count: Int, page: Int): Observable<ResultsPage<ChatRoom>> {
        val params: MutableMap<String, String> = ArrayMap()
        // Query values must be strings; e.g. count 20, page 3 sends count=20 and now_page=3.
        params["count"] = count.toString()
        params["now_page"] = page.toString()
        return ApiClient.getInstance().create(GenericApi::class.java).getQueryRequest("chat", "getChatRooms", params)
                .map { jsonObject: JsonObject? ->
                    parseChatRooms(
                        jsonObject!!
                    )
                }
    }

    /**
     * This builds the same fields as a gift but with model "text", no gift_id, and a per-message
     * point price.
     */
    override fun sendTextMessage(roomId: String,
                         receiverUserId: String,
                         messageBody: String,
                         pointsPerTime: Int): Observable<Message> {
        val params: MutableMap<String, Any> = ArrayMap<String, Any>()
        params["room_id"] = roomId
        params["receiver_user_id"] = receiverUserId
        params["message_model"] = "text"
        params["message_body"] = messageBody
        // The price is stored as text even though the map accepts Any; for example, 5 is sent as
        // "5".
        params["message_points_per_time"] = pointsPerTime.toString()
        return addMessage(params)
    }

    /**
     * The room's messages are fetched with a GET and unwrapped from the reply's "message_infos"
     * array.
     */
    override fun getMessages(roomId: String): Observable<MutableList<Message>> {
        val params: MutableMap<String, String> = ArrayMap()
        params["room_id"] = roomId
        return ApiClient.getInstance()
                .create(GenericApi::class.java)
                .getQueryRequest("chat", "getMessages", params)
                .map { jsonObject: JsonObject? ->
                    parseMessages(
                        jsonObject!!
                    )
                }
    }

    override fun deleteChatRoom(roomId: String): Observable<JsonObject> {
        val params: MutableMap<String, Any> = ArrayMap<String, Any>()
        params["room_id"] = roomId
        // Deleting a room posts deleteChatRoom with only room_id.
        return ApiClient.getInstance().create(GenericApi::class.java).postJsonRequest("chat", "deleteChatRoom", params)
    }

    /**
     * The reply's "message_info" member becomes the single Message that sendMassMessage emits.
     */
    fun addMassMessage(params: Map<String, Any>): Observable<Message> {
        return ApiClient.getInstance().create(GenericApi::class.java).postJsonRequest("chat", "addMassMessage", params)
                .map { jsonObject: JsonObject? ->
                    parseMassMessage(
                        jsonObject!!
                    )
                }
    }

    /**
     * This is shared by sendGiftMessage and sendTextMessage, so both emit the one Message parsed
     * from the reply.
     */
    fun addMessage(params: Map<String, Any>): Observable<Message> {
        return ApiClient.getInstance().create(GenericApi::class.java).postJsonRequest("chat", "addMessage", params)
                .map { jsonObject: JsonObject? ->
                    parseSentMessage(
                        jsonObject!!
                    )
                }
    }

    /**
     * The JsonObject is written back to text so GsonHelper can build a ResultsPage with ChatRoom
     * elements; the cast to ResultsPage<ChatRoom> is unchecked.
     */
    fun parseChatRooms(jsonObject: JsonObject): ResultsPage<ChatRoom> {
        return (GsonHelper.fromJsonResultsPage(jsonObject.toString(), ChatRoom::class.java) as ResultsPage<ChatRoom>)
    }

    fun parseMessages(jsonObject: JsonObject): MutableList<Message> {
        val messageArray = jsonObject.getAsJsonArray("message_infos")
        return GsonHelper.fromJsonList<Message?>(messageArray, Message::class.java) as MutableList<Message> 
    }

    fun parseMassMessage(jsonObject: JsonObject): Message {
        return GsonHelper.fromJson<Message>(jsonObject["message_info"].toString(), Message::class.java)
    }

    /**
     * This parses exactly as parseMassMessage does, by re-serialising the "message_info" member
     * and reading it as one Message.
     */
    fun parseSentMessage(jsonObject: JsonObject): Message {
        return GsonHelper.fromJson<Message>(jsonObject["message_info"].toString(), Message::class.java)
    }
    
    companion object{
        /**
         * This backs sharedInstance and stays null until that property is first read.
         */
        private var instance: ChatRepository? = null

        // Lazily creates the shared repository on first access
        @JvmStatic
        val sharedInstance: ChatRepository?
            get() {
                // Only the first read creates the repository; later reads return that same object.
                if (instance == null) {
                    instance = ChatRepository()
                }
                return instance
            }
    }
}
