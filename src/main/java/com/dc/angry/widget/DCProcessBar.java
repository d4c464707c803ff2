/*
 * Draws a horizontal progress bar as a custom view: a full-width track in the remain color, with a
 * progress bar over it whose length is mProgress / mMax of the padded width, plus an optional
 * whole-number percentage below. The XML constructors run init and then initArr, which reads the
 * custom DCProcessBar attributes and the platform padding and text size, scaling pixel values
 * through UIUtils. onDraw rebuilds both rectangles from the current view size on every pass via
 * calculateProgressRect, so a resize needs no extra handling. setCurrentProcess triggers a redraw
 * but setMaxProcess does not, so set the maximum before the progress.
 */
package com.dc.angry.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dc.angry.tools.R;
import com.dc.angry.utils.common.UIUtils;

import java.text.DecimalFormat;

public class DCProcessBar extends View {
    /**
     * Positions of entries in styleAttrs; TypedArray.getIndex yields these values for attributes
     * present in XML, and initArr switches on them.
     */
    private final static int INDEX_TEXT_SIZE = 0;
    private final static int INDEX_PADDING = 1;
    private final static int INDEX_PADDING_LEFT = 2;
    private final static int INDEX_PADDING_TOP = 3;
    private final static int INDEX_PADDING_RIGHT = 4;
    private final static int INDEX_PADDING_BOTTOM = 5;
    private final static int INDEX_WIDTH = 6;
    private final static int INDEX_HEIGHT = 7;

    private static final int[] styleAttrs = {
            /*
             TypedArray的定义的顺序，要和R.styleable.You中id的定义顺序一致。
             如果不一致，取出来的无意义。
             */
            android.R.attr.textSize,
            android.R.attr.padding,
            android.R.attr.paddingLeft,
            android.R.attr.paddingTop,
            android.R.attr.paddingRight,
            android.R.attr.paddingBottom,
            android.R.attr.layout_width,
            android.R.attr.layout_height
    };

    //已进行的百分比颜色
    public final static int DEFAULT_PROGRESS_COLOR = Color.parseColor("#FFA5E05B");
    private int mProgressColor = DEFAULT_PROGRESS_COLOR;

    //剩余的百分比颜色
    public final static int DEFAULT_REMAIN_COLOR = Color.parseColor("#FFFFFFFF");
    private int mRemainColor = DEFAULT_REMAIN_COLOR;

    //文字大小
    private int mTextSize = UIUtils.getUIUtils().getWidth(20);

    /**
     * Reused on every frame; calculateProgressRect overwrites all four edges before each draw, so
     * the zero values set in the constructors are never drawn.
     */
    private final RectF mRemainRectF, mProgressRectF;

    //所有画笔 的总控制者
    private final Paint mPaint;

    //最大值
    private final float DEFAULT_MAX = 100f;
    private float mMax = DEFAULT_MAX;

    //已完成的
    private final float DEFAULT_PROGRESS = 0f;
    private float mProgress = DEFAULT_PROGRESS;

    //文字颜色
    public final static int DEFAULT_TEXT_COLOR = Color.parseColor("#FFFFFFFF");
    private int mTextColor = DEFAULT_TEXT_COLOR;

    //是否显示进度百分比
    private boolean mTextVisibility = false;

    //进度条的高度
    private int mProgressBraHeight = 0;

    //数字格式的格式
    private final DecimalFormat progressFormat;

    /**
     * The class's own padding copies, filled only by initArr; the rectangle math reads these, not
     * the View's getPadding values.
     */
    private int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0;

    /**
     * This constructor skips initArr, so the bar keeps the field defaults: bar height 0, text
     * hidden, max 100, progress 0.
     */
    public DCProcessBar(Context context) {
        super(context);

        mRemainRectF = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        mProgressRectF = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Pattern "#" prints no decimals and rounds half-even by default, so 12.5 becomes "12" and
        // 37.6 becomes "38".
        progressFormat = new DecimalFormat("#");
        init();
    }

    public DCProcessBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRemainRectF = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        mProgressRectF = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        progressFormat = new DecimalFormat("#");

        init();

        initArr(attrs);
    }

    public DCProcessBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mRemainRectF = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        mProgressRectF = new RectF(0.0f, 0.0f, 0.0f, 0.0f);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        progressFormat = new DecimalFormat("#");

        init();

        initArr(attrs);
    }

    /**
     * 计算 精确的 mProgressRectF 以及 mRemainRectF
     */
    private void calculateProgressRect() {
        // Example: width 300 with left and right padding 10 gives all = 280; progress 25 of max
        // 100 gives now = 70, so progress spans 10..80 and remain spans 10..290. Progress is not
        // clamped, and a max of 0 gives an infinite or NaN width through float division rather
        // than an exception.
        float all = getWidth() - paddingRight - paddingLeft;
        float now = mProgress / mMax * all;

        mProgressRectF.left = paddingLeft;
        // Both rects are centered vertically with height mProgressBraHeight: view height 60 and
        // bar height 12 give top 24 and bottom 36.
        mProgressRectF.top = (getHeight() - mProgressBraHeight) / 2f;
        mProgressRectF.right = now + paddingLeft;
        mProgressRectF.bottom = (getHeight() + mProgressBraHeight) / 2f;

        mRemainRectF.left = paddingLeft;
        mRemainRectF.top = (getHeight() - mProgressBraHeight) / 2f;
        mRemainRectF.right = all + paddingLeft;
        mRemainRectF.bottom = (getHeight() + mProgressBraHeight) / 2f;
    }

    /**
     * The stroke cap matters only for stroked drawing; the bars here are filled round rects.
     */
    private void init() {
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);

        try {
            // Replaces the field initializer's size with a scaled 22; if UIUtils throws, the
            // earlier value is kept.
            mTextSize = UIUtils.getUIUtils().getWidth(22);
        } catch (Exception ignored) {
        }
    }

    private void initArr(AttributeSet attrs) {
        //从自定义属性中获取值
        TypedArray styles = getContext().obtainStyledAttributes(attrs, R.styleable.DCProcessBar);
        mMax = styles.getFloat(R.styleable.DCProcessBar_dcMax, DEFAULT_MAX);
        mProgress = styles.getFloat(R.styleable.DCProcessBar_dcProgress, DEFAULT_PROGRESS);

        mProgressColor = styles.getColor(R.styleable.DCProcessBar_dcProgressColor, DEFAULT_PROGRESS_COLOR);
        mRemainColor = styles.getColor(R.styleable.DCProcessBar_dcRemainColor, DEFAULT_REMAIN_COLOR);
        mTextColor = styles.getColor(R.styleable.DCProcessBar_dcTextColor, DEFAULT_REMAIN_COLOR);

        // When inflated from XML, the text is shown by default, unlike the false field default
        // used by the context-only constructor.
        mTextVisibility = styles.getBoolean(R.styleable.DCProcessBar_dcTextVisibility, true);

        // Read as a plain integer rather than a dimension, falling back to a UIUtils-scaled 12.
        mProgressBraHeight = styles.getInt(R.styleable.DCProcessBar_dcBarHeight, UIUtils.getUIUtils().getWidth(12));
        styles.recycle();


        //从正常属性中获取值
        TypedArray arr = getContext().obtainStyledAttributes(attrs, styleAttrs);
        // getIndexCount counts only attributes actually set, and getIndex returns each one's
        // position in styleAttrs, which the INDEX constants mirror.
        int indexCount = arr.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int tempIndex = arr.getIndex(i);

            try {
                // Converted to whole pixels (truncated); each case then passes it through
                // UIUtils.getWidth again and keeps the raw pixel value if that throws.
                int tempValue = arr.getDimensionPixelOffset(tempIndex, 0);

                switch (tempIndex) {
                    case INDEX_PADDING:
                        // A zero or negative overall padding is ignored, leaving any per-side
                        // values already read.
                        if (tempValue > 0) {
                            try {
                                paddingLeft = UIUtils.getUIUtils().getWidth(tempValue);
                                paddingRight = paddingLeft;
                                paddingTop = paddingLeft;
                                paddingBottom = paddingLeft;
                            } catch (Exception ignored) {
                                paddingLeft = tempValue;
                                paddingRight = tempValue;
                                paddingTop = tempValue;
                                paddingBottom = tempValue;
                            }
                        }
                        break;
                    case INDEX_PADDING_BOTTOM:
                        try {
                            paddingBottom = UIUtils.getUIUtils().getWidth(tempValue);
                        } catch (Exception ignored) {
                            paddingBottom = tempValue;
                        }
                        break;
                    case INDEX_PADDING_TOP:
                        try {
                            paddingTop = UIUtils.getUIUtils().getWidth(tempValue);
                        } catch (Exception ignored) {
                            paddingTop = tempValue;
                        }
                        break;
                    case INDEX_PADDING_RIGHT:
                        try {
                            paddingRight = UIUtils.getUIUtils().getWidth(tempValue);
                        } catch (Exception ignored) {
                            paddingRight = tempValue;
                        }
                        break;
                    case INDEX_PADDING_LEFT:
                        try {
                            paddingLeft = UIUtils.getUIUtils().getWidth(tempValue);
                        } catch (Exception ignored) {
                            paddingLeft = tempValue;
                        }
                        break;
                    case INDEX_TEXT_SIZE:
                        try {
                            mTextSize = UIUtils.getUIUtils().getWidth(tempValue);
                        } catch (Exception ignored) {
                            mTextSize = tempValue;
                        }
                        break;
                }
            } catch (Exception ignored) {

            }
        }


        arr.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        calculateProgressRect();

        //绘制剩余的
        mPaint.setColor(mRemainColor);
        // Corner radius is half the view height, not half the bar height.
        canvas.drawRoundRect(mRemainRectF, getHeight() / 2f, getHeight() / 2f, mPaint);

        //绘制已进行的
        mPaint.setColor(mProgressColor);
        canvas.drawRoundRect(mProgressRectF, getHeight() / 2f, getHeight() / 2f, mPaint);

        //绘制进度百分比
        mPaint.setTextSize(mTextSize);
        // Example: progress 25 of max 200 gives 12.5, formatted as "12%".
        String textProgress = progressFormat.format(100f * mProgress / mMax) + "%";
        mPaint.setColor(mTextColor);

        float textWidth = mPaint.measureText(textProgress);
        // Text appears only when enabled, progress is positive, and the progress bar's right edge
        // lies past the text's width in pixels.
        if (mTextVisibility && mProgress > 0 && mProgressRectF.right > textWidth) {
            // Centered horizontally in the view; the baseline sits a UIUtils-scaled 36 below the
            // bar's bottom edge.
            canvas.drawText(textProgress, (getWidth() - textWidth) / 2f,
                    (getHeight() + mProgressBraHeight) / 2f + UIUtils.getUIUtils().getWidth(36), mPaint);
        }
    }

    /**
     * Stores the value unclamped and calls invalidate, so onDraw recomputes the rectangles and the
     * percentage.
     */
    public void setCurrentProcess(float mProgress) {
        this.mProgress = mProgress;

        invalidate();
    }

    /**
     * No invalidate here; the new maximum shows on the next redraw, for example the one
     * setCurrentProcess triggers.
     */
    public void setMaxProcess(float mMax) {
        this.mMax = mMax;
    }
}
