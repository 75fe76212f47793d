/*
 * Shows a circular slider over price tiers for one picked media item and returns the chosen price.
 * onCreate restores the media from the arguments and gets a dialog-scoped config view model.
 * onCreateDialog inflates the view, observes the config and asks for it to load, and each config
 * delivery resets the slider to the tiers for the item's mime type. Slider moves keep selectedTick
 * in step with the price shown, and the positive button reads that tick when calling the listener.
 */
package app.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.miralio.project.girlchat.bean.Config;
import com.miralio.project.girlchat.bean.MediaStoreData;
import com.miralio.project.girlchat.views.CircularSlider;
import com.lovesun.whistalk.R;

import org.parceler.Parcels;

import app.viewmodel.config.SystemConfigViewModel;

import java.util.List;

/**
 * Lets the sender pick the unlock price of a paid photo or video message. The tiers come from the
 * system config (content_points_tiers for images, content_video_points_tiers otherwise), and the
 * choice goes to the host fragment (or activity) as PointsSelectedListener.
 */
public class PointsSelectorDialogFragment extends DialogFragment {

    public interface PointsSelectedListener {
        void onPointsSelected(MediaStoreData mediaData, int points);
    }

    public static PointsSelectorDialogFragment newInstance(MediaStoreData media) {
        PointsSelectorDialogFragment fragment = new PointsSelectorDialogFragment();
        Bundle args = new Bundle();
        // The media is wrapped with Parceler to fit in the arguments Bundle, and onCreate unwraps
        // it from the same key.
        args.putParcelable("arg_media", Parcels.wrap(media));
        fragment.setArguments(args);
        return fragment;
    }

    public MediaStoreData media;
    public SystemConfigViewModel viewModel;
    public List<Integer> pointTiers;
    public int selectedTick;

    public TextView tv_label_points;
    public CircularSlider circular_slider;
    public TextView circular_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        media = Parcels.unwrap(requireArguments().getParcelable("arg_media"));
        // ViewModelProvider(this) scopes the config model to this dialog rather than to the
        // activity, so each dialog instance has its own.
        viewModel = new ViewModelProvider(this).get(SystemConfigViewModel.class);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.points_selector_dialog, null);
        tv_label_points = view.findViewById(R.id.tv_label_points);
        circular_slider = view.findViewById(R.id.circular_slider);
        circular_text = view.findViewById(R.id.circular_text);

        // The observer is registered before loading is requested, with the dialog itself as the
        // lifecycle owner, so the loaded config reaches showPointsChooser.
        viewModel.getConfig().observe(this, this::showPointsChooser);
        viewModel.loadConfig();

        return new AlertDialog.Builder(requireContext(), R.style.DialogLayout)
                .setView(view)
                .setPositiveButton("確定", (dialog, which) -> onConfirm())
                .setNegativeButton("取消", null)
                .create();
    }

    private String mediaLabel() {
        // A null or non-image mime type is labelled as video.
        return media.getMimeType() != null && media.getMimeType().startsWith("image") ? "相片" : "影片";
    }

    private void showPointsChooser(Config config) {
        // A null mime type is passed as an empty string.
        pointTiers = config.getContentPointOptionsBy(media.getMimeType() == null ? "" : media.getMimeType());
        if (pointTiers == null || pointTiers.isEmpty()) {
            return;
        }
        // Each new config resets the choice to the first tier, so a position left over from an
        // earlier config never indexes a shorter list.
        selectedTick = 0;
        circular_slider.setTicks(pointTiers.size(), 0);
        updatePointsLabel(0);
        circular_slider.setOnSliderMovedListener((degrees, ticks) -> updatePointsLabel(ticks));
    }

    private void updatePointsLabel(int ticks) {
        selectedTick = ticks;
        // The tick is used directly as the tier index, which is why the slider's tick count is set
        // to the list size; with tiers [10, 20, 50], tick 2 shows 50.
        int value = pointTiers.get(ticks);
        circular_text.setText(String.valueOf(value));
        tv_label_points.setText(getString(R.string.points_selector_description, mediaLabel(), value));
    }

    /**
     * Nothing is sent while the tiers have not arrived yet.
     */
    private void onConfirm() {
        if (pointTiers == null || pointTiers.isEmpty()) {
            return;
        }
        PointsSelectedListener listener = null;
        // The parent fragment takes precedence, and the activity is used only when the parent does
        // not implement the listener; if neither does, nothing is sent.
        if (getParentFragment() instanceof PointsSelectedListener) {
            listener = (PointsSelectedListener) getParentFragment();
        } else if (getActivity() instanceof PointsSelectedListener) {
            listener = (PointsSelectedListener) getActivity();
        }
        if (listener != null) {
            listener.onPointsSelected(media, pointTiers.get(selectedTick));
        }
    }
}
