/*
 * Clickable text span that launches its Intent from the stored context when tapped, and tints the
 * link text with the theme's colorSecondary.
 */
package app.common.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lovesun.whistalk.R;

public class LinkSpan extends ClickableSpan {

    public Context context;
    public Intent intent;

    public LinkSpan(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(View widget) {
        context.startActivity(intent);
    }

    /**
     * super keeps the default link styling such as the underline; only the color is replaced,
     * looked up through the resource id that the theme attribute resolves to.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorSecondary, typedValue, true);
        ds.setColor(ContextCompat.getColor(context, typedValue.resourceId));
    }
}
