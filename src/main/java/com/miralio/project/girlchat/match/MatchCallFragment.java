/*
 * Drives the match call screen through three call states reported by a bound MatchService: waiting
 * (0), connecting (1) and in call (2). onCreate binds the service, and once it connects, its
 * call-state and countdown LiveData feed handleState and showCallResult. Those methods swap the
 * UI, start or cancel timers and leave the screen. While waiting, the shared MatchViewModel's
 * matchState is observed so that a closed match system switches to a closed screen. The proximity
 * sensor toggles a screen-off wake lock, and navigating back happens only in finishCall, whose
 * leaving flag lets it run once.
 */
package com.miralio.project.girlchat.match;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.core.GlideProvider;
import app.core.base.common.viewmodel.MatchViewModel;
import app.util.AudioController;
import app.util.PrefsUtil;
import app.util.ProximitySensor;
import app.network.scheduler.DefaultSchedulerProvider;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import androidx.lifecycle.ViewModelProvider;

import com.miralio.project.girlchat.bean.Config;
import com.miralio.project.girlchat.domain.Resource;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.lovesun.whistalk.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MatchCallFragment extends Fragment implements ServiceConnection {
    @BindView(R.id.tv_tip) public TextView tv_tip;
    @BindView(R.id.tv_title) public TextView tv_title;
    @BindView(R.id.iv_image) public ImageView iv_image;
    @BindView(R.id.tv_description) public TextView tv_description;
    @BindView(R.id.iv_hang_up) public ImageView iv_hang_up;
    @BindView(R.id.cb_speaker) public CheckBox cb_speaker;
    /**
     * Resolved by the binding class at bind time and used to colour the highlighted numbers in the
     * waiting description.
     */
    @BindColor(R.color.barbie_pink) public int barbie_pink;

    public Unbinder unbinder;
    public MatchViewModel viewModel;
    /**
     * Null until onServiceConnected runs, so code reached before then checks it or is only
     * triggered from the service's LiveData.
     */
    public MatchService.LocalBinder serviceBinder;

    /**
     * Countdown shown during a call, started in state 2 and disposed in onDestroyView.
     */
    public Disposable timerDisposable;
    /**
     * The 15-second connect timeout armed in state 1, cancelled when the call connects or the
     * fragment pauses.
     */
    public Disposable timeoutDisposable;
    /**
     * Rotating tips from remote config, disposed when the screen leaves waiting or the view is
     * destroyed.
     */
    public Disposable tipsDisposable;

    /**
     * Indexed directly by call state, so it covers states 0 to 2; states 1 and 2 share the
     * connecting animation.
     */
    public final int[] callIcons = {
            R.drawable.match_waiting,
            R.drawable.match_connecting,
            R.drawable.match_connecting,
    };

    public PowerManager.WakeLock wakeLock;
    public ProximitySensor proximitySensor;

    /**
     * Set by finishCall; onPause also reads it to skip cancelling a match whose exit has already
     * begun.
     */
    public boolean leaving = false;

    /**
     * Registered with observeForever, which has no lifecycle owner, so it must be removed
     * explicitly; handleState state 1 and onPause do that.
     */
    public final Observer<Resource<Config.Match>> stateObserver = resource -> {
        onMatchStateChanged(resource);
    };

    /**
     * Loading or failed resources are ignored. A closed system switches the screen to its closed
     * look, stops the proximity sensor and tells the service, if bound, that the pairing time has
     * expired.
     */
    private void onMatchStateChanged(Resource<Config.Match> resource) {
        if (!resource.isSuccess()) {
            return;
        }
        Config.Match match = resource.data;
        // 狀態不為 2 時視為速配系統已關閉
        if (Config.Match.STATE_OPEN == match.getState()) {
            return;
        }
        showClosedState();
        proximitySensor.stop();
        if (serviceBinder != null) {
            serviceBinder.onPairTimeExpired();
        }
    }


    /**
     * Used only as the closed-state click listener, so it leaves without calling cancelMatch,
     * unlike hangUp.
     */
    private void onHangUpClicked(View view) {
        finishCall();
    }

    /**
     * Receives the remaining seconds and passes minutes and seconds to the format string; for 170
     * it passes 2 and 50.
     */
    private void updateTimer(Long seconds) throws Exception {
        tv_description.setText(getString(
                R.string.match_calling_timer, seconds / 60, seconds % 60));
    }

    /**
     * Wired to the hang-up button by the binding class; it cancels the match on the service before
     * leaving.
     */
    @OnClick(R.id.iv_hang_up)
    public void hangUp() {
        if (serviceBinder != null) {
            serviceBinder.cancelMatch();
        }
        finishCall();
    }

    /**
     * Runs when the connect timeout fires: it hangs up, then shows a timeout toast.
     */
    private void onTimeout() throws Exception {
        hangUp();
        Toast.makeText(requireContext(), getString(R.string.match_time_out), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(MatchViewModel.class);
        // The sensor calls updateWakeLock whenever its reading changes.
        proximitySensor = ProximitySensor.create(requireContext(), this::updateWakeLock);
        // A proximity wake lock turns the screen off while held and something is near the sensor.
        int flag = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
        wakeLock = ((PowerManager) requireContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(flag, "GirlChat:CallScreenWakeLock");
        Context application = requireContext();
        Intent startIntent = new Intent(application, MatchService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later in
        // onServiceConnected, and onDestroy undoes the binding.
        requireActivity().bindService(startIntent, this, Context.BIND_AUTO_CREATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.match_call_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        requireActivity().unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references first, then stops the streams that write to views and
        // releases the wake lock if it is still held; timeoutDisposable is disposed in onPause
        // instead.
        unbinder.unbind();
        if (tipsDisposable != null) {
            tipsDisposable.dispose();
        }
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }


    private void showTip(List<String> tips, Integer second) throws Exception {
        // The interval tick picks tips round-robin; with three tips, tick 4 shows index 1.
        int index = second % tips.size();
        tv_tip.setText(tips.get(index));
    }

    private void loadWaitingTips(FirebaseRemoteConfig remoteConfig, Task<Void> task) {
        // A failed fetch leaves the tip line unchanged.
        if (!task.isSuccessful()) {
            return;
        }
        // Activates the fetched values, and reads them once activation completes.
        remoteConfig.activate().addOnCompleteListener(activated -> {
            // Tips are shown only while the view exists and the call is still waiting.
            if (getView() == null || serviceBinder == null
                    || !Integer.valueOf(0).equals(serviceBinder.getCallStateLiveData().getValue())) {
                return;
            }
            String rawTips = remoteConfig.getString("pair_waiting_tips");
            // The remote value is a JSON array of strings, parsed here into a List<String>.
            Type type = TypeToken.getParameterized(List.class, String.class).getType();
            Gson gson = new Gson();
            List<String> tips = gson.fromJson(rawTips, type);
            // The first tip appears after 25 seconds, then a new one every 10 seconds, delivered
            // on the main thread for the TextView.
            tipsDisposable = Observable.interval(25, 10, TimeUnit.SECONDS)
                    .map(Long::intValue)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> showTip(tips, integer));
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Removing the forever observer here keeps it from outliving the visible screen.
        viewModel.matchState.removeObserver(stateObserver);
        proximitySensor.stop();
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
        }
        // A pause while the match is still live cancels it on the service, unless finishCall has
        // already run.
        if (!leaving && serviceBinder != null) {
            serviceBinder.cancelMatch();
        }
        // When the pause is not caused by removing this fragment, for example when the app goes to
        // the background, the screen leaves and a toast tells the user why.
        if (!isRemoving()) {
            finishCall();
            Toast.makeText(requireContext(), R.string.match_auto_leave_hint, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sensor runs only between onResume and onPause.
        proximitySensor.start();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceBinder = (MatchService.LocalBinder) service;
        // Both observers use the fragment as lifecycle owner, so they stop with it; their handlers
        // read serviceBinder, which is set just above.
        serviceBinder.getCallStateLiveData().observe(this, this::handleState);
        serviceBinder.getCountdownLiveData().observe(this, this::showCallResult);
    }

    /**
     * Acquires the screen-off lock when something is near; otherwise turning off reference
     * counting lets a single release drop the lock however many times acquire ran.
     */
    public final void updateWakeLock() {
        if (proximitySensor.isNear() ) {
            wakeLock.acquire();
        } else {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
    }

    public final void showCallingState() {
        tv_title.setText(serviceBinder.getPartnerNickname());
        iv_hang_up.setImageResource(R.drawable.ic_uncall);
        cb_speaker.setVisibility(View.VISIBLE);
        // 顯示通話倒數計時
        startTimer();
    }

    public final void showClosedState() {
        tv_title.setText("速配系統已關閉");
        tv_tip.setText("");
        tv_description.setText("");
        iv_hang_up.setImageResource(R.drawable.ic_leave);
        // Replaces the binding class's hangUp listener, so in the closed state the button leaves
        // without cancelling a match.
        iv_hang_up.setOnClickListener(this::onHangUpClicked);
        cb_speaker.setVisibility(View.GONE);

        GlideProvider.with(this).load(R.drawable.match_call_close).into(iv_image);

        // Stops the tip rotation so it cannot overwrite the cleared tip text.
        if (tipsDisposable != null) {
            tipsDisposable.dispose();
        }
    }

    public final void showConnectingState() {
        tv_title.setText(serviceBinder.getPartnerNickname());
        tv_description.setText("連線中");
        tv_tip.setText("");
        if (tipsDisposable != null) {
            tipsDisposable.dispose();
        }
    }


    /**
     * The service tick counts up, and subtracting it from 300 gives a five-minute countdown; tick
     * 10 shows 290 seconds, which is 4:50.
     */
    public final void startTimer() {
        timerDisposable = serviceBinder.getTickObservable()
                .map(tickSecond -> 300L - tickSecond)
                .observeOn(DefaultSchedulerProvider.getInstance().mainThread())
                .subscribe(this::updateTimer);
    }

    public final void handleState(int state) {

        // DATA stores the source GIF bytes in the disk cache.
        GlideProvider.with(this)
                .asGif()
                .load(callIcons[state])
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(iv_image);

        switch (state) {
            case 0:
                // 監聽通話時間關閉
                viewModel.matchState.observeForever(stateObserver);
                showWaitingState();
                break;

            case 1:
                // The LiveData is tied to the fragment, not its view, so it can deliver after the
                // view is gone; hence the null check.
                if (getView() != null) {
                    getView().setKeepScreenOn(true);
                }
                // 15秒內未接通則逾時掛斷
                timeoutDisposable = io.reactivex.Completable.timer(15, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onTimeout);

                // Once connecting, a close of the match system no longer changes this screen.
                viewModel.matchState.removeObserver(stateObserver);
                showConnectingState();
                break;

            case 2:
                // The call connected in time, so the 15-second timeout must not hang up.
                if (timeoutDisposable != null) {
                    timeoutDisposable.dispose();
                }
                showCallingState();
                // 預設使用聽筒
                AudioController.getInstance().useEarpiece();
                break;
        }


    }


    public final void showWaitingState() {
        tv_title.setText("聊咩速配");
        // A gender_int of 1 picks one wording; any other value, including the default -1, picks
        // the other.
        String description = getString(R.string.match_waiting_description,
                (int) PrefsUtil.get(requireContext(), "gender_int", -1) == 1 ? "須付出" : "收益");
        tv_description.setText(description, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) tv_description.getText();
        // Colours the first "30" (two characters) and the first "5" (one character) found in the
        // formatted text.
        spannable.setSpan(
                new ForegroundColorSpan(barbie_pink),
                description.indexOf("30"), description.indexOf("30") + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannable.setSpan(
                new ForegroundColorSpan(barbie_pink),
                description.indexOf("5"), description.indexOf("5") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // get tips from remote config
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // fetch(3600) reuses cached values younger than an hour; the result arrives asynchronously
        // and loadWaitingTips applies it.
        firebaseRemoteConfig.fetch(3600).addOnCompleteListener(task -> loadWaitingTips(firebaseRemoteConfig, task));
        iv_hang_up.setImageResource(R.drawable.ic_uncall);
        cb_speaker.setVisibility(View.GONE);
    }

    @OnCheckedChanged(R.id.cb_speaker)
    public void onSpeakerEnable(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AudioController.getInstance().useSpeaker();
        } else {
            AudioController.getInstance().useEarpiece();
        }
    }

    /**
     * Result codes from the service: 0 only shows a warning tip, 1, 2 and 4 show a toast then
     * leave, 3 leaves silently, and other values do nothing.
     */
    public final void showCallResult(int result) {
        switch (result) {
            case 0:
                tv_tip.setText("通話即將結束");
                break;

            case 1:
                Toast.makeText(requireContext(), "配對通話時間結束", Toast.LENGTH_LONG).show();
                finishCall();
                break;

            case 2:
                // The message depends on gender_int: 1 shows the user's own-balance message, and
                // any other value shows the partner's.
                int gender = (int) PrefsUtil.get(requireContext(), "gender_int", -1);
                String noCoins = gender == 1 ? "鑽石不足" : "對方鑽石不足";
                Toast.makeText(requireContext(), noCoins, Toast.LENGTH_LONG).show();
                finishCall();
                break;

            case 4:
                Toast.makeText(requireContext(), "連線失敗，請稍後再試。", Toast.LENGTH_SHORT).show();
                finishCall();
                break;

            case 3:
                finishCall();
                break;

        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The fields are bound here and unbound in onDestroyView, so the view fields are null
        // outside that window.
        unbinder = ButterKnife.bind(this, view);
    }

    public final void finishCall() {
        // Guards against a second navigateUp when several exit paths fire, such as a timeout
        // followed by a pause.
        if (leaving) {
            return;
        }
        leaving = true;
        androidx.navigation.Navigation.findNavController(requireActivity(), R.id.nav_match_host_fragment).navigateUp();
    }
}
