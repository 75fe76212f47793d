package com.miralio.project.girlchat.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that draws an outline of strokeWidth pixels in strokeColor behind its text. A width of
 * 0 draws plain text.
 */
public class StrokeTextView extends AppCompatTextView {

    private float strokeWidth;
    private int strokeColor;
    private Paint.Join strokeJoin = Paint.Join.MITER;
    private boolean drawingStroke;

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStroke(float width, int color, Paint.Join join) {
        this.strokeWidth = width;
        this.strokeColor = color;
        this.strokeJoin = join;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            Paint paint = getPaint();
            ColorStateList textColor = getTextColors();
            Paint.Style style = paint.getStyle();
            Paint.Join join = paint.getStrokeJoin();
            float width = paint.getStrokeWidth();

            // The outline pass: the same text drawn as a stroke in the outline colour.
            drawingStroke = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);

            // The fill pass on top, with the original paint settings.
            paint.setStyle(style);
            paint.setStrokeJoin(join);
            paint.setStrokeWidth(width);
            setTextColor(textColor);
            drawingStroke = false;
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        // setTextColor inside onDraw would otherwise schedule endless redraws.
        if (drawingStroke) return;
        super.invalidate();
    }
}
