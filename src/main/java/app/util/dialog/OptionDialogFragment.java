/*
 * Shows a dialog built by a caller-supplied factory inside a DialogFragment, with cancelability
 * set on the fragment and an optional callback for cancels. The factory and listener live only in
 * fields, not in the arguments Bundle, so a fragment the system recreates has neither, and
 * onCreate then dismisses it. show() adds the fragment in its own transaction under the given tag.
 */
package app.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentTransaction;

public class OptionDialogFragment extends DialogFragment {

    public CancelListener cancelListener;
    public DialogFactory dialogFactory;

    public static OptionDialogFragment newInstance(DialogFactory dialogFactory, boolean cancelable) {
        return newInstance(dialogFactory, cancelable, null);
    }

    public static OptionDialogFragment newInstance(DialogFactory dialogFactory, boolean cancelable, CancelListener cancelListener) {
        OptionDialogFragment fragment = new OptionDialogFragment();

        // Controls both back press and outside touch for the fragment's dialog.
        fragment.setCancelable(cancelable);
        fragment.cancelListener = cancelListener;
        fragment.dialogFactory = dialogFactory;

        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only for cancels such as back or an outside touch, not when a button dismisses the
        // dialog.
        super.onCancel(dialog);
        if (this.cancelListener != null) {
            this.cancelListener.onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory is lost when the fragment is recreated by the system, so that fragment
        // closes instead of showing an empty dialog.
        if (dialogFactory == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The factory gets the host Activity as its context; the base dialog is only a fallback
        // for a null factory.
        return dialogFactory != null ? dialogFactory.create(requireActivity()) : super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        // commit() throws IllegalStateException if called after the host activity has saved its
        // state.
        transaction.commit();
    }

    public interface DialogFactory {
        Dialog create(Context context);
    }

    public interface CancelListener {
        void onCancel();
    }
}
