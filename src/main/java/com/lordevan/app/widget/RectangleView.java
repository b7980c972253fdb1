/*
 * Draws a horizontal progress bar: a light grey rounded track of fixed length, covered by a
 * rounded fill in the configured colour whose width is set from a progress ratio. Colour and track
 * length come from XML attributes. Height and the starting fill width come from dimension
 * resources.
 */
package com.lordevan.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lordevan.app.R;

/**
 * <pre>
 *     desc   : 进度条进度View
 * </pre>
 */
public class RectangleView extends View {
    private RectF rect = new RectF();
    /**
     * Never reassigned in this class, so both rectangles start at the top edge.
     */
    private int paddingTop = 0;
    private int rectangleColor;
    private int length;//进度长度
    private int rectangleLength;//容器长度
    private int rectangleHeight;//总高度
    private Paint paint = new Paint();

    public RectangleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public RectangleView(Context context) {
        this(context, null);
    }

    public RectangleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.rectangle_view, defStyleAttr, 0);
        // The bar colour defaults to 0xFFEB535F; the track length defaults to 0, which draws no track.
        rectangleColor = attributes.getColor(R.styleable.rectangle_view_rectangleColor, 0xFFEB535F);
        rectangleLength = attributes.getDimensionPixelOffset(R.styleable.rectangle_view_rectangleLength, 0);
        attributes.recycle();
        rectangleHeight = getResources().getDimensionPixelOffset(R.dimen.h12);
        length = getResources().getDimensionPixelOffset(R.dimen.w4);
        paint.setColor(rectangleColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(0xFFEAEAEA);
        // The track spans the full container length and is drawn first, so the fill is painted
        // over it.
        rect.set(0.0f, paddingTop, rectangleLength, rectangleHeight);
        canvas.drawRoundRect(rect, 5.0f, 5.0f, paint);
        paint.setColor(rectangleColor);
        rect.set(0.0f, paddingTop, length, rectangleHeight + paddingTop);
        canvas.drawRoundRect(rect, 10.0f, 10.0f, paint);
    }

    /**
     * Takes effect at the next onDraw, which applies rectangleColor to the paint again.
     */
    public void setRectangleColor(@ColorInt int color) {
        rectangleColor = color;
    }

    /**
     * Example: max 100, progress 25 and a 400 px track give a 100 px fill. With max 0, the
     * division yields infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
     */
    public void setRectangleLength(double max, double progress, int height) {
        length = (int) ((progress / max) * rectangleLength);
        invalidate();
    }
}
