/*
 * Handles the first step of account deletion: a notice page with cancel and delete buttons. Cancel
 * finishes the host activity. Delete opens a confirmation dialog that cannot be dismissed by a
 * back press or an outside tap. Its delete choice sets the host toolbar title and replaces the
 * content frame with DeleteAccountReasonFragment. Its other choice finishes the activity, just as
 * cancel does.
 */
package com.miralio.project.girlchat.home.mypage.info.moresetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miralio.project.girlchat.home.mypage.info.InfoActivity;
import com.lovesun.whistalk.R;

import app.util.FragmentUtils;

public class DeleteAccountFragment extends Fragment {

    public static DeleteAccountFragment newInstance() {
    	return new DeleteAccountFragment();
    }
    @OnClick(R.id.btn_cancel)
    public void cancel() {
        requireActivity().finish();
    }

    @OnClick(R.id.btn_delete)
    public void deleteUser() {
        showDeleteConfirmDialog(R.string.mypage_delete_user_alert_content2);
    }
    private void onNegativeClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        cancel();
    }

    private void onPositiveClick(MaterialDialog dialog, DialogAction which) {
        showReasonPage();
        dialog.dismiss();
    }
    public Unbinder unbinder;

    /**
     * Assumes the host is InfoActivity, since it casts to reach toolbar_title. The fade replace
     * targets R.id.contentFrame in that activity.
     */
    public final void showReasonPage() {
        ((InfoActivity) requireActivity()).toolbar_title.setText(R.string.mypage_delete_user);
        FragmentUtils.replaceFragmentWithFade(requireActivity().getSupportFragmentManager(),
                DeleteAccountReasonFragment.newInstance(),R.id.contentFrame);
    }

    /**
     * The positive button carries the dialog_negative label and leads to onNegativeClick, which
     * closes the screen. The neutral button carries the dialog_delete label and leads to
     * onPositiveClick, which opens the reason page.
     */
    public final void showDeleteConfirmDialog(Integer message) {
        new MaterialDialog.Builder(requireContext())
                .title(R.string.mypage_delete_user_alert_title)
                .content(message)
                .positiveText(R.string.dialog_negative)
                .onPositive(this::onNegativeClick)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .neutralText(R.string.dialog_delete)
                .onNeutral(this::onPositiveClick)
                .cancelable(false)
                .show();
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_delete_account_matters, parent, false);
         // The unbinder is kept so that onDestroyView can detach the click listeners.
         unbinder = ButterKnife.bind(this, root);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
