/*
 * Shows a live character count, as current/max, in a separate TextView while text is being edited.
 */
package app.common.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class TextCounterWatcher implements TextWatcher {

    public TextView textView;
    public int maxLength;

    public TextCounterWatcher(final TextView textView, final int maxLength) {
        this.textView = textView;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts the whole text after each edit, pasted text included; with maxLength 140 and 12
        // characters entered, the label reads 12/140.
        int lengthDis = s.length();
        textView.setText(String.format("%d/%d", lengthDis, maxLength));
    }
}
