package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replacement for the circleprogress library's arc view (not served): only the type is used.
 */
public class ArcProgress extends View {
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
