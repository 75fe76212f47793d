/*
 * Holds the relation between the user and one other user, and runs the like, block and report
 * actions on it. getRelation loads the relation. likeUser and blockUser act only on a successfully
 * loaded relation, pass its current data to the use case, and put whatever the use case emits back
 * into relation. Reports publish to a separate event so they never replace the loaded relation.
 * All subscriptions are held in one CompositeDisposable, which is cleared when the view model goes
 * away.
 */
package app.relation2;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.DependencyProvider;
import app.relation.RelationApiDelegate;
import app.social.CachingRepository;
import app.network.scheduler.SchedulerProvider;

import com.miralio.project.girlchat.bean.Relation;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.domain.users.BlockUserUseCase;
import com.miralio.project.girlchat.domain.users.GetRelationUseCase;
import com.miralio.project.girlchat.domain.users.LikeUserUseCase;
import com.miralio.project.girlchat.domain.users.ReportUserUseCase;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import io.reactivex.disposables.CompositeDisposable;

public class RelationViewModel extends ViewModel {
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final GetRelationUseCase getRelationUseCase;
    public final LikeUserUseCase likeUserUseCase;
    public final BlockUserUseCase blockUserUseCase;
    public final ReportUserUseCase reportUserUseCase;
    public final MutableLiveData<Resource<Relation>> relation = new MutableLiveData<>();
    /**
     * Kept apart from relation so a report outcome cannot overwrite the relation state that like
     * and block depend on.
     */
    public final SingleLiveEvent<Resource<Void>> reportResult = new SingleLiveEvent<>();

    public RelationViewModel() {
        SchedulerProvider schedulers = DependencyProvider.provideSchedulers();
        RelationApiDelegate relationApi = DependencyProvider.provideRelationApi();
        CachingRepository cachingRepository = DependencyProvider.provideUserProfileRepository();

        getRelationUseCase = new GetRelationUseCase(schedulers, relationApi);
        likeUserUseCase = new LikeUserUseCase(schedulers, relationApi, cachingRepository);
        blockUserUseCase = new BlockUserUseCase(schedulers, relationApi, cachingRepository);
        reportUserUseCase = new ReportUserUseCase(schedulers, cachingRepository);
    }

    /**
     * Does nothing until a relation has loaded successfully. If a later like or block emits a
     * non-success resource, that value replaces relation and further actions are skipped until
     * getRelation succeeds again.
     */
    public void blockUser(String username) {
        Resource<Relation> resourceResource = relation.getValue();
        if (resourceResource == null || !resourceResource.isSuccess()) {
            return;
        }
        // The current Relation is passed so the use case can build the updated one from it.
        disposables.add(blockUserUseCase.buildResourceObservable(new BlockUserUseCase.BlockUserParams(username, resourceResource.data))
                .subscribe(relation::setValue));
    }

    public void likeUser(String username) {
        Resource<Relation> resourceResource = relation.getValue();
        if (resourceResource == null || !resourceResource.isSuccess()) {
            return;
        }
        disposables.add(likeUserUseCase.buildResourceObservable(new LikeUserUseCase.LikeUserParams(username, resourceResource.data))
                .subscribe(relation::setValue));
    }

    /**
     * Has no guard, so it works as the first call and as a retry after a failed action.
     */
    public void getRelation(String username) {
        disposables.add(getRelationUseCase.buildResourceObservable(username)
                .subscribe(relation::setValue));
    }

    public void reportUser(String username, String message) {
        disposables.add(reportUserUseCase.buildResourceObservable(new ReportUserUseCase.ReportUserParams(username, message))
                .subscribe(reportResult::setValue));
    }

    @Override
    public void onCleared() {
        // Disposes every pending subscription so no result is set on relation after the view model
        // is cleared.
        disposables.clear();
    }
}
