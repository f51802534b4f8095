package com.pelnotra.musicana.pro.views.HTextViewOverriden;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Header text that animates in whenever it is given new text.
 */
public class HTextView extends AppCompatTextView {

    private static final int ANIMATION_DURATION = 400;

    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the text, fading and growing it in from a smaller size.
     */
    public void animateText(CharSequence text) {
        setText(text);
        animate().cancel();
        setAlpha(0.2f);
        setScaleX(0.8f);
        setScaleY(0.8f);
        animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).start();
    }
}
