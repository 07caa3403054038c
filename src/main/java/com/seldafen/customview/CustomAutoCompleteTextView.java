/*
 * An AutoCompleteTextView whose empty replaceText override leaves the typed text in the field when
 * a suggestion is chosen; the base class still calls item click listeners.
 */
package com.seldafen.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public CustomAutoCompleteTextView(Context context) {
        super(context);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Keeps the typed text when a suggestion is selected
    @Override
    protected void replaceText(CharSequence text) {
    }
}
