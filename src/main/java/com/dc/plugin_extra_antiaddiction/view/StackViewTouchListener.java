/*
 * Lets the user drag a floating view with a finger. A move shorter than touchSlop pixels from
 * where the touch went down is not a drag, so a tap still reaches the view as a click.
 */
package com.dc.plugin_extra_antiaddiction.view;

import android.view.MotionEvent;
import android.view.View;

public class StackViewTouchListener implements View.OnTouchListener {
    private final View stackView;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startTranslationX;
    private float startTranslationY;
    private boolean dragging;

    public StackViewTouchListener(View stackView, int touchSlop) {
        this.stackView = stackView;
        this.touchSlop = touchSlop;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startTranslationX = stackView.getTranslationX();
                startTranslationY = stackView.getTranslationY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    return true;
                }
                dragging = true;
                stackView.setTranslationX(startTranslationX + dx);
                stackView.setTranslationY(startTranslationY + dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    v.performClick();
                }
                return true;
            default:
                return false;
        }
    }
}
