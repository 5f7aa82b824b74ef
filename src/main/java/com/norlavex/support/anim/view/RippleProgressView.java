/*
 * Draws a repeating ripple while the state is RUNNING, and a fixed mark once a state method is
 * called; each state change only stores the new state and redraws. No timer is used: each RUNNING
 * frame takes its phase from the wall clock and asks for the next frame, so the loop stops once
 * the state leaves RUNNING. The colour channels apply to the ripple and to the marks alike.
 */
package com.norlavex.support.anim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * $动画控件$: 波纹进度
 *
 * While running, a ring grows from the centre and fades, over and over. stop() ends the ripple
 * (the progress dialog is dismissed); cancel(), error() and finish() end it with a mark:
 * a dash, a cross or a tick in a circle. Showing the view again starts a new ripple.
 */
public class RippleProgressView extends View {

    private static final int RUNNING = 0, STOPPED = 1, CANCELED = 2, ERROR = 3, FINISHED = 4;

    /**
     * Length of one ripple cycle, in milliseconds.
     */
    private static final long PERIOD = 1200;

    private int state = RUNNING;

    /**
     * Expected in 0..255 each, for Color.argb and Color.rgb; the default is white.
     */
    private int red = 255, green = 255, blue = 255;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleProgressView(Context context) {
        super(context);
    }

    public RippleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRippleRed(int red) {
        this.red = red;
        invalidate();
    }

    public void setRippleGreen(int green) {
        this.green = green;
        invalidate();
    }

    public void setRippleBlue(int blue) {
        this.blue = blue;
        invalidate();
    }

    public void stop() {
        setState(STOPPED);
    }

    public void cancel() {
        setState(CANCELED);
    }

    public void error() {
        setState(ERROR);
    }

    public void finish() {
        setState(FINISHED);
    }

    private void setState(int state) {
        this.state = state;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reset on every attach, so a reused view ripples again instead of keeping its last mark.
        state = RUNNING;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is 90% of half the smaller side, which leaves room for the stroke; a
        // zero-size view draws nothing.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) * 0.9f;
        if (radius <= 0 || state == STOPPED) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is a twelfth of the radius and at least 2 px; a radius of 60 gives 5.
        paint.setStrokeWidth(Math.max(radius / 12, 2));
        if (state == RUNNING) {
            // phase runs from 0 to 1 over PERIOD. At 300 ms into a cycle it is 0.25, so the ring
            // has a quarter of the radius and alpha (int) 191.25 = 191.
            float phase = (System.currentTimeMillis() % PERIOD) / (float) PERIOD;
            paint.setColor(Color.argb((int) (255 * (1 - phase)), red, green, blue));
            canvas.drawCircle(cx, cy, radius * phase, paint);
            postInvalidateOnAnimation();
            return;
        }
        paint.setColor(Color.rgb(red, green, blue));
        canvas.drawCircle(cx, cy, radius, paint);
        float r = radius / 2;
        if (state == CANCELED) {
            canvas.drawLine(cx - r, cy, cx + r, cy, paint);
        } else if (state == ERROR) {
            canvas.drawLine(cx - r, cy - r, cx + r, cy + r, paint);
            canvas.drawLine(cx - r, cy + r, cx + r, cy - r, paint);
        } else {
            // The tick is a short stroke down from the left to a point below the centre, then a
            // long stroke up to the right.
            canvas.drawLine(cx - r, cy, cx - r / 3, cy + r * 2 / 3, paint);
            canvas.drawLine(cx - r / 3, cy + r * 2 / 3, cx + r, cy - r / 2, paint);
        }
    }
}
