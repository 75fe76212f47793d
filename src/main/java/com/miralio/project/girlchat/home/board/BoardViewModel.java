/*
 * Supplies the board screens with RxJava-backed LiveData for user feed pages, say-hi results,
 * promotions, the current user and a live-showing-for-male flag. Every request subscribes on the
 * computation scheduler, delivers on the main thread, and routes errors to handleError. Feed
 * subscriptions live in their own container, so start() can reset and reload the other streams
 * without cancelling a feed request. Both containers are disposed in onCleared.
 */
package com.miralio.project.girlchat.home.board;

import androidx.lifecycle.MutableLiveData;

import com.miralio.project.girlchat.bean.Promotion;
import com.miralio.project.girlchat.bean.ResultsPage;
import com.miralio.project.girlchat.bean.SayHiResults;
import com.miralio.project.girlchat.bean.User;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.util.LogUtil;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import app.social.CachingRepository;
import app.data.config.CachedConfigSource;
import app.data.pickgame.RemotePickGameSource;
import app.core.ErrorHandlingViewModel;
import app.core.DependencyProvider;
import app.network.scheduler.SchedulerProvider;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class BoardViewModel extends ErrorHandlingViewModel {

  public final CachingRepository boardRepository =
      DependencyProvider.provideUserProfileRepository();

  public final CachedConfigSource configSource = DependencyProvider.provideConfigSource();

  public final RemotePickGameSource promotionRepository =
      DependencyProvider.providePickGameSource();

  public final SchedulerProvider schedulers = DependencyProvider.provideSchedulers();

  public final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * start() never clears this container, so a feed request keeps running across restarts and stops
   * only in onCleared.
   */
  public CompositeDisposable feedDisposables = new CompositeDisposable();

  public final SingleLiveEvent<Resource<ResultsPage<User>>> feedResource =
      new SingleLiveEvent<>();

  public final MutableLiveData<List<Promotion>> promotions = new MutableLiveData<>();

  public final MutableLiveData<User> currentUser = new MutableLiveData<>();

  public final MutableLiveData<Boolean> isMaleUser = new MutableLiveData<>();

  public final MutableLiveData<SayHiResults> sayHiResult = new MutableLiveData<>();

  public final void loadCurrentUser() {

    disposables.add(
        boardRepository
            .getCurrentUser()
            .subscribeOn(schedulers.computation())
            .observeOn(schedulers.mainThread())
            .subscribe(currentUser::setValue, this::handleError));
  }

  public void sayHi(String userId) {
    // The loading item added by startWith is not published here; it and any other non-success
    // status are only logged, and just the success data reaches sayHiResult.
    disposables.add(boardRepository.sayHi(userId)
        .map(Resource::success)
        .startWith(Resource.<SayHiResults>loading(null))
        .subscribeOn(schedulers.computation())
        .observeOn(schedulers.mainThread())
        .subscribe(new Consumer<Resource<SayHiResults>>() {
          @Override public void accept(Resource<SayHiResults> r) throws Exception {
            if (r.isSuccess()) {
              sayHiResult.setValue(r.data);
            } else {
              LogUtil.e("status : " + r.status.name());
            }
          }
        }, new Consumer<Throwable>() {
          @Override public void accept(Throwable e) throws Exception {
            handleError(e);
          }
        }));
  }

  public void loadFeed(String sectionTag, int page) {

    // The loading state is only emitted for the first page.
    feedDisposables.add(boardRepository.getUserFeed(sectionTag, 30, page)
            .map(Resource::success)
            .startWith(Resource.loading(null))
            .filter(r -> !r.isLoading() || page == 0)
            .subscribeOn(schedulers.computation())
            .observeOn(schedulers.mainThread())
            .subscribe(feedResource::setValue, this::handleError));
  }

    public final void loadPromotions() {

        disposables.add(
                promotionRepository
                        .fetchPromotions(null)
                        .subscribeOn(schedulers.computation())
                        .observeOn(schedulers.mainThread())
                        .subscribe(promotions::setValue, this::handleError));
    }

  public final void checkMaleUser() {

      // combineLatest emits only after both sources have emitted, and again whenever either
      // changes. The flag is true only when live showing is on and the gender is exactly "male".
      disposables.add(Observable.combineLatest(
          configSource.getLiveShowingSubject(),
          boardRepository.getCurrentUser(),
          (isLiveShowing, user) -> isLiveShowing && user.getGender().equals("male")).subscribeOn(
              schedulers.computation())
              .observeOn(schedulers.mainThread())
              .subscribe(isMaleUser::setValue, this::handleError));
  }

  @Override public void onCleared() {
    // dispose, unlike clear, leaves both containers refusing further work, so no load can start
    // after this.
    disposables.dispose();
    feedDisposables.dispose();
  }

  public void start() {
      // clear cancels earlier promotion, user and gender subscriptions, so repeated start calls
      // don't stack duplicates; the container can still be reused afterwards.
      disposables.clear();
      loadPromotions();
      loadCurrentUser();
      checkMaleUser();
  }
}
