/*
 * ViewModelProvider factory that holds the repositories and APIs the app's view models need.
 * getInstance lazily builds one shared factory from App.getInstance() and the DependencyProvider
 * methods. create() matches the requested class against a fixed chain of view model types and
 * constructs a new view model on every call.
 */
package app.core;

import android.app.Application;

import androidx.annotation.NonNull;

import com.miralio.project.girlchat.App;

import app.billing.BillingViewModel;
import app.billing.purchase.PurchaseViewModel;
import app.calllog.CallLogViewModel;
import app.call.remote.CallApiDecorator;
import app.guard.GuardViewModel;
import app.network.scheduler.SchedulerProvider;
import app.points.PointsApiDelegate;
import app.profile.livehistory.LiveHistoryViewModel;
import app.profile.rank.RankViewModel;
import app.purchase.PurchaseApiDelegate;
import app.relation.RelationApiDelegate;
import app.social.CachingRepository;
import app.user.UserViewModel;

/**
 * Builds the view models listed in create(); each one receives only the dependencies its constructor
 * takes.
 */
public class ViewModelFactory implements androidx.lifecycle.ViewModelProvider.Factory {

	/**
	 * Set by the first getInstance call and reused afterwards; the public constructor can still
	 * create other factories.
	 */
	public static ViewModelFactory instance;
	public final SchedulerProvider schedulers;
	public final PointsApiDelegate pointsApi;
	public final CallApiDecorator callApi;
	public final PurchaseApiDelegate purchaseApi;
	public final CachingRepository userRepository;
	public final RelationApiDelegate relationApi;
	/**
	 * Passed only to BillingViewModel and PurchaseViewModel.
	 */
	public final Application application;

	public ViewModelFactory(
			@NonNull Application application,
			@NonNull SchedulerProvider schedulers,
			@NonNull CachingRepository userRepository,
			@NonNull RelationApiDelegate relationApi,
			@NonNull PointsApiDelegate pointsApi,
			@NonNull CallApiDecorator callApi,
			@NonNull PurchaseApiDelegate purchaseApi
	) {
		super();

		this.application = application;
		this.schedulers = schedulers;
		this.userRepository = userRepository;
		this.relationApi = relationApi;
		this.pointsApi = pointsApi;
		this.callApi = callApi;
		this.purchaseApi = purchaseApi;
	}

	@NonNull
	public static ViewModelFactory getInstance() {
		// The first call builds the factory, so App.getInstance() must already return the
		// application at that point.
		if (instance == null) {
			instance = new ViewModelFactory(
					App.getInstance(),
					DependencyProvider.provideSchedulers(),
					DependencyProvider.provideUserProfileRepository(),
					DependencyProvider.provideRelationApi(),
					DependencyProvider.providePointsApi(),
					DependencyProvider.provideCallRepository(),
					DependencyProvider.providePurchaseApi()
			);
		}

		return instance;
	}

	@Override
	@NonNull
	public <T extends androidx.lifecycle.ViewModel> T create(@NonNull Class<T> modelClass) {
		// isAssignableFrom is true when modelClass is the listed class or one of its supertypes,
		// so a request for a supertype is served by the first matching branch in this order.
		if (modelClass.isAssignableFrom(GuardViewModel.class)) {
			return (T)new GuardViewModel(
					this.userRepository,
					this.relationApi,
					this.pointsApi,
					this.schedulers
			);
		} else if (modelClass.isAssignableFrom(LiveHistoryViewModel.class)) {
			return (T)new LiveHistoryViewModel(
					this.pointsApi,
					this.schedulers
			);
		} else if (modelClass.isAssignableFrom(RankViewModel.class)) {
			return (T)new RankViewModel(
					this.userRepository,
					this.schedulers
			);
		} else if (modelClass.isAssignableFrom(UserViewModel.class)) {
			return (T)new UserViewModel(
					this.userRepository,
					this.schedulers
			);
		} else if (modelClass.isAssignableFrom(CallLogViewModel.class)) {
			return (T)new CallLogViewModel(
					this.callApi,
					this.schedulers
			);
		} else if (modelClass.isAssignableFrom(BillingViewModel.class)) {
			// BillingViewModel takes only the application and none of the repositories.
			return (T)new BillingViewModel(
					this.application
			);
		} else if (modelClass.isAssignableFrom(PurchaseViewModel.class)) {
			// Receives purchaseApi and userRepository along with the application and schedulers.
			return (T)new PurchaseViewModel(
					this.application,
					this.purchaseApi,
					this.userRepository,
					this.schedulers
			);
		} else {
			// Any class outside the chain fails here with its name in the message, rather than
			// returning null.
			throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName());
		}
	}

}
