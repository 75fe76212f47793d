package com.miralio.project.girlchat.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miralio.project.girlchat.bean.Gift;

import app.util.AppInfo;

/**
 * A rounded bubble with a gift's image and a line of text, shown for a few seconds when a gift is
 * sent or received during a call, then faded out.
 */
public class GiftBubbleView extends LinearLayout {

    public static final long SHOW_MS = 3000L;

    private final ImageView iv_gift;
    private final TextView tv_message;

    private final Runnable hideTask = () -> animate().alpha(0f).withEndAction(() -> setVisibility(View.GONE));

    public GiftBubbleView(Context context) {
        this(context, null);
    }

    public GiftBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) AppInfo.dpToPx(context, 8f);
        setPadding(padding, padding / 2, padding * 2, padding / 2);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#66000000"));
        background.setCornerRadius(AppInfo.dpToPx(context, 24f));
        setBackground(background);

        int iconSize = (int) AppInfo.dpToPx(context, 40f);
        iv_gift = new ImageView(context);
        addView(iv_gift, new LayoutParams(iconSize, iconSize));

        tv_message = new TextView(context);
        tv_message.setTextColor(Color.WHITE);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.setMarginStart(padding);
        addView(tv_message, textParams);

        if (!isInEditMode()) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Shows the gift (its image is the asset gift/&lt;id&gt;.png) with the message. A new gift
     * replaces the one shown and restarts the timer.
     */
    public void show(Gift gift, String message) {
        removeCallbacks(hideTask);
        animate().cancel();
        iv_gift.setImageDrawable(AppInfo.loadAssetDrawable(getContext(), String.format("gift/%s.png", gift.getGiftId())));
        tv_message.setText(message);
        setAlpha(1f);
        setVisibility(View.VISIBLE);
        postDelayed(hideTask, SHOW_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }
}
