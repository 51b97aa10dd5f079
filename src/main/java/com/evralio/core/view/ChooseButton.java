/*
 * Toggle switch view that draws a colored pill-shaped track with a white round knob, left when off
 * and right when on. It registers itself as its own click listener, flips the state on each click,
 * redraws, and reports the new state. setCheckStaus changes the state without reporting it.
 */
package com.evralio.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换选中状态并回调 OnChangedListener
 */
public class ChooseButton extends View implements View.OnClickListener {

    private boolean checkStaus = false;
    private OnChangedListener onChangedListener = null;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private static final int CHECKED_COLOR = Color.parseColor("#4CD964");
    private static final int UNCHECKED_COLOR = Color.parseColor("#DDDDDD");

    public ChooseButton(Context context) {
        this(context, null);
    }

    public ChooseButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A later setOnClickListener call replaces this listener, and the button then stops
        // toggling.
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 50x30 dp. resolveSize keeps an exact size given by the parent, or caps the
        // default at an AT_MOST limit.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // A radius of half the height makes both ends of the track fully round.
        float radius = height / 2f;
        mRect.set(0, 0, width, height);
        mPaint.setColor(checkStaus ? CHECKED_COLOR : UNCHECKED_COLOR);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // The knob is inset by a fifteenth of the height. At 30 px tall the radius is 15, the
        // border 2 and the knob radius 13, centred at x 15 when off or at width minus 15 when on.
        float border = height / 15f;
        float cx = checkStaus ? width - radius : radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, radius - border, mPaint);
    }

    @Override
    public void onClick(View v) {
        // The state flips and a redraw is requested before the listener runs, so the listener sees
        // the new value.
        checkStaus = !checkStaus;
        invalidate();
        if (onChangedListener != null) {
            onChangedListener.OnChanged(checkStaus);
        }
    }

    /**
     * 设置选中状态，不回调监听
     */
    public void setCheckStaus(boolean checkStaus) {
        this.checkStaus = checkStaus;
        invalidate();
    }

    public void SetOnChangedListener(OnChangedListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    public interface OnChangedListener {
        void OnChanged(boolean CheckState);
    }
}
