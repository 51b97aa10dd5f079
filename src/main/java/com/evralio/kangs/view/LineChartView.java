/*
 * Draws a horizontally scrollable point chart on a Canvas in one of two modes.
 * CHART_VIEW_XUE_YA_TYPE uses a nine-step scale up to 270 and draws two series, one from
 * strArrayTop and one from strArrayDown. CHART_VIEW_XUE_TANG_TYPE uses a ten-step scale up to 20
 * and draws only the strArrayDown series; both modes sit over shaded reference bands. onLayout
 * derives the shared geometry from the view size and text size: axis origin, column and row
 * spacing, and scroll limits. setValue and setChartViewType supply data and mode, then onDraw
 * paints bands, the upper series with grid and column labels, the lower series, the axes and the Y
 * labels in that order. onTouchEvent scrolls by shifting xinit between minXinit and maxXinit once
 * the points overflow, and the tag flag decides whether onDraw re-snaps that position.
 */
package com.evralio.kangs.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.evralio.kangs.R;

/**
 * 基本折线图View
 */
public class LineChartView extends View {


    /**
     * Gap in pixels between the axis line yori and the lowest tick row, set to half of one tenth
     * of the height by layout; a 600 px tall view gives 30.
     */
    private int emptyNum;
    /**
     * Width of the text "220" at the axis text size; it sizes the left margin and places the Y
     * labels inside it.
     */
    private float textwidth;
    private int width;
    /**
     * X of the first point; point j sits at xinit + j * Xinterval, so changing this one value
     * scrolls every series and column label together.
     */
    private int xinit;
    private int heigth;
    /**
     * Parallel arrays indexed by point: column labels, upper series values and lower series
     * values, all as numeric strings; empty until setValue, so a fresh view draws no points.
     */
    private String[] strArrayDate = new String[0];
    private String[] strArrayTop = new String[0];
    private String[] strArrayDown = new String[0];
    /**
     * Scroll bounds for xinit: maxXinit is the start half a column right of the axis, minXinit the
     * start that brings the last point into view.
     */
    private int minXinit;
    private int maxXinit;
    /**
     * Axis origin in pixels: xori is the left margin reserved for Y labels, yori the Y of the
     * horizontal axis, with two text rows left below it for column labels.
     */
    private int xori;
    private int yori;
    private int xylinecolor;
    private int xytextcolor;
    private int xylinewidth;
    private int xytextsize;
    /**
     * Horizontal gap between points, one seventh of the plot width, so seven columns fit before
     * scrolling is needed; Yinterval is the gap between tick rows.
     */
    private int Xinterval;
    private int Yinterval;
    private int chartViewType = CHART_VIEW_XUE_YA_TYPE;//1数据为血压，2数据为血糖
    public static final int CHART_VIEW_XUE_YA_TYPE = 1;
    public static final int CHART_VIEW_XUE_TANG_TYPE = 2;
    /**
     * Each tick step is MAX / SCALE, i.e. 270 / 9 = 30 in the first mode and 20 / 10 = 2 in the
     * second; the MAX values are also the clamp for points above the scale.
     */
    private static final int XUE_YA_SCALE_NUMBER = 9;//血压坐标轴刻度个数
    private static final int XUE_TANG_SCALE_NUMBER = 10;//血糖坐标轴刻度个数
    private static final int XUE_YA_MAX_NUMBER = XUE_YA_SCALE_NUMBER * 30;//血压坐标轴最大刻度值
    private static final int XUE_TANG_MAX_NUMBER = XUE_TANG_SCALE_NUMBER * 2;//血糖坐标轴最大刻度值

    /**
     * Last touch X during a drag; each move scrolls by the difference from it and then replaces
     * it, so the scroll follows the finger incrementally.
     */
    float startX = 0;
    private int bgColor;
    /**
     * While true, every onDraw re-derives xinit from the data length; the first touch clears it
     * and only resetPoint sets it again.
     */
    private boolean tag = true;

    /**
     * 血糖最高值，中间值，最低值
     */
    private double xueTangMax = 11.1, xueTangCenter = 9.4, xueTangMin = 4.0;

    /**
     * Delegates to the two-argument constructor with null attributes, so every styled value takes
     * its default.
     */
    public LineChartView(Context context) {
        this(context, null);
        Log.i("content", "执行了构造方法Kong");
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.i("content", "执行了构造方法");
        // Reads axis color, axis width, text color, text size and background from the LineChart
        // styleable; missing ones fall back to gray, 3, black, 10 sp and white. The array is
        // recycled right after reading, as the TypedArray contract requires.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.LineChart);
        xylinecolor = array.getColor(R.styleable.LineChart_xylinecolor,
                Color.GRAY);
        xylinewidth = array.getInt(R.styleable.LineChart_xylinewidth, 3);
        xytextcolor = array.getColor(R.styleable.LineChart_xytextcolor,
                Color.BLACK);
        // getLayoutDimension returns a pixel size for a dimension attribute; the fallback is 10 sp
        // converted by sp2px.
        xytextsize = array.getLayoutDimension(R.styleable.LineChart_xytextsize,
                sp2px(context, 10));
        bgColor = array.getColor(R.styleable.LineChart_bgcolor, Color.WHITE);
        array.recycle();

    }

    /**
     * 设置血糖最高值，中间值，最低值
     */
    public void setXueTangMax(double xueTangMax, double xueTangCenter,
                              double xueTangMin){
        // These thresholds only color lower-series points in the second mode: below min orange,
        // from min up to center green, from center up to max blue, at or above max red. No
        // ordering between them is checked and no redraw is requested, so the new colors show on
        // the next draw.
        this.xueTangMax = xueTangMax;
        this.xueTangCenter = xueTangCenter;
        this.xueTangMin = xueTangMin;
    }


    /**
     * sp转px
     */
    private int sp2px(Context context, float sp) {
        // applyDimension scales by the display's scaled density; the int cast truncates, so 10 sp
        // at a factor of 2.75 becomes 27 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        Log.i("content", "执行了onLayout");
        // All geometry depends on the measured size, so it is rebuilt only when the bounds change;
        // until the first such layout every spacing is 0.
        if (changed) {
            width = getWidth();
            heigth = getHeight();
            // Ten tick rows: a height of 600 gives emptyNum = 30 and Yinterval = (600 - 30) / 10 =
            // 57. These replace any nine-row values set earlier by setChartViewType.
            emptyNum = heigth / 10 / 2;
            Yinterval = (heigth - emptyNum) / 10;
            Paint paint = new Paint();
            paint.setStyle(Style.FILL);
            paint.setAntiAlias(true);
            paint.setTextSize(xytextsize);
            // Y labels reach three digits, so the width of "220" plus 6 px and two axis widths
            // becomes the left margin xori.
            textwidth = paint.measureText("220");
            xori = (int) (textwidth + 6 + xylinewidth * 2);
            // A width of 720 with xori 40 gives Xinterval = 680 / 7 = 97.
            Xinterval = (width - xori) / 7;
            // Leaves about two text rows under the axis for the two-line column labels drawn in
            // drawXTop.
            yori = heigth - xytextsize * 2 + 5 - xylinewidth * 2 - 3;
            // The first point starts half a column right of the axis; this start also becomes the
            // right scroll limit maxXinit.
            xinit = Xinterval / 2 + xori;
            // Negative once the columns overflow: with 10 points, 720 - 40 - 970 = -290.
            minXinit = width - xori - strArrayDate.length * Xinterval;
            maxXinit = xinit;
            setBackgroundColor(bgColor);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("content", "执行draw");
        // Unless a drag happened since the last resetPoint, the scroll is re-snapped. With more
        // than seven points xinit jumps to minXinit so the newest points show; otherwise the
        // series starts half a column after the axis. minXinit is recomputed because setValue may
        // have changed the length since layout.
        if (tag) {
            if (strArrayDate.length > 7) {

                // With 10 points, width 720, xori 40 and Xinterval 97, xinit becomes -290 and the
                // last point lands at -290 + 9 * 97 = 583.
                minXinit = width - xori - strArrayDate.length * Xinterval;
                xinit = minXinit;
            } else if (strArrayDate.length <= 7) {
                xinit = Xinterval / 2 + xori;
                minXinit = width - xori - strArrayDate.length * Xinterval;
            }
        }
        //画背景
        drawBackgroundColor(canvas);
        // 画X的值
        drawXTop(canvas, strArrayTop);
        // Both series methods end by filling the strip left of xori with the background color to
        // hide points scrolled past the axis. drawXY and drawY must run after them, or the axis
        // and the Y labels in that strip would be covered.
        drawXDown(canvas, strArrayDown);
        // 画XY轴
        drawXY(canvas);
        // 画Y点
        drawY(canvas);
    }

    /**
     * 画背景
     *
     * @param canvas
     */
    private void drawBackgroundColor(Canvas canvas) {
        // Bands run from xori to Xend, which is eight column widths or one width per point once
        // there are more than eight. They ignore xinit, so they stay fixed while the series
        // scroll.
        int Xend = Xinterval * 8;
        Paint paint = new Paint();
        paint.setStyle(Style.FILL);
        if (strArrayDate.length > 8) {
            Xend = Xinterval * strArrayDate.length;
        }
        // Each band is a horizontal line whose stroke width is its height, centered on the given
        // Y. Tick i sits at yori - emptyNum - i * Yinterval and is labeled 2 * (i + 1), so this
        // band, two rows high around tick 2, spans labels 4 to 8.
        if (chartViewType == CHART_VIEW_XUE_TANG_TYPE) {
            //画参考线
            paint.setStrokeWidth((int) Yinterval * 2);//画笔宽度
            paint.setColor(Color.parseColor("#b8ffc5"));
            canvas.drawLine(xori, yori - emptyNum - Yinterval * 2, Xend,
                    yori - emptyNum - Yinterval * 2, paint);


            // One row high, centered half way between ticks 3 and 4, so it covers labels 8 to 10.
            paint.setStrokeWidth((int) Yinterval);
            paint.setColor(Color.parseColor("#feeccc"));
            canvas.drawLine(xori, yori - emptyNum - Yinterval * 3 - Yinterval / 2,
                    Xend, yori - emptyNum - Yinterval * 3 - Yinterval / 2, paint);

            // Five rows high, centered at tick 6.5, so it spans ticks 4 to 9, i.e. labels 10 to
            // 20.
            paint.setStrokeWidth((int) Yinterval * 5);
            paint.setColor(Color.parseColor("#fecccc"));
            canvas.drawLine(xori, yori - emptyNum - Yinterval * 7 + Yinterval / 2,
                    Xend, yori - emptyNum - Yinterval * 7 + Yinterval / 2, paint);

        } else if (chartViewType == CHART_VIEW_XUE_YA_TYPE) {
            //画参考线
            int Ystart = yori - ((Yinterval / 3 * 2 + Yinterval) / 2 + Yinterval * 2 + emptyNum);
            // In this mode tick i is labeled 30 * (i + 1), so this band, two rows around tick 1,
            // covers 30 to 90. The next band, Yinterval + Yinterval / 3 * 2 high, is centered by
            // Ystart so its lower edge lies on tick 2 (90) and its top near 140. With Yinterval 57
            // its height is 57 + 38 = 95.
            paint.setStrokeWidth((int) Yinterval * 2);//画笔宽度
            paint.setColor(Color.parseColor("#b8ffc5")); //设置颜色为绿色
            canvas.drawLine(xori, yori - emptyNum - Yinterval,
                    Xend, yori - emptyNum - Yinterval, paint);

            paint.setStrokeWidth((int) (Yinterval + Yinterval / 3 * 2));
            paint.setColor(Color.parseColor("#b7e3fe"));
            canvas.drawLine(xori, Ystart,
                    Xend, Ystart, paint);

        }

    }

    /**
     * 画Y轴和X轴
     *
     * @param canvas
     */
    private void drawXY(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(xylinecolor);
        paint.setStrokeWidth(xylinewidth);
        // The vertical axis runs from the top edge down to yori; the horizontal axis runs from
        // xori to the right edge.
        canvas.drawLine(xori, 0, xori, yori, paint);
        canvas.drawLine(xori, yori, width, yori, paint);
    }

    /**
     * 画Y的点
     *
     * @param canvas
     */
    private void drawY(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(xylinecolor);
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
        if (chartViewType == CHART_VIEW_XUE_YA_TYPE) {
            // One hairline per tick row, since the paint keeps the default stroke width 0; rows
            // start emptyNum above the axis.
            for (int i = 0; i < XUE_YA_SCALE_NUMBER; i++) {

                canvas.drawLine(xori, yori - emptyNum - Yinterval * i, width,
                        yori - emptyNum - Yinterval * i, paint);

            }
            paint.setTextSize(xytextsize);
            paint.setColor(xytextcolor);
            // Labels start at one step and grow by one step per row, 30 up to 270 here. Each is
            // drawn with its baseline on its tick line inside the left margin.
            int num = XUE_YA_MAX_NUMBER / XUE_YA_SCALE_NUMBER;
            for (int i = 0; i < XUE_YA_SCALE_NUMBER; i++) {

                canvas.drawText(num + "", xori - textwidth - 6 - xylinewidth,
                        yori - emptyNum - Yinterval * i, paint);
                num += XUE_YA_MAX_NUMBER / XUE_YA_SCALE_NUMBER;
            }

        } else if (chartViewType == CHART_VIEW_XUE_TANG_TYPE) {
            // Ten rows labeled 2, 4 … 20, placed the same way as in the first mode.
            for (int i = 0; i < XUE_TANG_SCALE_NUMBER; i++) {

                canvas.drawLine(xori, yori - emptyNum - Yinterval * i, width,
                        yori - emptyNum - Yinterval * i, paint);

            }
            paint.setTextSize(xytextsize);
            paint.setColor(xytextcolor);
            int num = XUE_TANG_MAX_NUMBER / XUE_TANG_SCALE_NUMBER;
            for (int i = 0; i < XUE_TANG_SCALE_NUMBER; i++) {

                canvas.drawText(num + "",
                        xori - textwidth - 6 - xylinewidth,
                        yori - emptyNum - Yinterval * i, paint);
                num += XUE_TANG_MAX_NUMBER / XUE_TANG_SCALE_NUMBER;
            }
        }

    }

    /**
     * 画X的点
     *
     * @param canvas
     */
    @SuppressLint("ResourceAsColor")
    private void drawXDown(Canvas canvas, String[] strArrayDown) {
        // One paint serves segment, circle and text in turn, so style, color and stroke width are
        // set again before each use.
        Paint x_coordPaint = new Paint();
        x_coordPaint.setTextSize(xytextsize);
        x_coordPaint.setStyle(Style.FILL);
        x_coordPaint.setAntiAlias(true);


        // Loops over the length of strArrayDate while indexing strArrayDown; setValue enforces
        // equal lengths. A value above 270 is clamped only for its Y position, and its circle
        // still shows the raw string. A non-numeric string throws NumberFormatException.
        if (chartViewType == CHART_VIEW_XUE_YA_TYPE) {

            for (int j = 0; j < strArrayDate.length; j++) {
                int xDown = Xinterval * j + xinit;
                Path secondCurve = new Path();
                String text1 = strArrayDown[j];
                // 超出屏幕的上线显示为270
                if (Float.valueOf(text1) > XUE_YA_MAX_NUMBER) {
                    text1 = XUE_YA_MAX_NUMBER + "";
                }
                float y1 = getYValue(text1);
                if (j == 0) {
                    // The segment to the next point is drawn before this point's circle, so this
                    // circle covers its start and the next iteration's circle covers its end; the
                    // last point has no segment. Stroke width is Yinterval / 15, 3 px for 57.
                    if ((j + 1) <= strArrayDown.length - 1) {
                        x_coordPaint.setStrokeWidth(Yinterval / 15);//画笔宽度
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.green));
                        x_coordPaint.setStyle(Style.STROKE);

                        secondCurve.moveTo(xDown, y1);
                        String temp = strArrayDown[j + 1];
                        if (Float.valueOf(temp) > XUE_YA_MAX_NUMBER) {
                            temp = XUE_YA_MAX_NUMBER + "";
                        }
                        float y2 = getYValue(temp);
                        secondCurve.lineTo((j + 1) * Xinterval + xinit, y2);
                        canvas.drawPath(secondCurve, x_coordPaint);
                    }
                    x_coordPaint.setStyle(Style.FILL_AND_STROKE);

                    // Color from the raw value: below 60 orange, 60 up to 90 green, 90 and above
                    // red, so 75 gets green.
                    if (Double.parseDouble(strArrayDown[j]) < 60) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.orange));
                    } else if (Double.parseDouble(strArrayDown[j]) >= 60
                            && Double.parseDouble(strArrayDown[j]) < 90) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.green));
                    } else if (Double.parseDouble(strArrayDown[j]) >= 90) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.red));
                    }
                    // Radius is the text size plus a third of it, 40 px for a text size of 30.
                    canvas.drawCircle(xDown,
                            y1, xytextsize + xytextsize / 3, x_coordPaint);
                    x_coordPaint.setStyle(Style.FILL);
                    x_coordPaint.setColor(Color.WHITE);
                    // The text starts left of the center by an amount chosen from the string
                    // length; strings longer than three characters get no text.
                    if (strArrayDown[j].length() == 1) {
                        canvas.drawText(strArrayDown[j], xDown - xytextsize / 3,
                                y1 + xytextsize / 2, x_coordPaint);
                    } else if (strArrayDown[j].length() == 2) {
                        canvas.drawText(strArrayDown[j], xDown - xytextsize / 2,
                                y1 + xytextsize / 2, x_coordPaint);
                    } else if (strArrayDown[j].length() == 3) {
                        canvas.drawText(strArrayDown[j], xDown - xytextsize,
                                y1 + xytextsize / 2, x_coordPaint);
                    }
                } else {
                    if ((j + 1) <= strArrayDown.length - 1) {
                        x_coordPaint.setStrokeWidth(Yinterval / 15);//画笔宽度
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.green));
                        x_coordPaint.setStyle(Style.STROKE);

                        secondCurve.moveTo(xDown, y1);
                        String temp = strArrayDown[j + 1];
                        if (Float.valueOf(temp) > XUE_YA_MAX_NUMBER) {
                            temp = XUE_YA_MAX_NUMBER + "";
                        }
                        float y2 = getYValue(temp);
                        secondCurve.lineTo((j + 1) * Xinterval + xinit, y2);
                        canvas.drawPath(secondCurve, x_coordPaint);
                    }
                    x_coordPaint.setStyle(Style.FILL_AND_STROKE);

                    // Integer.parseInt here means entries after the first must be whole numbers; a
                    // decimal string such as "72.5" throws NumberFormatException.
                    if (Integer.parseInt(strArrayDown[j]) < 60) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.orange));
                    } else if (Integer.parseInt(strArrayDown[j]) >= 60
                            && Integer.parseInt(strArrayDown[j]) < 90) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.green));
                    } else if (Integer.parseInt(strArrayDown[j]) >= 90) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.red));
                    }
                    canvas.drawCircle(xDown,
                            y1, xytextsize + xytextsize / 3, x_coordPaint);
                    x_coordPaint.setStyle(Style.FILL);
                    x_coordPaint.setColor(Color.WHITE);
                    if (strArrayDown[j].length() == 1) {
                        canvas.drawText(strArrayDown[j], xDown - xytextsize / 3,
                                y1 + xytextsize / 2, x_coordPaint);
                    } else if (strArrayDown[j].length() == 2) {
                        canvas.drawText(strArrayDown[j], xDown - xytextsize / 2,
                                y1 + xytextsize / 2, x_coordPaint);
                    } else if (strArrayDown[j].length() == 3) {
                        canvas.drawText(strArrayDown[j], xDown - xytextsize,
                                y1 + xytextsize / 2, x_coordPaint);
                    }
                }
            }
        } else if (chartViewType == CHART_VIEW_XUE_TANG_TYPE) {
            // Same steps as the first mode with values clamped at 20 for their Y position.
            for (int j = 0; j < strArrayDate.length; j++) {
                int xDown = Xinterval * j + xinit;
                Path secondCurve = new Path();
                String text1 = strArrayDown[j];
                // 超出屏幕的上线显示为20
                if (Float.valueOf(text1) > XUE_TANG_MAX_NUMBER) {
                    text1 = XUE_TANG_MAX_NUMBER + "";
                }
                float y1 = getYValue(text1);
                if (j == 0) {
                    if ((j + 1) <= strArrayDown.length - 1) {
                        x_coordPaint.setStrokeWidth(Yinterval / 15);//画笔宽度
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.green));
                        x_coordPaint.setStyle(Style.STROKE);

                        secondCurve.moveTo(xDown, y1);
                        String temp = strArrayDown[j + 1];
                        if (Float.valueOf(temp) > XUE_TANG_MAX_NUMBER) {
                            temp = XUE_TANG_MAX_NUMBER + "";
                        }
                        float y2 = getYValue(temp);
                        secondCurve.lineTo((j + 1) * Xinterval + xinit, y2);
                        canvas.drawPath(secondCurve, x_coordPaint);
                    }
                    x_coordPaint.setStyle(Style.FILL_AND_STROKE);

                    // With the default thresholds 4.0, 9.4 and 11.1, a value of 7.2 gets green,
                    // 10.0 blue and 11.1 red.
                    if (Double.parseDouble(strArrayDown[j]) < xueTangMin) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.orange));
                    } else if (Double.parseDouble(strArrayDown[j]) >= xueTangMin
                            && Float.parseFloat(strArrayDown[j]) < xueTangCenter) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.green));
                    } else if (Double.parseDouble(strArrayDown[j]) >= xueTangCenter
                            && Float.parseFloat(strArrayDown[j]) < xueTangMax) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.blue));
                    } else if (Double.parseDouble(strArrayDown[j]) >= xueTangMax) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.red));
                    }
                    canvas.drawCircle(xDown,
                            y1, xytextsize + xytextsize / 3, x_coordPaint);
                    x_coordPaint.setStyle(Style.FILL);
                    x_coordPaint.setColor(Color.WHITE);
                    // For the first point the text offset depends only on whether the string has a
                    // decimal point.
                    if (strArrayDown[j].indexOf(".") == -1) {
                        canvas.drawText(strArrayDown[j], xDown - xytextsize / 2,
                                y1 + xytextsize / 2, x_coordPaint);
                    } else {
                        canvas.drawText(strArrayDown[j], xDown - xytextsize,
                                y1 + xytextsize / 2, x_coordPaint);
                    }
                } else {
                    if ((j + 1) <= strArrayDown.length - 1) {
                        x_coordPaint.setStrokeWidth(Yinterval / 15);//画笔宽度
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.green));
                        x_coordPaint.setStyle(Style.STROKE);

                        secondCurve.moveTo(xDown, y1);
                        String temp = strArrayDown[j + 1];
                        if (Float.valueOf(temp) > XUE_TANG_MAX_NUMBER) {
                            temp = XUE_TANG_MAX_NUMBER + "";
                        }
                        float y2 = getYValue(temp);
                        secondCurve.lineTo((j + 1) * Xinterval + xinit, y2);
                        canvas.drawPath(secondCurve, x_coordPaint);
                    }
                    x_coordPaint.setStyle(Style.FILL_AND_STROKE);

                    if (Double.parseDouble(strArrayDown[j]) < xueTangMin) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.orange));
                    } else if (Double.parseDouble(strArrayDown[j]) >= xueTangMin
                            && Float.parseFloat(strArrayDown[j]) < xueTangCenter) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.green));
                    } else if (Double.parseDouble(strArrayDown[j]) >= xueTangCenter
                            && Float.parseFloat(strArrayDown[j]) < xueTangMax) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.blue));
                    } else if (Double.parseDouble(strArrayDown[j]) >= xueTangMax) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.red));
                    }
                    canvas.drawCircle(xDown,
                            y1, xytextsize + xytextsize / 3, x_coordPaint);
                    x_coordPaint.setStyle(Style.FILL);
                    x_coordPaint.setColor(Color.WHITE);
                    // Later points pick the offset from lengths 1 to 4, so "7.2" shifts left by
                    // half the text size; longer strings draw no text.
                    switch (strArrayDown[j].length()) {
                        case 1:
                            canvas.drawText(strArrayDown[j],
                                    xDown - xytextsize / 3,
                                    y1 + xytextsize / 2, x_coordPaint);
                            break;
                        case 2:
                            canvas.drawText(strArrayDown[j],
                                    xDown - xytextsize / 2,
                                    y1 + xytextsize / 2, x_coordPaint);
                            break;
                        case 3:
                            canvas.drawText(strArrayDown[j],
                                    xDown - xytextsize / 2,
                                    y1 + xytextsize / 2, x_coordPaint);
                            break;
                        case 4:
                            canvas.drawText(strArrayDown[j],
                                    xDown - xytextsize,
                                    y1 + xytextsize / 2, x_coordPaint);
                            break;
                        default:
                            break;
                    }


                }
            }
        }

        // Paints the strip left of xori in the background color so points scrolled past the axis
        // disappear. SRC_OVER is the default blend, so the fill simply covers what is there.
        x_coordPaint.setStyle(Style.FILL);
        x_coordPaint.setColor(bgColor);
        x_coordPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        RectF rectF = new RectF(0, 0, xori, heigth);
        canvas.drawRect(rectF, x_coordPaint);
    }

    /**
     * 画X的点
     *
     * @param canvas
     */
    @SuppressLint("ResourceAsColor")
    private void drawXTop(Canvas canvas, String[] strArrayTop) {
        // Draws the fixed dashed column lines, then the upper series and column labels, and
        // finally masks the strip left of the axis.
        Paint x_coordPaint = new Paint();
        x_coordPaint.setTextSize(xytextsize);
        x_coordPaint.setStyle(Style.FILL);
        x_coordPaint.setAntiAlias(true);

        Path linepath = new Path();
        // Dashes of 5 px on and 5 px off with phase 1. The seven vertical lines sit at xori + i *
        // Xinterval and ignore xinit, so they don't scroll with the points.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Color.DKGRAY);
        p.setPathEffect(effects);
        for (int i = 0; i <= 6; i++) {
            linepath.moveTo(Xinterval
                    * i + xori, 0);
            linepath.lineTo(Xinterval
                    * i + xori, yori);
        }
        canvas.drawPath(linepath, p);
        //画时间刻度线

        if (chartViewType == CHART_VIEW_XUE_YA_TYPE) {
            // Same point, segment, circle and text steps as drawXDown, but over strArrayTop. That
            // array must hold at least as many entries as strArrayDate, since setValue compares
            // only the lower array's length.
            for (int j = 0; j < strArrayDate.length; j++) {
                int xDown = Xinterval * j + xinit;
                Path secondCurve = new Path();
                String text1 = strArrayTop[j];
                // 超出屏幕的上线显示为270
                if (Float.valueOf(text1) > XUE_YA_MAX_NUMBER) {
                    text1 = XUE_YA_MAX_NUMBER + "";
                }
                float y1 = getYValue(text1);
                if (j == 0) {
                    if ((j + 1) <= strArrayTop.length - 1) {
                        x_coordPaint.setStrokeWidth(Yinterval / 15);//画笔宽度
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.green));
                        x_coordPaint.setStyle(Style.STROKE);

                        secondCurve.moveTo(xDown, y1);
                        String temp = strArrayTop[j + 1];
                        if (Float.valueOf(temp) > XUE_YA_MAX_NUMBER) {
                            temp = XUE_YA_MAX_NUMBER + "";
                        }
                        float y2 = getYValue(temp);
                        secondCurve.lineTo((j + 1) * Xinterval + xinit, y2);
                        canvas.drawPath(secondCurve, x_coordPaint);
                    }
                    x_coordPaint.setStyle(Style.FILL_AND_STROKE);

                    // Thresholds: below 90 orange, 90 up to 140 the Cambridge_blue color, 140 and
                    // above red, so 120 gets the blue. The first test uses Integer.parseInt, so
                    // decimal strings throw here.
                    if (Integer.parseInt(strArrayTop[j]) < 90) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.orange));
                    } else if (Float.parseFloat(strArrayTop[j]) >= 90
                            && Float.parseFloat(strArrayTop[j]) < 140) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.Cambridge_blue));
                    } else if (Float.parseFloat(strArrayTop[j]) >= 140) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.red));
                    }
                    canvas.drawCircle(xDown,
                            y1, xytextsize + xytextsize / 3, x_coordPaint);
                    x_coordPaint.setStyle(Style.FILL);
                    x_coordPaint.setColor(Color.WHITE);
                    // Text offset by length as in drawXDown; strings longer than three characters
                    // get no text.
                    switch (strArrayTop[j].length()) {
                        case 1:
                            canvas.drawText(strArrayTop[j],
                                    xDown - xytextsize / 3,
                                    y1 + xytextsize / 2, x_coordPaint);
                            break;
                        case 2:
                            canvas.drawText(strArrayTop[j],
                                    xDown - xytextsize / 2,
                                    y1 + xytextsize / 2, x_coordPaint);
                            break;
                        case 3:
                            canvas.drawText(strArrayTop[j],
                                    xDown - xytextsize,
                                    y1 + xytextsize / 2, x_coordPaint);
                            break;
                        default:
                            break;
                    }
                } else {
                    if ((j + 1) <= strArrayTop.length - 1) {
                        x_coordPaint.setStrokeWidth(Yinterval / 15);//画笔宽度
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.green));
                        x_coordPaint.setStyle(Style.STROKE);

                        secondCurve.moveTo(xDown, y1);
                        String temp = strArrayTop[j + 1];
                        if (Float.valueOf(temp) > XUE_YA_MAX_NUMBER) {
                            temp = XUE_YA_MAX_NUMBER + "";
                        }
                        float y2 = getYValue(temp);
                        secondCurve.lineTo((j + 1) * Xinterval + xinit, y2);
                        canvas.drawPath(secondCurve, x_coordPaint);
                    }
                    x_coordPaint.setStyle(Style.FILL_AND_STROKE);

                    if (Integer.parseInt(strArrayTop[j]) < 90) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.orange));
                    } else if (Integer.parseInt(strArrayTop[j]) >= 90
                            && Integer.parseInt(strArrayTop[j]) < 140) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.Cambridge_blue));
                    } else if (Float.parseFloat(strArrayTop[j]) >= 140) {
                        x_coordPaint.setColor(getResources().getColor(
                                R.color.red));
                    }
                    canvas.drawCircle(xDown,
                            y1, xytextsize + xytextsize / 3, x_coordPaint);
                    x_coordPaint.setStyle(Style.FILL);
                    x_coordPaint.setColor(Color.WHITE);
                    if (strArrayTop[j].length() == 1) {
                        canvas.drawText(strArrayTop[j], xDown - xytextsize / 3,
                                y1 + xytextsize / 2, x_coordPaint);
                    } else if (strArrayTop[j].length() == 2) {
                        canvas.drawText(strArrayTop[j], xDown - xytextsize / 2,
                                y1 + xytextsize / 2, x_coordPaint);
                    } else if (strArrayTop[j].length() == 3) {
                        canvas.drawText(strArrayTop[j], xDown - xytextsize,
                                y1 + xytextsize / 2, x_coordPaint);
                    }
                }
                // A non-empty label is split on the underscore, drawing its first part on the
                // first row under the axis and its second part on the row below. An empty or null
                // label shows "--" on both rows. A non-empty label without an underscore throws
                // ArrayIndexOutOfBoundsException at texts[1].
                String text = strArrayDate[j];// 例子:2016_02
                String year = "--";
                String month = "--";
                if (!TextUtils.isEmpty(text)) {
                    String[] texts = text.split("_");
                    month = texts[1];
                    year = texts[0];
                }
                x_coordPaint.setColor(xytextcolor);
                // Each label part is centered under its point by subtracting half its measured
                // width.
                canvas.drawText(year,
                        xDown
                                - x_coordPaint.measureText(year) / 2,
                        yori + xytextsize + xylinewidth, x_coordPaint);
                canvas.drawText(month,
                        xDown
                                - x_coordPaint.measureText(month) / 2,
                        yori + xytextsize * 2 + xylinewidth, x_coordPaint);
            }
        } else if (chartViewType == CHART_VIEW_XUE_TANG_TYPE) {
            // The second mode reads no upper series and draws only the first part of each label,
            // on the first row under the axis.
            x_coordPaint.setColor(xytextcolor);
            for (int j = 0; j < strArrayDate.length; j++) {
                int xDown = Xinterval * j + xinit;

                String text = strArrayDate[j]; // 例子:2016_02
                String year = "--";
                String month = "--";
                if (!TextUtils.isEmpty(text)) {
                    String[] texts = text.split("_");
                    month = texts[1];
                    year = texts[0];
                }
                canvas.drawText(year,
                        xDown
                                - x_coordPaint.measureText(year) / 2,
                        yori + xytextsize + xylinewidth, x_coordPaint);
            }
        }

        //画背景色矩形，遮住Y轴左侧
        x_coordPaint.setStyle(Style.FILL);
        // Same mask as at the end of drawXDown, hiding points and labels scrolled left of the
        // axis.
        x_coordPaint.setColor(bgColor);
        x_coordPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        RectF rectF = new RectF(0, 0, xori, heigth);
        canvas.drawRect(rectF, x_coordPaint);
    }


    /**
     * Maps a value string to a canvas Y: the value in tick steps (value / 30 or value / 2) times
     * Yinterval above yori, then half a row lower. With yori 560, Yinterval 57 and value 120 in
     * the first mode, temp is 4 and y = 560 - 228 + 28 = 360. That is within a pixel of the 120
     * tick at 560 - 30 - 171 = 359. An unknown chart type yields 0; unparsable input throws
     * NumberFormatException.
     */
    private float getYValue(String yvalue) {
        float y1 = 0;
        if (chartViewType == CHART_VIEW_XUE_YA_TYPE) {
            float temp = Float.parseFloat(yvalue)
                    / (XUE_YA_MAX_NUMBER / XUE_YA_SCALE_NUMBER);
            y1 = yori - Yinterval * temp + Yinterval / 2;
        } else if (chartViewType == CHART_VIEW_XUE_TANG_TYPE) {
            float temp = Float.parseFloat(yvalue)
                    / (XUE_TANG_MAX_NUMBER / XUE_TANG_SCALE_NUMBER);
            y1 = yori - Yinterval * temp + Yinterval / 2;
        }
        return y1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch clears tag, so later redraws keep the dragged position instead of re-snapping,
        // even when the chart cannot scroll.
        tag = false;
        float distance = 0;
        // The gesture is handled only when the points need more width than the plot, e.g. 8 * 97 =
        // 776 > 680. Returning true then keeps the move events coming; returning false leaves the
        // touch to other handlers.
        if (Xinterval * strArrayDate.length > width - xori) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    startX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float endX = event.getX();
                    distance = endX - startX;
                    startX = event.getX();
                    // Clamps xinit between maxXinit (first point half a column right of the axis)
                    // and minXinit (last point in view). Dragging right gives a positive distance
                    // and moves the points right.
                    if (xinit + distance > maxXinit) {
                        xinit = maxXinit;
                    } else if (xinit + distance < minXinit) {
                        xinit = minXinit;
                        minXinit = width - xori - strArrayDate.length * Xinterval;
                    } else {
                        xinit = (int) (xinit + distance);
                    }
                    // Redraws at the new offset; onDraw leaves xinit alone because tag is now
                    // false.
                    invalidate();
                    break;
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Only the first mode rebuilds row spacing here, with nine rows: height 600 gives emptyNum 33
     * and Yinterval 63. Called before layout, height is 0 and both become 0. A later layout with
     * changed bounds replaces them with the ten-row values.
     */
    public void setChartViewType(int type) {
        chartViewType = type;
        if (chartViewType == CHART_VIEW_XUE_YA_TYPE) {
            emptyNum = heigth / XUE_YA_SCALE_NUMBER / 2;
            Yinterval = (heigth - emptyNum) / (XUE_YA_SCALE_NUMBER);
        }
        invalidate();
    }

    public void setValue(String[] strArrayDate, String[] strArrayShrink, String[] strArrayDiastole) {
        // Only the date and lower arrays are compared; a mismatch throws IllegalArgumentException,
        // and a null argument there throws NullPointerException. The arrays are stored as given,
        // so later changes to them show on the next draw.
        if (strArrayDate.length != strArrayDiastole.length) {
            throw new IllegalArgumentException("坐标轴点和坐标轴点的值的个数必须一样!");
        }

        this.strArrayDate = strArrayDate;
        strArrayDown = strArrayDiastole;
        strArrayTop = strArrayShrink;
        // The redraw re-derives minXinit and, while tag is true, the scroll start for the new
        // length.
        invalidate();
    }

    public void resetPoint() {
        // Lets the next onDraw snap the scroll position again; no redraw is requested here, so
        // nothing changes until the view is next invalidated.
        tag = true;
    }
}
