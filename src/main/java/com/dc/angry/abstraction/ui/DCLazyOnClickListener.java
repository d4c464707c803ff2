/*
 * A click listener that ignores clicks coming less than 500 ms after the last one it passed on,
 * so a double tap runs onLazyClick once.
 */
package com.dc.angry.abstraction.ui;

import android.os.SystemClock;
import android.view.View;

public abstract class DCLazyOnClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long mLastClickTime = 0;

    public abstract void onLazyClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onLazyClick(view);
    }
}
