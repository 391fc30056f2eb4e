package com.dravitor.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText limited to one paragraph: typing a new line (hardware Enter or the keyboard's)
 * hands the focus on through the callback. The new line stays in the text.
 */
public class LimitedEditText extends EditText {

    public interface Callbacks {
        void focusNext(View v);
    }

    private Callbacks mCallback;

    public LimitedEditText(Context context) {
        super(context);
    }

    public LimitedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LimitedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(Callbacks callback) {
        mCallback = callback;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Called from the superclass constructor too, before mCallback can be set.
        if (mCallback != null && lengthAfter > lengthBefore
                && text.subSequence(start, start + lengthAfter).toString().indexOf('\n') >= 0) {
            mCallback.focusNext(this);
        }
    }
}
