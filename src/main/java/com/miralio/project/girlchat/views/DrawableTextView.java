/*
 * Scales the start, top, end and bottom compound drawables so each one is exactly one text line
 * high and keeps its width-to-height ratio. The scaling runs once in each constructor, after super
 * has applied any XML drawables.
 */
package com.miralio.project.girlchat.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose compound drawables (e.g. a diamond icon beside a number) are scaled to the
 * height of one text line, keeping their aspect ratio.
 */
public class DrawableTextView extends AppCompatTextView {

    public DrawableTextView(Context context) {
        super(context);
        scaleDrawables();
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDrawables();
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDrawables();
    }

    private void scaleDrawables() {
        // The line height is the target height for every drawable, in pixels.
        int size = getLineHeight();
        Drawable[] drawables = getCompoundDrawablesRelative();
        boolean changed = false;
        for (Drawable d : drawables) {
            if (d == null || d.getIntrinsicHeight() <= 0) continue;
            // For example, a line height of 48 and a 32×64 drawable give round(48 × 32 / 64) = 24,
            // so the bounds become 24×48. Drawables with no intrinsic height are skipped, which
            // avoids a division by zero.
            int width = Math.round(size * d.getIntrinsicWidth() / (float) d.getIntrinsicHeight());
            d.setBounds(0, 0, width, size);
            changed = true;
        }
        if (changed) {
            // Handing the same drawables back makes the view apply their new bounds. The array
            // order of start, top, end and bottom matches the order of the parameters.
            setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
