/*
 * A drawn check box: a square outline, with a tick inside while checked. A click toggles it unless
 * another click listener is set.
 */
package com.dc.angry.abstraction.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DCCheckBoxView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mChecked = false;

    public DCCheckBoxView(Context context) {
        this(context, null);
    }

    public DCCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        setOnClickListener(v -> setCheckStatus(!mChecked));
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * invalidate redraws the box even when the value is unchanged.
     */
    public void setCheckStatus(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        // Stroke is a twelfth of the shorter side but at least 2 px: a 48x48 view gets 4 px lines,
        // an 18x18 one 2 px instead of 1.5.
        mPaint.setStrokeWidth(Math.max(2f, Math.min(w, h) / 12f));
        // The outline sits 1 px inside the bounds; with lines wider than 2 px the outer half of
        // the stroke still reaches past the edge.
        canvas.drawRect(1, 1, w - 1, h - 1, mPaint);
        if (mChecked) {
            // The tick is two strokes placed by fractions of the size; on a 48 px square they run
            // from (9.6, 24) to (20.16, 34.56) to (38.4, 13.44).
            canvas.drawLine(w * 0.2f, h * 0.5f, w * 0.42f, h * 0.72f, mPaint);
            canvas.drawLine(w * 0.42f, h * 0.72f, w * 0.8f, h * 0.28f, mPaint);
        }
    }
}
