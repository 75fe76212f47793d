/*
 * Builds LoginViewModel from an auth repository, a user repository and schedulers, all taken from
 * DependencyProvider when the factory is constructed. ViewModelProvider calls create, and each
 * accepted call returns a new LoginViewModel sharing those three objects. Any class the check
 * rejects makes create throw.
 */
package app.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.miralio.project.girlchat.App;

import app.auth.remote.AuthRepository;
import app.social.CachingRepository;
import app.network.scheduler.SchedulerProvider;
import app.core.DependencyProvider;

/**
 * A simple {@link ViewModelProvider.Factory} for the {@link LoginViewModel} .
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    public final AuthRepository authRepository;

    @NonNull
    public final SchedulerProvider schedulerProvider;

    @NonNull
    public final CachingRepository userRepository;

    public LoginViewModelFactory() {
        // Uses the App singleton as the context, so App must already be set up before a factory is
        // made.
        this.authRepository = DependencyProvider.provideAuthRepository(App.getInstance());
        this.userRepository = DependencyProvider.provideUserProfileRepository();
        this.schedulerProvider = DependencyProvider.provideSchedulers();
    }


    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // isAssignableFrom accepts LoginViewModel itself and its supertypes such as ViewModel, but
        // not subclasses of LoginViewModel.
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            //noinspection unchecked
            return (T) new LoginViewModel(authRepository, userRepository, schedulerProvider);
        }
        // Reached for any requested class the check above rejects.
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
