/* Stand-in for material-dialogs 0.9.x (not served here): only the members this app calls. */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * A dialog assembled from a Builder: optional title, content text, progress indicator, text
 * input, check box prompt, item list or custom view, and up to three buttons whose callbacks
 * receive the dialog and the pressed DialogAction. Buttons dismiss the dialog afterwards unless
 * autoDismiss(false) was set (the negative button cancels it).
 */
public class MaterialDialog extends AlertDialog {

    private final Builder builder;
    private View customView;
    private EditText input;
    private ListView listView;

    /**
     * The stub assembles the dialog from stock AlertDialog parts: a system custom title, one
     * vertical LinearLayout body, a ListView for items and AlertDialog's own three buttons. The
     * real library instead extends its own Dialog subclass, inflates its own layouts and buttons,
     * and shows items in a RecyclerView, so looks, spacing and view types differ from the real
     * dialog.
     */
    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;

        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setPadding(dp(24), dp(20), dp(24), dp(8));
            title.setGravity(builder.titleGravity.getGravityInt() | Gravity.CENTER_VERTICAL);
            if (builder.titleColorRes != 0) {
                title.setTextColor(ContextCompat.getColor(context, builder.titleColorRes));
            }
            setCustomTitle(title);
        }

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        int top = builder.title != null ? dp(8) : dp(24);

        TextView content = null;
        if (builder.content != null) {
            content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            content.setGravity(builder.contentGravity.getGravityInt());
        }

        if (builder.showProgress) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            ProgressBar progressBar;
            if (builder.indeterminateProgress) {
                progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);
                row.addView(progressBar, new LinearLayout.LayoutParams(dp(40), dp(40)));
            } else {
                progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setMax(builder.progressMax);
                row.addView(progressBar, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            if (content != null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                lp.leftMargin = dp(16);
                row.addView(content, lp);
            }
            body.addView(row, padded(top, dp(24)));
        } else if (content != null) {
            body.addView(content, padded(top, dp(builder.inputCallback != null ? 8 : 24)));
        }

        if (builder.inputCallback != null) {
            input = new EditText(context);
            input.setInputType(builder.inputType);
            if (builder.inputHint != null) {
                input.setHint(builder.inputHint);
            }
            if (builder.inputPrefill != null) {
                input.setText(builder.inputPrefill);
                input.setSelection(input.getText().length());
            }
            if (builder.inputMaxLength > 0) {
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(builder.inputMaxLength)});
            }
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updatePositiveForInput();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            body.addView(input, padded(content == null ? top : 0, dp(16)));
        }

        if (builder.checkBoxPrompt != null) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(builder.checkBoxPrompt);
            checkBox.setChecked(builder.checkBoxPromptInitiallyChecked);
            checkBox.setOnCheckedChangeListener(builder.checkBoxPromptListener);
            body.addView(checkBox, padded(0, dp(16)));
        }

        if (builder.customView != null) {
            customView = builder.customView;
            View view = customView;
            if (builder.wrapCustomViewInScroll) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.setPadding(dp(24), top, dp(24), dp(24));
                scrollView.setClipToPadding(false);
                scrollView.addView(customView);
                view = scrollView;
            }
            ViewGroup.LayoutParams lp = customView.getLayoutParams();
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (lp != null && !builder.wrapCustomViewInScroll) {
                blp.width = lp.width;
                blp.height = lp.height;
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    blp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
                }
            }
            body.addView(view, blp);
        }

        if (builder.items != null) {
            listView = new ListView(context);
            boolean single = builder.listCallbackSingleChoice != null;
            listView.setAdapter(new ArrayAdapter<>(context, single
                    ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1, builder.items));
            if (single) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (builder.selectedIndex >= 0) {
                    listView.setItemChecked(builder.selectedIndex, true);
                }
            } else {
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    if (builder.listCallback != null) {
                        builder.listCallback.onSelection(this, view, position, builder.items[position]);
                    }
                    if (builder.autoDismiss) {
                        dismiss();
                    }
                });
            }
            body.addView(listView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (body.getChildCount() > 0) {
            setView(body);
        }

        DialogInterface.OnClickListener noop = null;
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, noop);
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, noop);
        }
        if (builder.neutralText != null) {
            setButton(BUTTON_NEUTRAL, builder.neutralText, noop);
        }

        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
        if (builder.cancelListener != null) {
            setOnCancelListener(builder.cancelListener);
        }
        if (builder.dismissListener != null) {
            setOnDismissListener(builder.dismissListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons exist now; route their clicks through the builder callbacks.
        bindButton(BUTTON_POSITIVE, DialogAction.POSITIVE, builder.positiveColorRes);
        bindButton(BUTTON_NEGATIVE, DialogAction.NEGATIVE, builder.negativeColorRes);
        bindButton(BUTTON_NEUTRAL, DialogAction.NEUTRAL, 0);
        if (input != null) {
            updatePositiveForInput();
            if (getWindow() != null) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
            input.requestFocus();
        }
    }

    private void bindButton(int which, final DialogAction action, int colorRes) {
        Button button = getButton(which);
        if (button == null) {
            return;
        }
        if (colorRes != 0) {
            button.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
        button.setOnClickListener(v -> onButtonClicked(action));
    }

    private void onButtonClicked(DialogAction action) {
        switch (action) {
            case POSITIVE:
                if (builder.onPositiveCallback != null) {
                    builder.onPositiveCallback.onClick(this, action);
                }
                sendSingleChoiceCallback();
                if (builder.inputCallback != null && input != null) {
                    builder.inputCallback.onInput(this, input.getText());
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
                break;
            case NEGATIVE:
                if (builder.onNegativeCallback != null) {
                    builder.onNegativeCallback.onClick(this, action);
                }
                if (builder.autoDismiss) {
                    cancel();
                }
                break;
            case NEUTRAL:
                if (builder.onNeutralCallback != null) {
                    builder.onNeutralCallback.onClick(this, action);
                }
                if (builder.autoDismiss) {
                    dismiss();
                }
                break;
        }
    }

    private void sendSingleChoiceCallback() {
        if (builder.listCallbackSingleChoice == null || listView == null) {
            return;
        }
        int selected = listView.getCheckedItemPosition();
        if (selected < 0 || selected >= builder.items.length) {
            return;
        }
        builder.listCallbackSingleChoice.onSelection(this, itemViewAt(selected), selected, builder.items[selected]);
    }

    private View itemViewAt(int position) {
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    /** With an input, the positive button is enabled only while the text length is acceptable. */
    private void updatePositiveForInput() {
        Button positive = getButton(BUTTON_POSITIVE);
        if (positive == null || input == null) {
            return;
        }
        int length = input.getText().length();
        boolean ok;
        if (length == 0) {
            ok = builder.inputAllowEmpty;
        } else {
            ok = length >= builder.inputMinLength
                    && (builder.inputMaxLength <= 0 || length <= builder.inputMaxLength);
        }
        positive.setEnabled(ok);
    }

    /** The view given to customView (not the scroll wrapper), or null. */
    public final View getCustomView() {
        return customView;
    }

    private int dp(int value) {
        return (int) (value * builder.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private LinearLayout.LayoutParams padded(int top, int bottom) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(24), top, dp(24), bottom);
        return lp;
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public static class Builder {

        protected final Context context;
        protected CharSequence title;
        protected int titleColorRes;
        protected GravityEnum titleGravity = GravityEnum.START;
        protected CharSequence content;
        protected GravityEnum contentGravity = GravityEnum.START;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected int positiveColorRes;
        protected int negativeColorRes;
        protected SingleButtonCallback onPositiveCallback;
        protected SingleButtonCallback onNegativeCallback;
        protected SingleButtonCallback onNeutralCallback;
        protected boolean cancelable = true;
        protected boolean autoDismiss = true;
        protected DialogInterface.OnCancelListener cancelListener;
        protected DialogInterface.OnDismissListener dismissListener;
        protected View customView;
        protected boolean wrapCustomViewInScroll;
        protected boolean showProgress;
        protected boolean indeterminateProgress;
        protected int progressMax;
        protected int inputType = -1;
        protected CharSequence inputHint;
        protected CharSequence inputPrefill;
        protected boolean inputAllowEmpty = true;
        protected int inputMinLength = -1;
        protected int inputMaxLength = -1;
        protected InputCallback inputCallback;
        protected CharSequence[] items;
        protected ListCallback listCallback;
        protected ListCallbackSingleChoice listCallbackSingleChoice;
        protected int selectedIndex = -1;
        protected CharSequence checkBoxPrompt;
        protected boolean checkBoxPromptInitiallyChecked;
        protected CompoundButton.OnCheckedChangeListener checkBoxPromptListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(@NonNull CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder titleColorRes(int colorRes) {
            this.titleColorRes = colorRes;
            return this;
        }

        public Builder titleGravity(@NonNull GravityEnum gravity) {
            this.titleGravity = gravity;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(@NonNull CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes, Object... formatArgs) {
            return content(context.getString(contentRes, formatArgs));
        }

        public Builder contentGravity(@NonNull GravityEnum gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            if (positiveRes == 0) {
                return this;
            }
            return positiveText(context.getText(positiveRes));
        }

        public Builder positiveText(@NonNull CharSequence message) {
            this.positiveText = message;
            return this;
        }

        public Builder positiveColorRes(int colorRes) {
            this.positiveColorRes = colorRes;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            if (negativeRes == 0) {
                return this;
            }
            return negativeText(context.getText(negativeRes));
        }

        public Builder negativeText(@NonNull CharSequence message) {
            this.negativeText = message;
            return this;
        }

        public Builder negativeColorRes(int colorRes) {
            this.negativeColorRes = colorRes;
            return this;
        }

        public Builder neutralText(int neutralRes) {
            if (neutralRes == 0) {
                return this;
            }
            this.neutralText = context.getText(neutralRes);
            return this;
        }

        public Builder onPositive(@NonNull SingleButtonCallback callback) {
            this.onPositiveCallback = callback;
            return this;
        }

        public Builder onNegative(@NonNull SingleButtonCallback callback) {
            this.onNegativeCallback = callback;
            return this;
        }

        public Builder onNeutral(@NonNull SingleButtonCallback callback) {
            this.onNeutralCallback = callback;
            return this;
        }

        /** Whether back presses and outside taps close the dialog. */
        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Whether pressing a button closes the dialog after its callback. */
        public Builder autoDismiss(boolean dismiss) {
            this.autoDismiss = dismiss;
            return this;
        }

        public Builder cancelListener(@NonNull DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder dismissListener(@NonNull DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            FrameLayout parent = new FrameLayout(context);
            return customView(LayoutInflater.from(context).inflate(layoutRes, parent, false), wrapInScrollView);
        }

        public Builder customView(@NonNull View view, boolean wrapInScrollView) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            this.customView = view;
            this.wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        /** A spinner (indeterminate) or a bar with the given maximum, beside the content. */
        public Builder progress(boolean indeterminate, int max) {
            this.showProgress = true;
            this.indeterminateProgress = indeterminate;
            this.progressMax = max;
            return this;
        }

        public Builder inputType(int type) {
            this.inputType = type;
            return this;
        }

        /** Maximum length limits typing; the positive button needs at least minLength characters. */
        public Builder inputRange(int minLength, int maxLength) {
            this.inputMinLength = minLength;
            this.inputMaxLength = maxLength;
            if (minLength > 0) {
                this.inputAllowEmpty = false;
            }
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput,
                             @NonNull InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputAllowEmpty = allowEmptyInput;
            this.inputCallback = callback;
            if (inputType == -1) {
                inputType = android.text.InputType.TYPE_CLASS_TEXT;
            }
            if (positiveText == null) {
                positiveText = context.getText(android.R.string.ok);
            }
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, @NonNull InputCallback callback) {
            return input(hint, prefill, true, callback);
        }

        public Builder input(int hint, int prefill, boolean allowEmptyInput, @NonNull InputCallback callback) {
            return input(hint == 0 ? null : context.getText(hint),
                    prefill == 0 ? null : context.getText(prefill), allowEmptyInput, callback);
        }

        public Builder items(int itemsRes) {
            this.items = context.getResources().getTextArray(itemsRes);
            return this;
        }

        /** A tap on an item reports it and closes the dialog. */
        public Builder itemsCallback(@NonNull ListCallback callback) {
            this.listCallback = callback;
            this.listCallbackSingleChoice = null;
            return this;
        }

        /** Radio items; the choice is reported when the positive button is pressed. */
        public Builder itemsCallbackSingleChoice(int selectedIndex, @NonNull ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.listCallbackSingleChoice = callback;
            this.listCallback = null;
            return this;
        }

        public Builder checkBoxPromptRes(int prompt, boolean initiallyChecked,
                                         CompoundButton.OnCheckedChangeListener checkListener) {
            this.checkBoxPrompt = context.getText(prompt);
            this.checkBoxPromptInitiallyChecked = initiallyChecked;
            this.checkBoxPromptListener = checkListener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
