package com.miralio.project.girlchat.util.dialog;

/**
 * Receives what the user chose in a dialog, e.g. true/false for a confirm dialog or the picked
 * value as text.
 */
public interface IDialogResultListener<T> {

    void onDataResult(T result);
}
