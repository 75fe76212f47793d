/*
 * Builds AlertDialogs inside OptionDialogFragment and adds them under fixed tags. Each method
 * hands the fragment a factory lambda that captures the caller's data and listener and builds the
 * dialog when the fragment creates it. Results go to IDialogResultListener: the circle slider
 * sends the chosen number as text or the cancel button's label, and the confirm dialog sends true
 * or false.
 */
package app.util.dialog;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.miralio.project.girlchat.util.dialog.IDialogResultListener;
import com.miralio.project.girlchat.views.CircularSlider;
import com.lovesun.whistalk.R;

import java.util.List;

@Deprecated
public class DialogHelper {

    /**
     * Each tag is the class simple name plus a suffix; only circleSliderTag and confirmTag are
     * used in this class.
     */
    public static final String progressTag = DialogHelper.class.getSimpleName() + ":progress";
    public static final String confirmTag = DialogHelper.class.getSimpleName() + ":confirm";
    public static final String accountBannedTag = DialogHelper.class.getSimpleName() + ":accountBanned";
    public static final String accountRejectedTag = DialogHelper.class.getSimpleName() + ":accountRejected";
    public static final String shoppingTag = DialogHelper.class.getSimpleName() + ":shopping";
    public static final String insertTag = DialogHelper.class.getSimpleName() + ":insert";
    public static final String singleChoiceTag = DialogHelper.class.getSimpleName() + ":singleChoice";
    public static final String circleSliderTag = DialogHelper.class.getSimpleName() + ":circleSlider";
    public static final String recordAudioTag = DialogHelper.class.getSimpleName() + ":recordAudio";
    public static final String checkListTag = DialogHelper.class.getSimpleName() + ":checkList";
    public static final String introductionTag = DialogHelper.class.getSimpleName() + ":introduction";

    public static void showCircleSlider(FragmentManager fragmentManager,
                                        List<Integer> dataList,
                                        int defaultValue,
                                        String defaultMessagePrefix,
                                        IDialogResultListener<String> dialogResultListener,
                                        boolean closeable) {
        // With no CancelListener, a back or outside cancel, allowed only when closeable is true,
        // sends no result.
        OptionDialogFragment.newInstance(
            context -> {
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_circle_slider, null);
                // The index of defaultValue in dataList, or -1 if it is absent; it is passed to
                // setup() unchanged.
                int defaultValuePosition = dataList.indexOf(defaultValue);

                TextView appTextView = view.findViewById(R.id.tv_message);
                CircularSlider circularSlider = view.findViewById(R.id.circularSlider);
                TextView circularText = view.findViewById(R.id.circularText);
                circularText.setText(Integer.toString(defaultValue));
                circularSlider.setup(dataList.size(), defaultValuePosition);
                appTextView.setText(defaultMessagePrefix + Integer.toString(defaultValue) + "顆鑽石");
                // position indexes dataList; with [10, 50, 100] and position 2, the number label
                // and the message both show 100.
                circularSlider.setOnSliderMovedListener((angle, position) -> {
                    circularText.setText(Integer.toString(dataList.get(position)));
                    appTextView.setText(defaultMessagePrefix + Integer.toString(dataList.get(position)) + "顆鑽石");
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogLayout);
                builder.setView(view);
                builder.setPositiveButton("確定", (dialog, which) -> {
                    if (dialogResultListener != null) {
                        // Sends the label text, not a value read from the slider, so it is the
                        // number last shown, for example "100".
                        dialogResultListener.onDataResult(circularText.getText().toString());
                    }
                });
                builder.setNegativeButton("取消", (dialog, which) -> {
                    if (dialogResultListener != null) {
                        // Cancel sends the button's own label string, so a listener must tell it
                        // apart from a number by that text.
                        dialogResultListener.onDataResult("取消");
                    }
                });
                return builder.create();
            },
            closeable, null).show(fragmentManager, circleSliderTag);
    }

    /**
     * layoutResId is a layout resource; when nonzero it replaces message as the content.
     * showNegative adds the negative button and closeable sets cancelability. A back or outside
     * cancel sends no result.
     */
    public static void showConfirmDialog(FragmentManager fragmentManager, String message, int layoutResId, IDialogResultListener<Boolean> dialogResultListener, boolean showNegative, boolean closeable) {
        OptionDialogFragment.newInstance(context -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogLayout);
            if (layoutResId != 0) {
                builder.setView(layoutResId);
            } else {
                builder.setMessage(message);
            }
            builder.setPositiveButton("確定", (dialog, which) -> {
                if (dialogResultListener != null) {
                    dialogResultListener.onDataResult(true);
                }
            });
            // Without this button, true is the only result; if closeable is also false, the dialog
            // can only end with true.
            if (showNegative) {
                builder.setNegativeButton("取消", (dialog, which) -> {
                    if (dialogResultListener != null) {
                        dialogResultListener.onDataResult(false);
                    }
                });
            }
            return builder.create();
        }, closeable).show(fragmentManager, confirmTag);
    }
}
