/*
 * Shows a preview of one MediaStoreData passed in through arguments, with back and apply buttons.
 * For videos it also shows a play button that opens an external player. newInstance stores the
 * item with Parceler; onCreate unwraps it and takes the parent fragment as the OnApplyListener,
 * which apply calls before dismissing. onViewCreated reads mediaData, so it relies on onCreate
 * having run with arguments set.
 */
package app.imagepicker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.miralio.project.girlchat.bean.MediaStoreData;
import com.lovesun.whistalk.R;

import app.core.GlideProvider;

import org.parceler.Parcels;

public class PreviewDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Argument key under which newInstance stores the Parceler-wrapped item.
     */
    private static final String ARGS_IMAGE = "args_media";
    public TextView applyButton;
    public TextView backButton;
    public OnApplyListener listener;
    public MediaStoreData mediaData;

    private void launchVideoPlayer(View v) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(mediaData.getUri(), "video/*");

        // Handles the case where no installed app can handle the intent.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException error) {
            Toast.makeText(requireContext(), "", Toast.LENGTH_SHORT).show();
        }
    }

    public static PreviewDialogFragment newInstance(MediaStoreData data) {
        PreviewDialogFragment fragment = new PreviewDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_IMAGE, Parcels.wrap(data));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_apply:
                // Apply reports the item to the listener, then closes the dialog.
                listener.onImageApply(mediaData);
                dismiss();
                return;
            case R.id.button_back:
                dismiss();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.AppTheme);
        // Without arguments, both mediaData and listener stay null.
        if (getArguments() != null) {
            mediaData = Parcels.unwrap(getArguments().getParcelable(ARGS_IMAGE));
            try {
                // A parent that does not implement OnApplyListener fails here, rethrown with a
                // message naming it. A missing parent casts to null.
                listener = (OnApplyListener) getParentFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(getParentFragment() + " must implement OnApplyListener");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_preview_fragment, container, false);
        backButton = view.findViewById(R.id.button_back);
        applyButton = view.findViewById(R.id.button_apply);
        backButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View videoPlayButton = view.findViewById(R.id.video_play_button);
        // Video items show the play button; any other mime type hides it so it takes no space.
        if (mediaData.getMimeType().startsWith("video")) {
            videoPlayButton.setVisibility(View.VISIBLE);
            videoPlayButton.setOnClickListener(this::launchVideoPlayer);
        } else {
            videoPlayButton.setVisibility(View.GONE);
        }

        ImageView mPhotoView = view.findViewById(R.id.image_view);
        // Glide loads from the item's uri for every mime type.
        GlideProvider.with(requireContext()).load(mediaData.getUri()).into(mPhotoView);
    }

    /**
     * Implemented by the parent fragment to receive the chosen item.
     */
    public interface OnApplyListener {
        void onImageApply(MediaStoreData media);
    }
}
