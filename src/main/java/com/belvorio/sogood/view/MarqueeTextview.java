/*
 * TextView that always reports itself as focused, so a marquee ellipsize setting keeps scrolling
 * even when the view does not hold real focus.
 */
package com.belvorio.sogood.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class MarqueeTextview extends AppCompatTextView {
    public MarqueeTextview(Context context) {
        super(context);
    }

    public MarqueeTextview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextview(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isFocused() {
        // Ignores the real focus state; every caller sees true.
        return true;
    }
}
