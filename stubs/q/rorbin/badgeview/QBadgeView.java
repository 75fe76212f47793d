/* Stand-in for BadgeView (q.rorbin, not served here): only the members this app calls. */
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws a small text badge (white text on a background drawable) over a target view, placed by
 * a Gravity inside the target's bounds. The badge view sits in the overlay of the target's
 * parent, so the layout itself is not changed, and follows the target when it is laid out again.
 */
public class QBadgeView extends View implements Badge {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect badgeBounds = new Rect();
    private Drawable background;
    private String badgeText;
    private float padding;
    private float gravityOffset;
    private int gravity = Gravity.END | Gravity.TOP;
    private boolean showShadow = true;
    private View target;

    private final OnLayoutChangeListener followTarget =
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> placeOverTarget();

    public QBadgeView(Context context) {
        super(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        padding = dp(5);
        gravityOffset = dp(1);
        applyShadow();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public Badge bindTarget(View view) {
        if (target != null) {
            target.removeOnLayoutChangeListener(followTarget);
            if (target.getParent() instanceof ViewGroup) {
                ((ViewGroup) target.getParent()).getOverlay().remove(this);
            }
        }
        // Unlike the published library, which takes the target out of its parent and puts it into
        // a new container view together with the badge, this stub leaves the layout as it is and
        // only adds itself to the parent's overlay.
        target = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).getOverlay().add(this);
        }
        view.addOnLayoutChangeListener(followTarget);
        placeOverTarget();
        return this;
    }

    private void placeOverTarget() {
        if (target == null) {
            return;
        }
        layout(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
        invalidate();
    }

    @Override
    public Badge setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        applyShadow();
        invalidate();
        return this;
    }

    private void applyShadow() {
        if (showShadow) {
            textPaint.setShadowLayer(dp(1), dp(1), dp(1), Color.argb(0x66, 0, 0, 0));
        } else {
            textPaint.clearShadowLayer();
        }
    }

    @Override
    public Badge setBadgeBackground(Drawable drawable) {
        this.background = drawable;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        this.padding = isDpValue ? dp(padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        // Any gravity value is stored here without a check, while the published library rejects
        // combinations it does not support by throwing an IllegalStateException.
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeText(String badgeText) {
        this.badgeText = badgeText;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(badgeText)) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textWidth = textPaint.measureText(badgeText);
        float textHeight = fm.descent - fm.ascent;
        int badgeWidth = (int) (textWidth + 2 * padding);
        int badgeHeight = (int) (textHeight + padding);
        int width = getWidth();
        int height = getHeight();

        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int left;
        if (horizontal == Gravity.LEFT) {
            left = (int) gravityOffset;
        } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
            left = (width - badgeWidth) / 2;
        } else {
            left = (int) (width - gravityOffset - badgeWidth);
        }
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int top;
        if (vertical == Gravity.BOTTOM) {
            top = (int) (height - gravityOffset - badgeHeight);
        } else if (vertical == Gravity.CENTER_VERTICAL) {
            top = (height - badgeHeight) / 2;
        } else {
            top = (int) gravityOffset;
        }
        badgeBounds.set(left, top, left + badgeWidth, top + badgeHeight);

        // With no background set, this stub draws only the text, whereas the published library
        // fills the badge with its default background color.
        if (background != null) {
            background.setBounds(badgeBounds);
            background.draw(canvas);
        }
        float baseline = badgeBounds.exactCenterY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(badgeText, badgeBounds.exactCenterX() - textWidth / 2f, baseline, textPaint);
    }
}
