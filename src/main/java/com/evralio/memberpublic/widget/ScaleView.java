/*
 * Draws a horizontal ruler with ticks from 0 to MAX_NUM and a fixed red centre line, and reports
 * which tick sits under that line. offsetX is the pixel shift of tick 0 from the left edge. Touch
 * drags change offsetX directly, a fast release starts a Scroller fling that computeScroll applies
 * frame by frame, and jumpToNum sets offsetX to centre a chosen tick. Each onDraw turns offsetX
 * into the centred value and sends it to the listener. A jump requested before the first measure
 * is kept in defaultScale and applied in onMeasure once the width is known.
 */
package com.evralio.memberpublic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.BaseMemberApplication;

import java.math.BigDecimal;

public class ScaleView extends View {
    private static final String TAG = "MyView";
    private static final int MAX_NUM = 200;// 计量尺最大刻度
    private static final float DEFAULT_SPACE_NUM = 6;// 默认刻度间隔 6dp
    private static final int DEFAULT_BORDER_WIDTH = 1;
    private static final int DEFAULT_HEIGHT_SHORT = 30;// 刻度默认最短高度 单位dp
    private static final int DEFAULT_HEIGHT_LONG = 44;// 刻度默认最长高度
    private static final int DEFAULT_TEXT_BOTTOM_DISTANCE = 10;
    private static final int DEFAULT_TEXT_TOP_DISTANCE = 8;
    private static final int DEFAULT_TEXT_SIZE = 12;// 文字大小默认为12sp
    private static final String color_bbbbbb = "#BBBBBB";
    private static final String contentColor = "#FC6467";
    private static final String textColor = "#666666";

    private OnValueChangeListener onValueChangeListener = null;
    private int height_short = DEFAULT_HEIGHT_SHORT;
    /**
     * This starting value is replaced in initView by the dp-converted DEFAULT_HEIGHT_LONG.
     */
    private int height_long = 60;
    private Paint mPaint = null;
    private TextPaint textPaint = null;
    private int textSize = 16;
    private int textHeight = 0;
    private Paint contentPaint = null;
    private int space;
    private int borderWidth = 0;
    private int viewHeight = 0;
    private int viewWidth = 0;
    private boolean isDrawText = false;
    private VelocityTracker velocityTracker = null;
    /**
     * Screen column i shows ruler pixel -offsetX + i; tick n lies at ruler pixel n * space.
     */
    private int offsetX = 0;// 偏移量
    private int lastX = 0;// 移动时上一次的X位置
    private int moveX = 0;// 当前移动获取的距离
    private int textBottomDistance;// 标尺刻度文字到刻度距离
    private int textTopDistance;
    /**
     * Holds the direction of the last drag; computeScroll uses it to choose the sign of the fling
     * movement.
     */
    private boolean isLeft = false;
    private Scroller scroller;
    private int lastFlingX = 0;// 惯性滑动上一帧的X位置
    private int defaultScale = -100;// 待跳转的默认刻度，-100 表示无

    public ScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public OnValueChangeListener getOnValueChangeListener() {
        return onValueChangeListener;
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 初始化View
     */
    private void initView(Context context) {
        log("initView");

        scroller = new Scroller(context);
        space = dp2px(context, DEFAULT_SPACE_NUM);
        borderWidth = dp2px(context, DEFAULT_BORDER_WIDTH);
        height_short = dp2px(context, DEFAULT_HEIGHT_SHORT);
        height_long = dp2px(context, DEFAULT_HEIGHT_LONG);
        textBottomDistance = dp2px(context, DEFAULT_TEXT_BOTTOM_DISTANCE);
        textTopDistance = dp2px(context, DEFAULT_TEXT_TOP_DISTANCE);
        textSize = sp2px(context, DEFAULT_TEXT_SIZE);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor(color_bbbbbb));
        mPaint.setStyle(Paint.Style.FILL);

        contentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        contentPaint.setColor(Color.parseColor(contentColor));
        contentPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor(textColor));

        textPaint.setTextSize(textSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        log("onMeasure");
        Rect rect = new Rect();
        // 以第一个字符的边界算文字高度
        textPaint.getTextBounds("100", 0, 1, rect);
        textHeight = rect.height();
        // Height covers the label, the gap above it, the long tick, the gap between label and
        // tick, and both borders; heightMeasureSpec is not consulted.
        viewHeight = textHeight + height_long + textBottomDistance + textTopDistance + borderWidth * 2;

        // 测量宽度减去边框
        viewWidth = MeasureSpec.getSize(widthMeasureSpec) - borderWidth * 2;
        if (defaultScale != -100) {
            // 应用待跳转的默认刻度
            getDefaultOffset();
        }
        setMeasuredDimension(viewWidth + borderWidth * 2, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        log("onDraw");

        RectF rect = new RectF(new Rect(0, 0, viewWidth, viewHeight));
        // mPaint is reused for the border, the white fill and the ticks, so its colour is switched
        // to white and then restored to #BBBBBB before the ticks are drawn.
        canvas.drawRoundRect(rect, 8, 8, mPaint);// 畫邊框

        mPaint.setColor(Color.parseColor("#FFFFFF"));

        RectF rect1 = new RectF(new Rect(borderWidth, borderWidth, viewWidth - borderWidth, viewHeight - borderWidth));
        canvas.drawRoundRect(rect1, 8, 8, mPaint);// 画白色背景

        mPaint.setColor(Color.parseColor(color_bbbbbb));

        // 画刻度

        if (onValueChangeListener != null) {
            // Centred value = round((-offsetX + viewWidth/2) / space). With viewWidth 600, space
            // 18 and offsetX -60, this is (60 + 300) / 18 = 20. It runs on every draw, so the
            // listener can get the same value many times in a row.
            BigDecimal bd = new BigDecimal("" + (-offsetX * 1.0 + viewWidth / 2) / space).setScale(0,
                    BigDecimal.ROUND_HALF_UP);
            // 回调给外面当前刻度的值
            onValueChangeListener.onValueChange(bd.intValue());
        }

        // 画刻度线
        for (int i = 0; i < viewWidth; i++) {

            // Columns left of tick 0 are skipped.
            if (-offsetX + i >= 0) {

                // Columns past tick MAX_NUM, at ruler pixel space * 200, are skipped.
                if (-offsetX + i > space * MAX_NUM) {
                    continue;
                }

                if ((-offsetX + i) % space == 0) {
                    // 以10格刻度为单位 画长一点的刻度线
                    if ((-offsetX + i) % (space * 10) == 0) {

                        int startY = height_long;
                        isDrawText = true;
                        canvas.drawLine(i, viewHeight, i, viewHeight - startY, mPaint);

                    } else {
                        int startY = height_short;
                        isDrawText = false;
                        canvas.drawLine(i, viewHeight, i, viewHeight - startY, mPaint);
                    }

                    if (isDrawText) {
                        float lenght = textPaint.measureText("" + (-offsetX + i) / space);
                        // The label is centred on the tick by shifting it left by half its
                        // measured width, and its baseline sits textBottomDistance above the long
                        // tick's top.
                        canvas.drawText("" + (-offsetX + i) / space, i - (lenght / 2),
                                (viewHeight - height_long - textBottomDistance), textPaint);
                    }
                }
            }
        }
        // 画中心对准刻度线
        canvas.drawLine(viewWidth / 2, viewHeight, viewWidth / 2, (viewHeight - height_long - textBottomDistance),
                contentPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is obtained lazily and only recycled when a fling starts, so a slow release
        // keeps feeding the same tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // moveX is measured from the last accepted x, so a rejected move is measured again
                // from the same point on the next event.
                moveX = (int) (event.getX() - lastX);
                if (moveX > 0) {
                    isLeft = false;
                } else {
                    // A zero move also counts as leftward.
                    isLeft = true;
                }

                offsetX += moveX;

                // This bound stops tick MAX_NUM at the centre line. With space 18 and viewWidth
                // 600, -offsetX may reach 3600 + 300 - 600 = 3300, where the centred value is
                // (3300 + 300) / 18 = 200. A move past the bound is undone rather than clamped.
                if (-offsetX > (space * MAX_NUM + viewWidth / 2 - viewWidth)) {
                    offsetX -= moveX;// 最大刻度值限制滑动
                } else if (offsetX > viewWidth / 2) {
                    offsetX -= moveX;//// 最小刻度值限制滑动
                } else {
                    lastX = (int) event.getX();
                    invalidate();
                }

                break;

            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();
                // A fling starts only when the horizontal speed is at least 800 px per second.
                if (!(Math.abs(xVelocity) < 800)) { // 速度足够大时惯性滑动
                    // The fling starts at x 130 with a negative x speed, so currX counts down.
                    // computeScroll adds or subtracts the change in that position since the last
                    // frame.
                    lastFlingX = 130;
                    // With minX 0 and a negative speed, currX can only fall from 130 to 0, so one
                    // fling moves the ruler at most 130 px; the y values are never read.
                    scroller.fling(130, viewHeight / 2, (int) (-Math.abs(xVelocity) + 0.5), (int) (Math.abs(yVelocity)
                            + 0.5), 0, 10080, 0, 1920);
                    invalidate();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int currX = scroller.getCurrX();
            log("computeScroll   【currX】" + currX);
            // deltaX is positive while currX falls. A leftward drag then keeps decreasing offsetX
            // and a rightward drag keeps increasing it.
            int deltaX = lastFlingX - currX;
            lastFlingX = currX;
            if (isLeft) {
                offsetX -= deltaX;
            } else {
                offsetX += deltaX;
            }

            // During a fling, offsets beyond either end are clamped to the bound rather than
            // undone.
            if (-offsetX > (space * MAX_NUM + viewWidth / 2 - viewWidth)) {
                offsetX = -(space * MAX_NUM + viewWidth / 2 - viewWidth);// 最大刻度值限制滑动
            }
            if (offsetX > viewWidth / 2) {
                offsetX = viewWidth / 2;// 最小刻度值限制滑动
            }
            invalidate();
        }
    }

    /**
     * 滚动到指定刻度
     */
    public void jumpToNum(int num) {
        // Values outside 0..MAX_NUM are ignored.
        if (num >= 0 && num <= MAX_NUM) {
            this.defaultScale = num;
            // Before the first measure viewWidth is 0, so the offset is left to onMeasure.
            if (viewWidth > 0) {
                getDefaultOffset();
                invalidate();
            }
        }
    }

    /**
     * 获取默认刻度的偏移量
     */
    private void getDefaultOffset() {
        // Puts tick n under the centre: with viewWidth 600, space 18 and n 20, offsetX = 300 - 360
        // = -60, which the onDraw formula maps back to 20.
        offsetX = viewWidth / 2 - defaultScale * space;
        // Resetting to -100 stops later measure passes from overriding the user's scroll.
        defaultScale = -100;
    }

    private int dp2px(Context context, float dpVal) {
        // The cast truncates, so fractional pixel results round down for positive values.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, context.getResources()
                .getDisplayMetrics());
    }

    private int sp2px(Context context, float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, context.getResources()
                .getDisplayMetrics());
    }

    private void log(String s) {
        // Log lines are written only when the application reports dev mode.
        if (BaseMemberApplication.getInstance().getDevMode()) {
            MLog.e(TAG, s);
        }
    }

    public interface OnValueChangeListener {
        public void onValueChange(int value);
    }
}
