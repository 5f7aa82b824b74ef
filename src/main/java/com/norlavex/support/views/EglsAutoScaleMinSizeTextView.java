package com.norlavex.support.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * $控件$: 自动缩小字号的文本
 *
 * Shrinks the text size (from the size set in the layout) until the text fits the width, but
 * not below MIN_TEXT_SIZE_SP.
 */
public class EglsAutoScaleMinSizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    /** The layout's text size in px, the size used when the text fits. */
    private float maxTextSize;

    private float minTextSize;

    public EglsAutoScaleMinSizeTextView(Context context) {
        super(context);
        init();
    }

    public EglsAutoScaleMinSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EglsAutoScaleMinSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
    }

    private void refitText(String text, int width) {
        // The TextView constructor sets its text before init() ran; the width is 0 then.
        int available = width - getPaddingLeft() - getPaddingRight();
        if (width <= 0 || available <= 0) {
            return;
        }
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(text) > available) {
            size = Math.max(size - 1, minTextSize);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
