/*
 * Drives the broadcaster's setup screen before going live. It shows a camera preview, takes a
 * stream title, starts the stream, and shares a short link to the broadcaster's page. onCreate
 * obtains the view models, and onViewCreated binds views, reads the user id from the arguments,
 * loads the user and starts the local preview. The click handlers then call into the
 * StreamingViewModel's service or build the share link from the loaded User. Back presses and the
 * close button both end broadcasting by clearing StreamingService.isOnAir and finishing the host
 * activity.
 */
package com.miralio.project.girlchat.streaming;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import app.core.DependencyProvider;
import app.core.ViewModelFactory;
import app.profile.beauty.BeautyViewModel;
import app.profile.beauty.BeautyViewModelFactory;
import app.streaming.StreamingViewModel;
import app.user.UserViewModel;
import app.common.ui.TextCounterWatcher;
import app.util.AppInfo;
import app.util.DynamicLinkBuilder;

import com.miralio.project.girlchat.bean.User;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.lovesun.whistalk.R;

public class StreamingStreamerFragment extends Fragment {
    /**
     * Scoped to the host activity, so this fragment and the activity share one instance and its
     * service.
     */
    public StreamingViewModel liveViewModel;
    public UserViewModel userViewModel;
    public BeautyViewModel streamViewModel;
    public Unbinder unbinder;
    /**
     * Set from the "user_id" argument in onViewCreated. onLiveClick relies on it being set by
     * then.
     */
    public String userId;

    @BindView(R.id.constraint_layout)
    public ConstraintLayout constraint_layout;
    @BindView(R.id.iv_close)
    public ImageView iv_close;
    @BindView(R.id.iv_switch_camera)
    public ImageView iv_switch_camera;
    @BindView(R.id.edit_title_name)
    public EditText edit_title_name;
    @BindView(R.id.tv_limit)
    public TextView tv_limit;
    @BindView(R.id.tv_live)
    public TextView tv_live;
    @BindView(R.id.tv_share)
    public TextView tv_share;
    /**
     * Null until userLiveData delivers a value. onShareClick and onShortLinkComplete read it.
     */
    public User user;

    /**
     * Puts userId into the arguments under "user_id", the key onViewCreated reads back. Use this
     * factory instead of the bare constructor so that value is present.
     */
    public static StreamingStreamerFragment newInstance(String userId) {
        StreamingStreamerFragment fragment = new StreamingStreamerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        liveViewModel = new ViewModelProvider(requireActivity()).get(StreamingViewModel.class);

        // User view model
        ViewModelFactory factory = ViewModelFactory.getInstance();
        // Scoped to this fragment, so the user data lives only as long as this screen.
        userViewModel = new ViewModelProvider(this, factory).get(UserViewModel.class);

        // back button
        OnBackPressedDispatcher dispatcher = requireActivity().getOnBackPressedDispatcher();
        // This callback lives for the fragment's whole lifecycle. The one added in onViewCreated
        // is registered later, and the dispatcher runs only the most recently added enabled
        // callback, so that one handles back while the view exists.
        dispatcher.addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onCloseClick();
            }
        });

        // viewmodel
        BeautyViewModelFactory f = new BeautyViewModelFactory(requireActivity().getApplication(),
                DependencyProvider.provideBeautyRepository(requireContext()), DependencyProvider.provideSchedulers());
        // Built with a factory supplied the application, a beauty repository and schedulers, and
        // scoped to the activity.
        streamViewModel = new ViewModelProvider(requireActivity(), f).get(BeautyViewModel.class);

        userViewModel = new ViewModelProvider(this, ViewModelFactory.getInstance()).get(UserViewModel.class);
        // The activity already holds the BeautyViewModel created at 600, so this provider without
        // a factory returns that same instance.
        streamViewModel = new ViewModelProvider(requireActivity()).get(BeautyViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.streaming_streamer_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onViewCreated, so no bound field points at a destroyed view.
        unbinder.unbind();
    }

    @OnClick(R.id.iv_close)
    public void onCloseClick() {
        // Clears the service's static on-air flag before the activity is finished.
        StreamingService.isOnAir = false;
        requireActivity().finish();
    }

    @OnClick(R.id.tv_live)
    public void onLiveClick() {
        String title = edit_title_name.getText().toString();

        // An empty title is refused with a toast, so startStreaming is only ever called with a
        // non-empty title.
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(requireContext(), getString(R.string.streaming_input_name), Toast.LENGTH_LONG).show();
        } else {
            liveViewModel.getService().startStreaming(userId, title);
        }
    }

    @OnClick(R.id.tv_share)
    public void onShareClick() {
        // Sharing does nothing until the user has loaded, since the link and texts need its id,
        // nickname and thumbnail.
        if (user == null) {
            return;
        }
        Uri link = Uri.parse(String.format("https://www.streaming.example/app/liveshow.html?user_id=%s", user.getId()));
        Task<ShortDynamicLink> task = DynamicLinkBuilder.createShortLink(
                link,
                getString(R.string.share_streaming_text, user.getNickname(), ""),
                getString(R.string.share_description),
                Uri.parse(user.getProfile_picture_thumbnail())
        );
        // The result is handled in onShortLinkComplete. Passing the activity ties the listener to
        // that activity's lifecycle.
        task.addOnCompleteListener(requireActivity(), this::onShortLinkComplete);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding must come first, because every later step in this method uses the bound views.
        unbinder = ButterKnife.bind(this, view);

        OnBackPressedDispatcher dispatcher = requireActivity().getOnBackPressedDispatcher();
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onCloseClick();
            }
        };
        dispatcher.addCallback(getViewLifecycleOwner(), callback);

        // user
        userId = requireArguments().getString("user_id");
        userViewModel.loadUser(userId);
        // Observing with the view lifecycle owner stops updates once the view is destroyed.
        userViewModel.userLiveData.observe(getViewLifecycleOwner(), this::setUser);

        // Hands tv_limit and the number 15 to a TextCounterWatcher that sees every edit of the
        // title.
        edit_title_name.addTextChangedListener(new TextCounterWatcher(tv_limit, 15));
        edit_title_name.setOnEditorActionListener(this::onEditorAction);

        // Starts the camera preview as soon as the view is ready, before any stream is started.
        liveViewModel.getService().startLocalPreview();
    }

    @OnClick(R.id.iv_switch_camera)
    public void switchCamera() {
        liveViewModel.getService().switchCamera();
    }

    private void onShortLinkComplete(@NonNull Task<ShortDynamicLink> task) {
        // On success, sends plain text with the nickname and short link through a chooser. On
        // failure, toasts the exception's message.
        if (task.isSuccessful()) {
            ShortDynamicLink shortLink = task.getResult();
            Uri shortUrl = shortLink.getShortLink();
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_streaming_text, user.getNickname(), shortUrl));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_chooser_title)));
        } else {
            Toast.makeText(requireContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void setUser(User u) {
        user = u;
    }

    /**
     * Returning false for every action leaves the default editor handling in place. For the Done
     * action, focus moves off the title and the keyboard is hidden first.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            edit_title_name.clearFocus();

            // hide keyboard
            AppInfo.hideSoftKeyboard(getView());

            // Moving focus to the layout keeps the title field from taking focus back after
            // clearFocus.
            constraint_layout.requestFocus();
        }

        // let default listener take care of it.
        return false;
    }
}
