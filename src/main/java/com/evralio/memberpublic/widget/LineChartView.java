/*
 * Draws a horizontally scrollable chart of blood-pressure pairs or single glucose readings. It
 * shows a fixed y axis of labelled gridlines, coloured reference bands, value circles joined by
 * line segments, and time labels under the x axis. onLayout derives the grid geometry (origin,
 * column width, row step and scroll bounds) from the view size. onDraw then paints bands, top
 * series, bottom series, axes and y labels in that order, and each series pass masks the strip
 * left of the y axis. setValue supplies parallel string arrays, setChartViewType picks the scale
 * and colouring every draw method uses, and onTouchEvent scrolls by moving xinit between minXinit
 * and maxXinit.
 */
package com.evralio.memberpublic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.evralio.core.logger.MLog;
import com.evralio.memberpublic.R;

import java.math.BigDecimal;

public class LineChartView extends View {
	/**
	 * Scroll bounds for xinit: maxXinit keeps the first point centred in the first column,
	 * minXinit is the leftmost start, and onTouchEvent clamps every drag between them.
	 */
	private int maxXinit, minXinit;
	/**
	 * View size in pixels, captured in onLayout; both stay 0 until the first changed layout, so
	 * everything derived from them is 0 before that.
	 */
	private int width, heigth;
	/**
	 * Xinterval is one column width (a seventh of the plot width) and Yinterval one gridline step;
	 * every x and y position drawn is built from these.
	 */
	private int Xinterval, Yinterval;
	private int xylinecolor;
	private int xylinewidth;
	private int xytextcolor;
	private int xytextsize;
	private int bgColor;
	/**
	 * Measured width of a three-digit label, used to reserve the left margin for the y-axis text.
	 */
	private float textwidth;
	/**
	 * Plot origin: xori is the x of the y axis and the left edge of the data area, yori the y of
	 * the x axis with two text rows of room below it.
	 */
	private int xori, yori;
	/**
	 * x of the first point; point i is drawn at Xinterval * i + xinit, so changing this one value
	 * scrolls every series together.
	 */
	private int xinit;
	/**
	 * Gap between the x axis and the lowest gridline, half of one tenth of the height (half of one
	 * ninth after setChartViewType for blood pressure).
	 */
	private int emptyNum;
    float startX = 0;
    /**
     * The three arrays are parallel by index; while empty, the loops draw no points or labels.
     */
    private String[] strArrayDate = new String[] {  };
    private String[] strArrayTop = new String[] {  };
    private String[] strArrayDown = new String[] {  };
    public static final int CHART_VIEW_XUE_YA_TYPE = 1;
    public static final int CHART_VIEW_XUE_TANG_TYPE = 2;
    // 收缩压最大刻度
    private static final int XUE_YA_MAX_NUMBER = 270;
    // 收缩压刻度个数
    private static final int XUE_YA_SCALE_NUMBER = 9;

    // 血糖最大刻度
    private static final int XUE_TANG_MAX_NUMBER = 20;
    // 血糖刻度个数
    private static final int XUE_TANG_SCALE_NUMBER = 10;

    /**
     * Selects scale, bands and colouring in every draw method and in getYValue; any other value
     * draws no data and getYValue returns 0.
     */
    private int chartViewType = CHART_VIEW_XUE_YA_TYPE;

    /**
     * While true, onDraw recomputes xinit on every pass; the first touch clears it so dragged
     * positions are kept, and resetPoint sets it again.
     */
    private boolean tag = true;

    /**
     * Glucose colour thresholds used in drawXDown: below min orange, from min green, from center
     * blue, from max red, so they must ascend for all four colours to appear.
     */
    private double xueTangMax = (double) 11.1;
    private double xueTangCenter = (double)9.4;
    private double xueTangMin = (double) 4;

    // 设置外部标识时间类型
    private int timeType = 1;

    /**
     * Does not invalidate, so new thresholds show at the next redraw. With the defaults 4, 9.4 and
     * 11.1, a reading of 3 is orange, 6 green, 10 blue and 12 red.
     */
    public void setXueTangMax(double xueTangMax, double xueTangCenter, double xueTangMin
    ) {
        this.xueTangMax = xueTangMax;
        this.xueTangCenter = xueTangCenter;
        this.xueTangMin = xueTangMin;
    }

    /**
     * Converts scaled pixels to device pixels with the display metrics, truncating to int.
     */
    private int sp2px(Context context, float spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, context.getResources().getDisplayMetrics());
    }

	public LineChartView(Context context) {
		this(context, null);
        MLog.i("content", "执行了构造方法Kong");
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
        MLog.i("content", "执行了构造方法");
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineChart);
		xylinecolor = ta
				.getColor(R.styleable.LineChart_xylinecolor, Color.GRAY);
		// Read as a plain integer, so this width is in raw pixels, not a dimension.
		xylinewidth = ta.getInt(R.styleable.LineChart_xylinewidth, 3);
		xytextcolor = ta.getColor(R.styleable.LineChart_xytextcolor,
				Color.BLACK);
		// getLayoutDimension yields pixels, defaulting to 10sp converted by sp2px.
		xytextsize = ta.getLayoutDimension(R.styleable.LineChart_xytextsize,
				sp2px(context, 10));
        bgColor = ta.getColor(R.styleable.LineChart_bgcolor, Color.WHITE);
		ta.recycle();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
        MLog.i("content", "执行了onLayout");

		// Geometry is recomputed only when the bounds change, so anything reading heigth, such as
		// setChartViewType, sees the last changed layout.
		if (changed) {
			width = getWidth();
			heigth = getHeight();

            // Ten steps fill the height minus a half-step gap. For a height of 1000: emptyNum =
            // 1000 / 10 / 2 = 50 and Yinterval = 950 / 10 = 95.
            emptyNum = heigth / 10 / 2;
            Yinterval = (heigth - emptyNum) / 10;
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextSize(xytextsize);
            // The y labels reach three digits (up to 270), so a three-digit sample sizes the label
            // margin.
            textwidth = paint.measureText("220");

            // Label width plus 6 px padding plus two axis widths; with a label width of 30 and
            // line width 3, xori = 42.
            xori = (int) (textwidth + 6f + xylinewidth * 2);
            // Seven columns across the plot; with width 720 and xori 42, Xinterval = 678 / 7 = 96
            // by integer division.
            Xinterval = (width - xori) / 7;
            // Leaves two text rows under the x axis for the date and time labels drawn in
            // drawXTop.
            yori = heigth - xytextsize * 2 + 5 - xylinewidth * 2 - 3;
            // Centres the first point in the first column: 96 / 2 + 42 = 90 in the example above.
            xinit = Xinterval / 2 + xori;
            // Start x when scrolled fully left; with ten points, 720 - 42 - 10 * 96 = -282, which
            // puts the last point at -282 + 9 * 96 = 582.
            minXinit = width - xori - strArrayDate.length * Xinterval;
			maxXinit = xinit;
			setBackgroundColor(bgColor);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		MLog.i("content", "执行draw");
        // Unless the user has dragged, more than seven points start scrolled fully left so the
        // latest ones are visible, and fewer start centred in the first column.
        if (tag) {
            if (strArrayDate.length > 7) {
                minXinit = width - xori - strArrayDate.length * Xinterval;
                xinit = minXinit;
            } else if (strArrayDate.length <= 7) {
                xinit = Xinterval / 2 + xori;
                minXinit = width - xori - strArrayDate.length * Xinterval;
            }
        }
		// Order matters: bands lie under everything, each series ends by painting over the margin
		// left of xori, and axes and y labels come last so that mask does not hide them.
		drawBackgroundColor(canvas);
		drawXTop(canvas, strArrayTop);
		drawXDown(canvas, strArrayDown);
		drawXY(canvas);
		drawY(canvas);
	}

	private void drawBackgroundColor(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
        int Ystart = 0;
        // Bands span at least eight columns, or one per point when there are more; they start at
        // xori and do not scroll with xinit.
        int Xend = Xinterval * 8;
        if (strArrayDate.length > 8) {
            Xend = Xinterval * strArrayDate.length;
        }
        // Each band is a line whose stroke width is its height. The green one covers steps 1 to 3
        // (labels 4 to 8), the next steps 3 to 4 (8 to 10), and the last about steps 4 to 9 (10 to
        // 20).
        if (chartViewType == CHART_VIEW_XUE_TANG_TYPE) {//血糖
            paint.setStrokeWidth(Yinterval * 2);//划线宽度
            paint.setColor(Color.parseColor("#b8ffc5"));//paint颜色
            canvas.drawLine(xori, yori - emptyNum - Yinterval * 2, Xend, yori - emptyNum - Yinterval * 2, paint);
            paint.setStrokeWidth(Yinterval);//划线宽度
            paint.setColor(Color.parseColor("#feeccc"));//paint颜色
            canvas.drawLine(xori, yori - emptyNum - Yinterval * 3 - Yinterval / 2, Xend, yori - emptyNum - Yinterval * 3 - Yinterval / 2, paint);
            paint.setStrokeWidth(Yinterval * 5);//划线宽度
            paint.setColor(Color.parseColor("#fecccc"));//paint颜色
            canvas.drawLine(xori, yori - emptyNum - Yinterval * 7 + Yinterval / 2, Xend, yori - emptyNum - Yinterval * 7 + Yinterval / 2, paint);
        } else if (chartViewType == CHART_VIEW_XUE_YA_TYPE) {//血压
            // The upper band starts at gridline 2 (label 90) and rises 5/3 of a step, to about
            // 140. With Yinterval 105 and emptyNum 55, the stroke is 70 + 105 = 175 and Ystart =
            // yori - (87 + 210 + 55) = yori - 352, so the band spans yori - 265 to yori - 439.
            Ystart = yori - ((Yinterval / 3 * 2 + Yinterval) / 2 + Yinterval * 2 + emptyNum);
            paint.setStrokeWidth(Yinterval * 2);//划线宽度
            paint.setColor(Color.parseColor("#b8ffc5"));//paint颜色
            // Lower band, twice a step tall, centred on gridline 1, so it covers labels 30 to 90.
            canvas.drawLine(xori, yori - emptyNum - Yinterval, Xend, yori - emptyNum - Yinterval, paint);
            paint.setStrokeWidth(Yinterval / 3 * 2 + Yinterval);//画线宽度
            paint.setColor(Color.parseColor("#b7e3fe"));//paint颜色
            canvas.drawLine(xori, Ystart, Xend, Ystart, paint);
        }
	}

	private void drawXY(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(xylinecolor);
		paint.setStrokeWidth(xylinewidth);
		canvas.drawLine(xori, 0, xori, yori, paint);
		canvas.drawLine(xori, yori, width, yori, paint);
	}

	private void drawY(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(xylinecolor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
        // Label value: blood pressure counts 30 to 270 in steps of 30 over nine gridlines, and
        // glucose restarts at 2 and counts to 20 over ten.
        int k = 30;
        if (chartViewType == CHART_VIEW_XUE_YA_TYPE) {
            for (int i = 0; i < XUE_YA_SCALE_NUMBER; i++) {
                // Gridline i sits i steps above the lowest one at yori - emptyNum; lines run from
                // the y axis to the right edge and do not scroll.
                canvas.drawLine(xori, yori - emptyNum - Yinterval * i, width, yori - emptyNum - Yinterval * i, paint);
            }

            // 绘制文字
            paint.setTextSize(xytextsize);
            paint.setColor(xytextcolor);
            for (int i = 0; i < XUE_YA_SCALE_NUMBER; i++) {
                // Labels go in the left margin with their baseline on the gridline.
                canvas.drawText("" + k, xori - textwidth - 6f - xylinewidth, yori - emptyNum - Yinterval * i, paint);
                k = k + 30;
            }
        } else if (chartViewType == CHART_VIEW_XUE_TANG_TYPE) {
            for (int i = 0; i < XUE_TANG_SCALE_NUMBER; i++) {
                canvas.drawLine(xori, yori - emptyNum - Yinterval * i, width, yori - emptyNum - Yinterval * i, paint);
            }
            // 绘制文字
            paint.setTextSize(xytextsize);
            paint.setColor(xytextcolor);
            k = 2;
            for (int i = 0; i < XUE_TANG_SCALE_NUMBER; i++) {
                canvas.drawText("" + k, xori - textwidth - 6f - xylinewidth, yori - emptyNum - Yinterval * i, paint);
                k = k + 2;
            }
        }
	}

	@SuppressLint("ResourceAsColor")
	private void drawXDown(Canvas canvas, String[] strArrayDown) {
		Paint x_coordPaint = new Paint();
		x_coordPaint.setTextSize(xytextsize);
		x_coordPaint.setStyle(Paint.Style.FILL);
		x_coordPaint.setAntiAlias(true);
		int x;
		// The diastolic series loops over the date count; setValue enforces that strArrayDown has
		// the same length.
		if (chartViewType == CHART_VIEW_XUE_YA_TYPE) {
			for (int i = 0; i < strArrayDate.length; i++) {
				x = Xinterval * i + xinit;
				Path path = new Path();
                String strArrayTops = strArrayDown[i];
                // Values above 270 are placed at the top of the scale, but the circle colour and
                // text still use the unclamped value.
                if (Float.valueOf(strArrayTops) > XUE_YA_MAX_NUMBER) {
                    strArrayTops = "" + XUE_YA_MAX_NUMBER;
                }
                float yValue = getYValue(strArrayTops);
				if (i == 0) { // 线段头为0时
					// Only a point with a successor gets a segment; the circles drawn afterwards
					// cover the line ends.
					if (i + 1 <= strArrayDown.length - 1) {
						x_coordPaint.setStrokeWidth(Yinterval / 15);// 粗细
						x_coordPaint.setColor(getResources().getColor(R.color.green));// 颜色
						x_coordPaint.setStyle(Paint.Style.STROKE);// 设置空心
						path.moveTo(x, yValue);
                        String strArrayTops2 = strArrayDown[i + 1];
                        if (Float.valueOf(strArrayTops2) > XUE_YA_MAX_NUMBER) {
                            strArrayTops2 = "" + XUE_YA_MAX_NUMBER;
                        }
                        float y1 = getYValue(strArrayTops2);
						path.lineTo((i + 1) * Xinterval + xinit, y1);// 下个点的x坐标
						canvas.drawPath(path, x_coordPaint);
					}
                    x_coordPaint.setStyle(Paint.Style.FILL_AND_STROKE);// 设置实心
                    // Diastolic colouring: below 60 orange, 60 up to 90 green, 90 and above red.
                    if (Double.parseDouble(strArrayDown[i]) < 60) {   //设置背景圆的颜色
                        x_coordPaint.setColor(getResources().getColor(R.color.orange));// 颜色
                    } else if (Double.parseDouble(strArrayDown[i]) >= 60 && Double.parseDouble(strArrayDown[i]) < 90) {
                        x_coordPaint.setColor(getResources().getColor(R.color.green));// 颜色
                    } else if (Double.parseDouble(strArrayDown[i]) >= 90) {
                        x_coordPaint.setColor(getResources().getColor(R.color.red));// 颜色
                    }
					// Radius is the text size plus a third of it, e.g. 40 for a text size of 30.
					canvas.drawCircle(x, yValue, xytextsize + xytextsize / 3, x_coordPaint);// 实心圆
                    x_coordPaint.setStyle(Paint.Style.FILL);// 设置实心
                    x_coordPaint.setColor(Color.WHITE);    //设置文字的颜色
                    // Rounded half up to a whole number, so 79.5 shows as 80; a non-numeric value
                    // throws a NumberFormatException here or earlier in Float.valueOf.
                    BigDecimal bb2 = new BigDecimal(strArrayDown[i]);
                    bb2 = bb2.setScale(0, BigDecimal.ROUND_HALF_UP);//四舍五入
                    String strArrayTops4 = bb2.toString();
                    // Shifted left by a third, half or a full text size for one, two or three
                    // digits to roughly centre it; longer strings are not drawn. The baseline sits
                    // half a text size below the point.
                    if (strArrayTops4.length() == 1) {
                        canvas.drawText(strArrayTops4, x - xytextsize / 3, xytextsize / 2 + yValue, x_coordPaint);
                    } else if (strArrayTops4.length() == 2) {
                        canvas.drawText(strArrayTops4, x - xytextsize / 2, xytextsize / 2 + yValue, x_coordPaint);
                    } else if (strArrayTops4.length() == 3) {
                        canvas.drawText(strArrayTops4, x - xytextsize, xytextsize / 2 + yValue, x_coordPaint);
                    }
				} else {
					if (i + 1 <= strArrayDown.length - 1) {
						x_coordPaint.setStrokeWidth(Yinterval / 15);// 粗细
						x_coordPaint.setColor(getResources().getColor(R.color.green));// 颜色
						x_coordPaint.setStyle(Paint.Style.STROKE);// 设置空心
						path.moveTo(x, yValue);
                        String strArrayTops2 = strArrayDown[i + 1];
                        if (Float.valueOf(strArrayTops2) > XUE_YA_MAX_NUMBER) {
                            strArrayTops2 = "" + XUE_YA_MAX_NUMBER;
                        }
                        float y1 = getYValue(strArrayTops2);
						path.lineTo((i + 1) * Xinterval + xinit, y1);// 下个点的x坐标
						canvas.drawPath(path, x_coordPaint);
					}
                    x_coordPaint.setStyle(Paint.Style.FILL_AND_STROKE);// 设置实心
                    if (Float.parseFloat(strArrayDown[i])
                            < 60) {   //设置背景圆的颜色
                        x_coordPaint.setColor(getResources().getColor(R.color.orange));// 颜色
                    } else if (Float.parseFloat(strArrayDown[i]) >= 60 && Float.parseFloat(strArrayDown[i]) < 90) {
                        x_coordPaint.setColor(getResources().getColor(R.color.green));// 颜色
                    } else if (Float.parseFloat(strArrayDown[i]) >= 90) {
                        x_coordPaint.setColor(getResources().getColor(R.color.red));// 颜色
                    }
					canvas.drawCircle(x, yValue, xytextsize + xytextsize / 3, x_coordPaint);// 实心圆
                    x_coordPaint.setStyle(Paint.Style.FILL);// 设置实心
                    x_coordPaint.setColor(Color.WHITE);    //设置文字的颜色
                    BigDecimal bb3 = new BigDecimal(strArrayDown[i]);
                    bb3 = bb3.setScale(0, BigDecimal.ROUND_HALF_UP);//四舍五入
                    String strArrayTops5 = bb3.toString();
                    if (strArrayTops5.length() == 1) {
                        canvas.drawText(strArrayTops5, x - xytextsize / 3, xytextsize / 2 + yValue, x_coordPaint);
                    } else if (strArrayTops5.length() == 2) {
                        canvas.drawText(strArrayTops5, x - xytextsize / 2, xytextsize / 2 + yValue, x_coordPaint);
                    } else if (strArrayTops5.length() == 3) {
                        canvas.drawText(strArrayTops5, x - xytextsize, xytextsize / 2 + yValue, x_coordPaint);
                    }
				}
			}
		} else if (chartViewType == CHART_VIEW_XUE_TANG_TYPE) {
            // The glucose series has the same structure on the 2-per-step scale, with positions
            // clamped at 20.
            for (int i = 0; i < strArrayDate.length; i++) {
                x = Xinterval * i + xinit;
                Path path = new Path();
                String strArrayTops = strArrayDown[i];
                if (Float.valueOf(strArrayTops) > XUE_TANG_MAX_NUMBER) {
                    strArrayTops = "" + XUE_TANG_MAX_NUMBER;
                }
                float yValue = getYValue(strArrayTops);
                if (i == 0) { // 线段头为0时
                    if (i + 1 <= strArrayDown.length - 1) {
                        x_coordPaint.setStrokeWidth(Yinterval / 15);// 粗细
                        x_coordPaint.setColor(getResources().getColor(R.color.green));// 颜色
                        x_coordPaint.setStyle(Paint.Style.STROKE);// 设置空心
                        path.moveTo(x, yValue);
                        String strArrayTops2 = strArrayDown[i + 1];
                        if (Float.valueOf(strArrayTops2) > XUE_TANG_MAX_NUMBER) {
                            strArrayTops2 = "" + XUE_TANG_MAX_NUMBER;
                        }
                        float y1 = getYValue(strArrayTops2);
                        path.lineTo((i + 1) * Xinterval + xinit, y1);// 下个点的x坐标
                        canvas.drawPath(path, x_coordPaint);
                    }
                    x_coordPaint.setStyle(Paint.Style.FILL_AND_STROKE);// 设置实心
                    if (Double.parseDouble(strArrayDown[i]) < xueTangMin) {   //设置背景圆的颜色
                        x_coordPaint.setColor(getResources().getColor(R.color.orange));// 颜色
                    } else if (Double.parseDouble(strArrayDown[i]) >= xueTangMin && Float.parseFloat(strArrayDown[i]) < xueTangCenter) {
                        x_coordPaint.setColor(getResources().getColor(R.color.green));// 颜色
                    } else if (Double.parseDouble(strArrayDown[i]) >= xueTangCenter && Float.parseFloat(strArrayDown[i]) < xueTangMax) {
                        x_coordPaint.setColor(getResources().getColor(R.color.blue));// 颜色
                    } else if (Double.parseDouble(strArrayDown[i]) >= xueTangMax) {
                        x_coordPaint.setColor(getResources().getColor(R.color.red));// 颜色
                    }
                    canvas.drawCircle(x, yValue, xytextsize + xytextsize / 3, x_coordPaint);// 实心圆
                    x_coordPaint.setStyle(Paint.Style.FILL);// 设置实心
                    x_coordPaint.setColor(Color.WHITE);    //设置文字的颜色
                    // The first glucose label is drawn unrounded, shifted by half a text size for
                    // whole numbers and a full size when it contains a decimal point.
                    if (strArrayDown[i].indexOf(".") == -1) {
                        canvas.drawText(strArrayDown[i], x - xytextsize / 2, xytextsize / 2 + yValue, x_coordPaint);
                    } else {
                        canvas.drawText(strArrayDown[i], x - xytextsize, xytextsize / 2 + yValue, x_coordPaint);
                    }
                } else {
                    if (i + 1 <= strArrayDown.length - 1) {
                        x_coordPaint.setStrokeWidth(Yinterval / 15);// 粗细
                        x_coordPaint.setColor(getResources().getColor(R.color.green));// 颜色
                        x_coordPaint.setStyle(Paint.Style.STROKE);// 设置空心
                        path.moveTo(x, yValue);
                        String strArrayTops2 = strArrayDown[i + 1];
                        if (Float.valueOf(strArrayTops2) > XUE_TANG_MAX_NUMBER) {
                            strArrayTops2 = "" + XUE_TANG_MAX_NUMBER;
                        }
                        float y1 = getYValue(strArrayTops2);
                        path.lineTo((i + 1) * Xinterval + xinit, y1);// 下个点的x坐标
                        canvas.drawPath(path, x_coordPaint);
                    }
                    x_coordPaint.setStyle(Paint.Style.FILL_AND_STROKE);// 设置实心
                    if (Double.parseDouble(strArrayDown[i]) < xueTangMin) {   //设置背景圆的颜色
                        x_coordPaint.setColor(getResources().getColor(R.color.orange));// 颜色
                    } else if (Double.parseDouble(strArrayDown[i]) >= xueTangMin && Float.parseFloat(strArrayDown[i]) < xueTangCenter) {
                        x_coordPaint.setColor(getResources().getColor(R.color.green));// 颜色
                    } else if (Double.parseDouble(strArrayDown[i]) >= xueTangCenter && Float.parseFloat(strArrayDown[i]) < xueTangMax) {
                        x_coordPaint.setColor(getResources().getColor(R.color.blue));// 颜色
                    } else if (Double.parseDouble(strArrayDown[i]) >= xueTangMax) {
                        x_coordPaint.setColor(getResources().getColor(R.color.red));// 颜色
                    }
                    canvas.drawCircle(x, yValue, xytextsize + xytextsize / 3, x_coordPaint);// 实心圆
                    x_coordPaint.setStyle(Paint.Style.FILL);// 设置实心
                    x_coordPaint.setColor(Color.WHITE);    //设置文字的颜色
                    // Later glucose labels are shifted by string length: a third of the text size
                    // for one character, half for two or three, a full size for four; longer
                    // strings are not drawn.
                    switch (strArrayDown[i].length()) {
                        case 1:
                            canvas.drawText(strArrayDown[i], x - xytextsize / 3, xytextsize / 2 + yValue, x_coordPaint);
                            break;
                        case 2:
                            canvas.drawText(strArrayDown[i], x - xytextsize / 2, xytextsize / 2 + yValue, x_coordPaint);
                            break;
                        case 3:
                            canvas.drawText(strArrayDown[i], x - xytextsize / 2, xytextsize / 2 + yValue, x_coordPaint);
                            break;
                        case 4:
                            canvas.drawText(strArrayDown[i], x - xytextsize, xytextsize / 2 + yValue, x_coordPaint);
                            break;
                    }
                }
            }

		}
		// Paints the margin left of the y axis in the background colour, hiding circles and
		// segments scrolled past xori.
		x_coordPaint.setStyle(Paint.Style.FILL);
		x_coordPaint.setColor(bgColor);
		x_coordPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		RectF rectF = new RectF(0, 0, xori, heigth);
		canvas.drawRect(rectF, x_coordPaint);

	}

	@SuppressLint("ResourceAsColor")
	private void drawXTop(Canvas canvas, String[] strArrayTop) {
		Paint x_coordPaint = new Paint();
		x_coordPaint.setTextSize(xytextsize);
		x_coordPaint.setStyle(Paint.Style.FILL);
		x_coordPaint.setAntiAlias(true);

		Path linepath = new Path();
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);

		Paint linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.DKGRAY);
		linePaint.setPathEffect(effects);
		// Seven dashed guides at column boundaries measured from xori, not xinit, so they stay put
		// while the data scrolls.
		for (int j = 0; j <= 6; j++) {
			linepath.moveTo(Xinterval * j + xori, 0);
			linepath.lineTo(Xinterval * j + xori, yori);
		}
		canvas.drawPath(linepath, linePaint);

        int x;
        // The systolic series is indexed by the date count, so strArrayTop needs at least that
        // many entries; setValue does not check this.
        if (chartViewType == CHART_VIEW_XUE_YA_TYPE) {
            for (int i = 0; i < strArrayDate.length; i++) {
                x = Xinterval * i + xinit;
                Path path = new Path();
                String strArrayTops = strArrayTop[i];
                if (Float.valueOf(strArrayTops) > XUE_YA_MAX_NUMBER) {
                    strArrayTops = "" + XUE_YA_MAX_NUMBER;
                }
                float yValue = getYValue(strArrayTops);
                if (i == 0) { // 线段头为0时
                    // 如果连续的两个点则绘制连接的线
                    if (i + 1 <= strArrayTop.length - 1) {
                        x_coordPaint.setStrokeWidth(Yinterval / 15);// 粗细
                        x_coordPaint.setColor(getResources().getColor(R.color.green));// 颜色
                        x_coordPaint.setStyle(Paint.Style.STROKE);// 设置空心
                        path.moveTo(x, yValue);
                        String strArrayTops2 = strArrayTop[i + 1];
                        if (Float.valueOf(strArrayTops2) > XUE_YA_MAX_NUMBER) {
                            strArrayTops2 = "" + XUE_YA_MAX_NUMBER;
                        }
                        float y1 = getYValue(strArrayTops2);
                        path.lineTo((i + 1) * Xinterval + xinit, y1);// 下个点的x坐标
                        canvas.drawPath(path, x_coordPaint);
                    }

                    // 绘制圆点
                    x_coordPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    // 设置背景圆点的颜色
                    if (Float.parseFloat(strArrayTop[i])  < 90) {
                        x_coordPaint.setColor(getResources().getColor(R.color.orange));// 颜色
                    } else if (Float.parseFloat(strArrayTop[i]) >= 90 && Float.parseFloat(strArrayTop[i]) < 140) {
                        x_coordPaint.setColor(getResources().getColor(R.color.Cambridge_blue));// 颜色
                    } else if (Float.parseFloat(strArrayTop[i]) >= 140) {
                        x_coordPaint.setColor(getResources().getColor(R.color.red));// 颜色
                    }
                    canvas.drawCircle(x, yValue, xytextsize + xytextsize / 3, x_coordPaint);// 实心圆
                    x_coordPaint.setStyle(Paint.Style.FILL);// 设置实心
                    x_coordPaint.setColor(Color.WHITE);    //设置文字的颜色
                    BigDecimal bb1 = new BigDecimal(strArrayTop[i]);
                    bb1 = bb1.setScale(0, BigDecimal.ROUND_HALF_UP);//四舍五入
                    String strArrayTops3 = bb1.toString();
                    switch (strArrayTops3.length()) {
                        case 1:
                            canvas.drawText(strArrayTops3, x - xytextsize / 3, xytextsize / 2 + yValue, x_coordPaint);
                            break;
                        case 2:
                            canvas.drawText(strArrayTops3, x - xytextsize / 2, xytextsize / 2 + yValue, x_coordPaint);
                            break;
                        case 3:
                            canvas.drawText(strArrayTops3, x - xytextsize, xytextsize / 2 + yValue, x_coordPaint);
                            break;
                    }
                } else {
                    if (i + 1 <= strArrayTop.length - 1) {
                        x_coordPaint.setStrokeWidth(Yinterval / 15);// 粗细
                        x_coordPaint.setColor(getResources().getColor(R.color.green));// 颜色
                        x_coordPaint.setStyle(Paint.Style.STROKE);// 设置空心
                        path.moveTo(x, yValue);
                        String strArrayTops2 = strArrayTop[i + 1];
                        if (Float.valueOf(strArrayTops2) > XUE_YA_MAX_NUMBER) {
                            strArrayTops2 = "" + XUE_YA_MAX_NUMBER;
                        }
                        float y1 = getYValue(strArrayTops2);
                        path.lineTo((i + 1) * Xinterval + xinit, y1);// 下个点的x坐标
                        canvas.drawPath(path, x_coordPaint);
                    }
                    x_coordPaint.setStyle(Paint.Style.FILL_AND_STROKE);// 设置实心

                    // Systolic colouring: below 90 orange, 90 up to 140 Cambridge_blue, 140 and
                    // above red.
                    if (Float.parseFloat(strArrayTop[i]) < 90) {
                        x_coordPaint.setColor(getResources().getColor(R.color.orange));// 颜色
                    } else if (Float.parseFloat(strArrayTop[i]) >= 90 && Float.parseFloat(strArrayTop[i]) < 140) {
                        x_coordPaint.setColor(getResources().getColor(R.color.Cambridge_blue));// 颜色
                    } else if (Float.parseFloat(strArrayTop[i]) >= 140) {
                        x_coordPaint.setColor(getResources().getColor(R.color.red));// 颜色
                    }
                    canvas.drawCircle(x, yValue, xytextsize + xytextsize / 3, x_coordPaint);// 实心圆
                    x_coordPaint.setStyle(Paint.Style.FILL);// 设置实心
                    x_coordPaint.setColor(Color.WHITE);    //设置文字的颜色
                    BigDecimal bb3 = new BigDecimal(strArrayTop[i]);
                    bb3 = bb3.setScale(0, BigDecimal.ROUND_HALF_UP);//四舍五入
                    String strArrayTops5 = bb3.toString();
                    if (strArrayTops5.length() == 1) {
                        canvas.drawText(strArrayTops5, x - xytextsize / 3, xytextsize / 2 + yValue, x_coordPaint);
                    } else if (strArrayTops5.length() == 2) {
                        canvas.drawText(strArrayTops5, x - xytextsize / 2, xytextsize / 2 + yValue, x_coordPaint);
                    } else if (strArrayTops5.length() == 3) {
                        canvas.drawText(strArrayTops5, x - xytextsize, xytextsize / 2 + yValue, x_coordPaint);
                    }
                }

                // Empty or null time strings show "--" on both rows, as does a timeType other than
                // 1 or 2.
                String strTime = strArrayDate[i];
                String mDate = "--";
                String mTime = "--";
                if (!TextUtils.isEmpty(strTime)) {
                    // Type 1 splits "date time" at a space and keeps the date after its first
                    // hyphen, so "a-b-c t" gives rows "b-c" and "t"; a string without a space
                    // throws. Type 2 splits at the first hyphen, so "p-q" gives "p" and "q"; a
                    // string without a hyphen throws.
                    switch (timeType) {
                        case 1:
                            String strTimes[] = strTime.split(" ");
                            mDate = strTimes[0].substring(strTimes[0].indexOf("-") + 1);
                            mTime = strTimes[1];
                            break;
                        case 2:
                            mDate = strTime.substring(0, strTime.indexOf("-"));
                            mTime = strTime.substring(strTime.indexOf("-") + 1);
                            break;
                        default:
                            break;
                    }
                }

                x_coordPaint.setColor(xytextcolor);
                // Both rows are centred under the point by measured width; the date baseline is
                // one text size below the axis and the time baseline two.
                canvas.drawText(mDate, x - x_coordPaint.measureText(mDate) / 2,
                        yori + xytextsize + xylinewidth, x_coordPaint);
                canvas.drawText(mTime, x - x_coordPaint.measureText(mTime) / 2,
                        yori + xytextsize * 2 + xylinewidth, x_coordPaint);

            }
        }else if (chartViewType == CHART_VIEW_XUE_TANG_TYPE){
                // In glucose mode no top series is plotted. One label row is drawn: the text after
                // the first hyphen, or the whole string when there is none, since indexOf returns
                // -1.
                x_coordPaint.setColor(xytextcolor);
                for (int i = 0; i < strArrayDate.length; i++) {
                    x = Xinterval * i + xinit;
                    String strArrayTime = strArrayDate[i];
                    MLog.e("yygxuetangTime",strArrayTime);
                    if (!TextUtils.isEmpty(strArrayTime)) {
                        String strTimes[] = strArrayTime.split("-");
                        String mDate = strTimes[0];
                        String mTime = strTimes.length > 1 ? strTimes[1] : "";
                    }
                    canvas.drawText(strArrayTime.substring((strArrayTime.indexOf("-") + 1)), x
                                    - x_coordPaint.measureText(strArrayTime.substring((strArrayTime.indexOf("-") + 1))) / 2,
                            yori + xytextsize + xylinewidth, x_coordPaint);
                }
        }
		// Masks the margin so circles and date labels scrolled left of the axis are hidden.
		x_coordPaint.setStyle(Paint.Style.FILL);
		x_coordPaint.setColor(bgColor);
		x_coordPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		RectF rectF = new RectF(0, 0, xori, heigth);
		canvas.drawRect(rectF, x_coordPaint);

	}

    public void setTimeType(int type) {
        this.timeType = type;
    }

    /**
     * The reading divided by the scale step (30 for blood pressure, 2 for glucose) gives a number
     * of steps above yori, then half a step is added back.
     */
    private float getYValue(String strArrayTop2) {
        float y1 = 0;
        if (chartViewType == CHART_VIEW_XUE_YA_TYPE) {
            // With yori 900 and Yinterval 105, a reading of 120 gives h1 = 4 and y = 900 - 420 +
            // 52 = 532. Its gridline is at 900 - 55 - 315 = 530, so points land near their lines,
            // not exactly on them.
            float h1 = Float.parseFloat(strArrayTop2) / 30;
            y1 = yori - Yinterval * h1 + Yinterval / 2;
        } else if (chartViewType == CHART_VIEW_XUE_TANG_TYPE) {
            float h1 = Float.parseFloat(strArrayTop2) / 2;
            y1 = yori - Yinterval * h1 + Yinterval / 2;
        }
        return y1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch, even on a chart too short to scroll, stops onDraw from resetting the
        // position.
        tag = false;
        boolean isMove = false;
        // Scrolls only when the points are wider than the plot: with Xinterval 96 and plot width
        // 678, seven points (672) stay fixed and eight (768) scroll.
        if (Xinterval * strArrayDate.length > width - xori) {
            isMove = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX();
                    // Delta since the last event; startX follows along so each move applies only
                    // its own distance.
                    float travel = moveX - startX;
                    startX = event.getX();
                    if (xinit + travel > maxXinit) {
                        xinit = maxXinit;
                    } else if (xinit + travel < minXinit) {
                        xinit = minXinit;
                        minXinit = width - xori - strArrayDate.length * Xinterval;
                    } else {
                        xinit = (int) (xinit + travel);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Seeds startX so the first move does not jump by the distance from the
                    // previous gesture.
                    startX = event.getX();
                    break;

                default:
                    break;
            }
        }
        // Returning false when nothing can scroll, ACTION_DOWN included, leaves the gesture to the
        // parent, and this view gets no further events from it.
        return isMove;
    }

    /**
     * For blood pressure this also rescales to nine steps from the current heigth. A later changed
     * onLayout restores the ten-step values, and before the first layout heigth is 0, so both
     * values become 0.
     */
    public void setChartViewType(int chartViewType) {
        this.chartViewType = chartViewType;
        if (chartViewType == CHART_VIEW_XUE_YA_TYPE) {
            emptyNum = heigth / 9 / 2;
            Yinterval = (heigth - emptyNum) / 9;
        }
        invalidate();
    }

    /**
     * Stores the arrays as given and redraws; every value must parse as a number. In glucose mode
     * strArrayDiastole carries the readings and strArrayShrink is not plotted.
     */
    public void setValue(String[] strArrayDate, String[] strArrayShrink,
                         String[] strArrayDiastole) {
        // Only the date and diastolic lengths are compared; a null array throws
        // NullPointerException here.
        if (strArrayDate.length != strArrayDiastole.length) {
            throw new IllegalArgumentException("坐标轴点和坐标轴点的值的个数必须一样!");

        }
        this.strArrayDate = strArrayDate; // 日期
        this.strArrayDown = strArrayDiastole; // 舒张压
        this.strArrayTop = strArrayShrink; // 收缩压
        // The scroll position is reset at this redraw only if tag is true, so call resetPoint
        // first to show new data from its default position.
        invalidate();
    }

    /**
     * Does not invalidate; it takes effect at the next redraw, such as the one setValue triggers.
     */
    public void resetPoint() {
        tag = true;
    }
}
