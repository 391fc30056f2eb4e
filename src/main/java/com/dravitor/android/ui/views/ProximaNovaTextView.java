/*
 * A text label that loads a thin typeface from the app's assets and sets it during construction.
 * All constructors delegate to super and then call init, which reads the file named by
 * getTypefacePath.
 */
package com.dravitor.android.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ProximaNovaTextView extends TextView {

    public ProximaNovaTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ProximaNovaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProximaNovaTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // In edit mode the font is not loaded, so the layout editor draws the default face.
        if (!isInEditMode()) {
            Typeface tf =  Typeface.createFromAsset(getContext().getAssets(), getTypefacePath());
            setTypeface(tf);
        }
    }

    /**
     * The asset path used for every instance unless a subclass overrides it.
     */
    protected String getTypefacePath(){
        return "fonts/Mark Simonson - Proxima Nova Thin.otf";
    }
}
