/*
 * Observes upload requests. On success it turns the server's reply into a chat message that is
 * broadcast to the chat screen and sent as a push; on failure it records the error and shows a
 * notification. The static pendingUploads map links an upload id to the recipient name, and
 * uploads missing from it are ignored once their files are cleaned up. sendMessage needs
 * currentUser, and when it is absent the user is loaded from the repository and the send retried.
 * Both result paths delete the uploaded files.
 */
package app.upload.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.miralio.project.girlchat.App;
import com.miralio.project.girlchat.bean.ChatRoom;
import com.miralio.project.girlchat.bean.Message;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.pubnub.PubNubManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParser;

import app.core.DependencyProvider;
import app.social.CachingRepository;
import app.util.GsonHelper;
import app.util.MediaFileUtils;
import app.util.NotificationHelper;
import app.network.scheduler.SchedulerProvider;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

import net.gotev.uploadservice.data.UploadFile;
import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.network.ServerResponse;

import org.parceler.Parcels;

/**
 * 上傳結果通知
 */
public class UploadResultListener implements RequestObserverDelegate {

    // key: upload id, value: recipient shown in the failure notification
    public static final Map<String, String> pendingUploads = new ArrayMap<>();

    /**
     * Null until loadUserThenSend stores it; sendMessage checks it before building the room.
     */
    public User currentUser;

    // 待解析的上傳id
    public static void putPendingUpload(String key, String value) {
        // Keyed by upload id; putting the same id again replaces its recipient.
        pendingUploads.put(key, value);
    }

    // 待送出的數量
    public static int getPendingUploadCount() {
        // Counts uploads still awaiting a result, since onSuccess and onError remove tracked
        // entries.
        return UploadResultListener.pendingUploads.size();
    }

    /**
     * These private wrappers declare throws Exception so they fit RxJava's Consumer and Action
     * lambdas, which may throw checked exceptions.
     */
    private void setCurrentUser(User currentUser) throws Exception {
        this.currentUser = currentUser;
    }

    private void sendPendingMessage(Message message) throws Exception {
        sendMessage(message);
    }

    private void reportUploadFailure(final Context context, String to, Throwable e) throws Exception {
        FirebaseCrashlytics
                .getInstance()
                .recordException(e);
        showUploadFailureNotification(context, to);
    }

    @Override
    public void onProgress(@NonNull Context context, @NonNull UploadInfo uploadInfo) {
    }

    public final ChatRoom buildChatRoom(Message message) {
        // Requires currentUser to be set; the sole member is the local user, and the room takes
        // that user's nickname.
        ChatRoom.Member roomMember = new ChatRoom.Member(currentUser.getId(), currentUser.getProfile_picture_thumbnail());

        // Paid content is shown locked
        if ("content".equals(message.getType())) {
            // Only content with a positive point price is locked; free content stays as received.
            if (message.getContent().getPoints() > 0) {
                message.getContent().lock();
            }
        }

        return new ChatRoom(message.getRoomId(),
                currentUser.getNickname(),
                message,
                Collections.singletonList(roomMember));
    }

    public final void loadUserThenSend(Message message) {
        // No recipient is known here, so a failed load shows the notification with "null" as the
        // formatted name.
        loadUserThenSend(message, App.getInstance(), null);
    }

    @SuppressLint("CheckResult")
    private void loadUserThenSend(Message message, Context context, String to) {
        // The user is fetched on the computation scheduler and the callbacks run on the main
        // thread, so currentUser is written there.
        CachingRepository repository = DependencyProvider.provideUserProfileRepository();
        SchedulerProvider service = DependencyProvider.provideSchedulers();
        // The user is stored on emission, and the message is sent only on completion, so sending
        // always follows storing. On error nothing is sent and the failure is reported.
        repository.getCurrentUser()
                .subscribeOn(service.computation())
                .observeOn(service.mainThread())
                .subscribe(
                        currentUser -> setCurrentUser(currentUser),
                        error -> {
                            Logger.e(error.getMessage());
                            reportUploadFailure(context, to, error);
                        },
                        () -> sendPendingMessage(message));
    }

    /**
     * 將訊息放到ChatRoom
     */
    public final void sendMessage(Message message) {

        // With no cached user, sending is deferred to loadUserThenSend, which calls back here
        // after storing the user.
        if (currentUser == null) {
            loadUserThenSend(message);
            return;
        }

        ChatRoom chatRoom = buildChatRoom(message);

        Intent intent = new Intent("com.miralio.project.girlchat.syncMessage");
        // Parcels.wrap turns the ChatRoom into a Parcelable so it can travel as an Intent extra.
        intent.putExtra("chat_room", Parcels.wrap(chatRoom));

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);

        // Sync remote
        if (!message.isBlock() ) {
            // Blocked messages are still broadcast locally, but no push is sent.
            PubNubManager.getInstance().sendPushNotification(chatRoom);
        }
    }

    @Override
    public void onSuccess(@NonNull final Context context, @NonNull UploadInfo uploadInfo, @NonNull ServerResponse serverResponse) {

        // Cleanup runs before the id check, so untracked uploads still have their files deleted.
        deleteUploadedFiles(context, uploadInfo.getFiles());

        // Pop recipient info
        String uploadId = uploadInfo.getUploadId();

        if (!pendingUploads.containsKey(uploadId)) {
            return;
        }

        String to = pendingUploads.get(uploadId);
        // The entry is removed before parsing, so a parse failure still stops the upload counting
        // as pending.
        pendingUploads.remove(uploadInfo.getUploadId());

        DependencyProvider.provideUserProfileRepository().markRefreshRequired();

        // Send the message returned by the server
        Observable.just(serverResponse.getBodyString())
                .map(response -> JsonParser.parseString(response).getAsJsonObject())
                .map(it -> GsonHelper.fromJson(it.get("message_info").toString(), Message.class))
                .subscribe(
                        message -> {
                            // Passing the upload's context and recipient means a failed user load
                            // names the right recipient in the notification.
                            if (currentUser == null) {
                                loadUserThenSend(message, context, to);
                            } else {
                                sendMessage(message);
                            }
                        },
                        error -> reportUploadFailure(context, to, error));

    }

    @Override
    public void onError(@NonNull final Context context, @NonNull UploadInfo uploadInfo, @NonNull Throwable exception) {
        deleteUploadedFiles(context, uploadInfo.getFiles());

        String uploadId = uploadInfo.getUploadId();

        if (!pendingUploads.containsKey(uploadId)) {
            return;
        }

        String to = pendingUploads.get(uploadId);

        FirebaseCrashlytics.getInstance().recordException(exception);
        showUploadFailureNotification(context, to);
        // Here the entry is removed only after the failure is recorded and shown.
        pendingUploads.remove(uploadInfo.getUploadId());
    }

    public final void showUploadFailureNotification(Context context, String to) {
        NotificationHelper notificationHelper = new NotificationHelper(context);
        String title = "新訊息";
        // The recipient from pendingUploads fills %s in the failure text.
        String message = String.format("給%s的相片/影片/語音傳送失敗", to);
        NotificationCompat.Builder nb = notificationHelper.buildDefaultNotification(title, message);
        // Every upload failure uses the same id, 209.
        notificationHelper.notifyById(209, nb);
    }

    @Override
    public void onCompleted(@NonNull Context context, @NonNull UploadInfo uploadInfo) {
    }

    @Override
    public void onCompletedWhileNotObserving() {
    }

    /**
     * Delete uploaded files
     */
    public final void deleteUploadedFiles(Context context, List<UploadFile> uploadFiles) {

        // Paths containing upload_cache are deleted by file name from the uploads directory, not
        // at their own path. Other files are deleted only when they sit directly in the uploads
        // directory, so files elsewhere are kept.
        for (UploadFile uploadFile : uploadFiles) {
            File processedFile = new File(uploadFile.getPath());
            if (processedFile.toString().contains("upload_cache")) {
                new File(MediaFileUtils.getUploadsDir(context), processedFile.getName())
                        .delete();
            } else if (processedFile.getParentFile().equals(MediaFileUtils.getUploadsDir(context))) {
                processedFile.delete();
            }
        }
    }

}
