/*
 * newInstance stores the gift type in the arguments. onViewCreated reads it together with the
 * saved gender and puts a GiftFragment into gift_container, but only the first time the view is
 * made. notifyGiftSent later finds that child by its container id and forwards the sent gift to
 * it.
 */
package com.miralio.project.girlchat.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.miralio.project.girlchat.bean.Gift;
import com.miralio.project.girlchat.bean.GiftType;
import com.lovesun.whistalk.R;

import app.util.PrefsUtil;

/**
 * Bottom sheet that hosts a GiftFragment for calls (GiftType.DEFAULT) and streams
 * (GiftType.STREAM). Selection and sending go through the activity-scoped GiftViewModel.
 */
public class GiftBottomSheetDialogFragment extends BottomSheetDialogFragment {

    public static GiftBottomSheetDialogFragment newInstance(GiftType type) {
        GiftBottomSheetDialogFragment fragment = new GiftBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("arg_gift_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gift_bottom_sheet_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation, the child fragment manager restores the GiftFragment by itself.
        // Replacing it again would throw that one away and reload the gifts.
        if (savedInstanceState == null) {
            GiftType type = (GiftType) requireArguments().getSerializable("arg_gift_type");
            // The 0 default applies when no gender was saved. The cast needs PrefsUtil.get to
            // return an Integer for this key.
            int gender = (int) PrefsUtil.get(requireContext(), "gender_int", 0);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.gift_container, GiftFragment.newInstance(gender, type))
                    .commit();
        }
    }

    /**
     * Called by the host after the server accepted the gift.
     */
    public void notifyGiftSent(Gift gift) {
        // Skips the call once the sheet is detached, since getChildFragmentManager throws for a
        // fragment that is not attached.
        if (!isAdded()) return;
        Fragment child = getChildFragmentManager().findFragmentById(R.id.gift_container);
        // instanceof is false for null, which covers an empty container.
        if (child instanceof GiftFragment) {
            ((GiftFragment) child).notifyGiftSent(gift);
        }
    }
}
