/*
 * Central factory of shared data-layer objects. Each provide method takes the getInstance values
 * of the source classes and passes them to the getInstance of the wrapping repository, decorator
 * or delegate. Nothing is cached here, so each call runs that chain again, and whether the same
 * object comes back depends on each getInstance. provideSchedulers feeds both
 * provideAuthRepository and ViewModelFactory, and ViewModelFactory.getInstance pulls six of these
 * providers when it first builds. Only the auth and beauty providers need a Context.
 */
package app.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.miralio.project.girlchat.data.call.CallRemoteDataSource;
import com.miralio.project.girlchat.data.content.ContentRemoteDataSource;
import com.miralio.project.girlchat.data.user.UserRemoteDataSource;

import app.auth.remote.AuthLocalSource;
import app.auth.remote.AuthRemoteSource;
import app.auth.remote.AuthRepository;
import app.beauty.BeautyLocalSource;
import app.beauty.BeautyRemoteSource;
import app.beauty.BeautyRepository;
import app.call.remote.CallApiDecorator;
import app.chat.remote.ChatApiDecorator;
import app.chat.remote.ChatRepository;
import app.data.config.CachedConfigSource;
import app.data.config.RemoteConfigSource;
import app.data.game.DailyGameRepository;
import app.data.gift.CachedGiftSource;
import app.data.gift.RemoteGiftSource;
import app.data.pickgame.RemotePickGameSource;
import app.data.social.DelegatingSocialService;
import app.network.scheduler.DefaultSchedulerProvider;
import app.network.scheduler.SchedulerProvider;
import app.points.PointsApiDelegate;
import app.points.PointsRepository;
import app.purchase.PurchaseApiDelegate;
import app.purchase.PurchaseApiImpl;
import app.relation.RelationApiDelegate;
import app.relation.RelationApiImpl;
import app.social.CachingRepository;
import app.social.FeedRepository;
import app.social.RankRepository;
import app.streaming2.StreamingApiImpl;
import app.tracking.TrackingApi;
import app.tracking.TrackingApiImpl;

/**
 * Static accessors that wire each singleton to its sources.
 */
public class DependencyProvider {

	public static DelegatingSocialService provideContentRepository() {
		// The caller gets a DelegatingSocialService backed by the content remote source.
		return DelegatingSocialService.getInstance(ContentRemoteDataSource.getInstance());
	}

	public static DailyGameRepository provideDailyGameRepository() {
		return DailyGameRepository.getInstance();
	}

	/**
	 * Context goes only to AuthLocalSource, which also receives the SchedulerProvider from
	 * provideSchedulers.
	 */
	public static AuthRepository provideAuthRepository(@NonNull Context context) {
		return AuthRepository.getInstance(
				AuthRemoteSource.getInstance(),
				AuthLocalSource.getInstance(
						context,
						DependencyProvider.provideSchedulers()
				)
		);
	}


	public static CachedGiftSource provideGiftSource() {
		// Callers receive the CachedGiftSource; from here, RemoteGiftSource is reachable only
		// through it.
		return CachedGiftSource.getInstance(
				RemoteGiftSource.getInstance()
		);
	}

	public static PointsApiDelegate providePointsApi() {
		return PointsApiDelegate.getInstance(
				PointsRepository.getInstance()
		);
	}

	public static RemotePickGameSource providePickGameSource() {
		return RemotePickGameSource.getInstance();
	}

	public static CallApiDecorator provideCallRepository() {
		// ViewModelFactory passes this result to CallLogViewModel as its call API.
		return CallApiDecorator.getInstance(
				CallRemoteDataSource.getInstance()
		);
	}


	public static PurchaseApiDelegate providePurchaseApi() {
		return PurchaseApiDelegate.getInstance(
				PurchaseApiImpl.getInstance()
		);
	}


	public static RelationApiDelegate provideRelationApi() {
		return RelationApiDelegate.getInstance(
				RelationApiImpl.getInstance()
		);
	}


	public static BeautyRepository provideBeautyRepository(@NonNull Context context) {
		// The Context reaches only BeautyLocalSource; the remote source takes none.
		return BeautyRepository.getInstance(
				BeautyLocalSource.getInstance(context),
				BeautyRemoteSource.getInstance()
		);
	}

	public static ChatApiDecorator provideChatApi() {
		// ChatRepository is obtained through getSharedInstance, not through getInstance like the
		// other sources.
		return ChatApiDecorator.getInstance(
				ChatRepository.getSharedInstance()
		);
	}

	public static SchedulerProvider provideSchedulers() {
		// Called by provideAuthRepository and by ViewModelFactory.getInstance, which hands it to
		// each view model that takes schedulers.
		return DefaultSchedulerProvider.getInstance();
	}

	public static StreamingApiImpl provideStreamingApi() {
		return StreamingApiImpl.getInstance();
	}

	public static CachedConfigSource provideConfigSource() {
		return CachedConfigSource.getInstance(
				RemoteConfigSource.getInstance()
		);
	}

	public static TrackingApi provideTrackingApi() {
		return TrackingApiImpl.getInstance();
	}

	public static CachingRepository provideUserProfileRepository() {
		// The arguments are the user remote source, then the rank repository, then the feed
		// repository. ViewModelFactory gives the result to GuardViewModel, RankViewModel,
		// UserViewModel and PurchaseViewModel.
		return CachingRepository.getInstance(
				UserRemoteDataSource.getInstance(),
				RankRepository.getInstance(),
				FeedRepository.getInstance()
		);
	}
}
