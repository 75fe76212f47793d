/*
 * Loads the user's invoice details and submits edits to them through the user repository. Load
 * results and failures alike arrive in invoiceLiveData as Resource values. A successful update
 * signals refreshEvent instead of delivering data. Work runs on the computation scheduler, results
 * come back on the main thread, and onCleared drops any pending request.
 */
package app.profile.invoice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.core.DependencyProvider;
import app.network.scheduler.SchedulerProvider;
import app.social.CachingRepository;

import com.miralio.project.girlchat.bean.Invoice;
import com.miralio.project.girlchat.domain.Resource;
import com.miralio.project.girlchat.util.SingleLiveEvent;

import io.reactivex.disposables.CompositeDisposable;

public class InvoiceViewModel extends ViewModel {

    public final CachingRepository userRepository;

    public final SchedulerProvider schedulers;

    public CompositeDisposable disposables;

    public MutableLiveData<Resource<Invoice>> invoiceLiveData = new MutableLiveData<>();

    public SingleLiveEvent<Void> refreshEvent = new SingleLiveEvent<>();

    public InvoiceViewModel() {
        userRepository = DependencyProvider.provideUserProfileRepository();
        schedulers = DependencyProvider.provideSchedulers();
        disposables = new CompositeDisposable();
    }

    @Override
    public void onCleared() {
        disposables.clear();
    }

    private void notifyRefreshed() throws Exception {
        refreshEvent.call();
    }

    public void loadInvoice() {
        // Errors are turned into an error Resource before subscribing, so the stream ends with a
        // value rather than an error and the subscriber needs no error callback.
        disposables.add(userRepository.getInvoices()
                .map(Resource::success)
                .onErrorReturn(Resource::error)
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(invoiceLiveData::setValue));
    }

    /**
     * title and address are required. The other four may be null and are passed on unchanged.
     */
    public void updateInvoice(@NonNull String title,
                              @NonNull String address,
                              @Nullable String postalCode,
                              @Nullable String vatNumber,
                              @Nullable String company,
                              @Nullable String email) {
        // The response body is discarded. Completion fires refreshEvent, and a failure is posted
        // as an error Resource on the same LiveData as load results.
        disposables.add(userRepository.updateInvoice(title, address, postalCode, vatNumber, company, email)
                .ignoreElements()
                .subscribeOn(schedulers.computation())
                .observeOn(schedulers.mainThread())
                .subscribe(this::notifyRefreshed,
                        throwable -> invoiceLiveData.setValue(Resource.error(throwable))));
    }
}
