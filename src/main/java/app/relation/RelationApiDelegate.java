/*
 * Wraps another RelationApi, forwards every call to it, and adds side effects to the two calls
 * that change likes. After a like or unlike it subscribes to or unsubscribes from that user's
 * Firebase Cloud Messaging fans-club topic. updateRelation also notifies AppRepository whenever a
 * block value was sent. A lazily created shared instance is kept, and the delegate is fixed at
 * construction.
 */
package app.relation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miralio.project.girlchat.bean.Guard;
import com.miralio.project.girlchat.bean.GuardResult;
import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.User;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.internal.$Gson$Preconditions;

import app.AppRepository;

import io.reactivex.Observable;

public class RelationApiDelegate implements app.relation.RelationApi {

    @Nullable public static RelationApiDelegate instance;
    @NonNull public final app.relation.RelationApi delegate;

    /**
     * Only the first call's delegate takes effect; not synchronized.
     */
    public static RelationApiDelegate getInstance(@NonNull app.relation.RelationApi delegate) {
        if (instance == null) {
            instance = new RelationApiDelegate(delegate);
        }
        return instance;
    }

    public RelationApiDelegate(@NonNull app.relation.RelationApi delegate) {
        // Fails with NullPointerException at construction if the delegate is null.
        this.delegate = $Gson$Preconditions.checkNotNull(delegate);
    }

    @Override
    public Observable<GuardResult> getGuardHistory(String userId, int count, int page) {
        return delegate.getGuardHistory(userId, count, page);
    }

    @Override
    public Observable<Relation> getRelation(String userId) {
        return delegate.getRelation(userId);
    }

    @Override
    public Observable<Guard> getCurrentGuard(String userId) {
        return delegate.getCurrentGuard(userId);
    }

    @Override
    public Observable<Boolean> setBlock(String userId, boolean isBlock) {
        return delegate.setBlock(userId, isBlock);
    }

    @Override
    public Observable<Boolean> setLike(String userId, boolean isLike) {
        // doOnComplete runs only after the delegate's Observable completes, so an error leaves the
        // topic subscription unchanged.
        return delegate.setLike(userId, isLike).doOnComplete(() -> {
            // The topic is the target user id plus a suffix; for example, user 42 gives
            // 42_fansclub.
            String topic = userId + "_fansclub";
            if (isLike) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        });
    }

    @Override
    public Observable<ResultsPage<User>> getFans(int count, int page) {
        return delegate.getFans(count, page);
    }

    @Override
    public Observable<JsonObject> updateRelation(String userId, int block, int like) {
        // doOnNext runs for each emitted reply, before downstream observers receive it.
        return delegate.updateRelation(userId, block, like)
                .doOnNext(x -> {
                    String topic = userId + "_fansclub";
                    // Like values other than 1 and 0, such as -1 for unchanged, leave the topic
                    // subscription as it is.
                    if (like == 1) {
                        FirebaseMessaging.getInstance().subscribeToTopic(topic);
                    } else if (like == 0) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                    }

                    // -1 means block was not being changed, so only other values notify the
                    // repository.
                    if (block != -1) {
                        AppRepository.getInstance().onBlockChanged();
                    }
                });
    }

    @Override
    public Observable<ResultsPage<User>> getLikings(int count, int page) {
        return delegate.getLikings(count, page);
    }

    @Override
    public Observable<ResultsPage<User>> getBlockedUsers(int count, int page) {
        return delegate.getBlockedUsers(count, page);
    }

}
