package com.seldafen.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.seldafen.R;

import java.math.BigInteger;

/**
 * Numeric EditText that is never left empty, loses a leading zero, and is clamped to [minValue,
 * maxValue] one second after the last edit.
 */
public class NumberPickerEditText extends AppCompatEditText
{

    public NumberPickerEditText(Context context)
    {
        super(context);
        init(null);
    }

    public NumberPickerEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public NumberPickerEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs)
    {
        // XML Attrs.
        if (attrs != null)
        {
            TypedArray a = getContext().getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.NumberPickerEditText, 0, 0);

            try
            {
                // -1 means no bound.
                minValue = a.getInt(R.styleable.NumberPickerEditText_minValue, -1);
                maxValue = a.getInt(R.styleable.NumberPickerEditText_maxValue, -1);
                defaultValue = a.getInt(R.styleable.NumberPickerEditText_defaultValue, 0);
            }
            finally
            {
                a.recycle();
            }
        }

        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The watcher is added through super because the override below discards every other
        // watcher.
        super.addTextChangedListener(textWatcher);

        // The text is set after the watcher is attached, so the initial text already passes
        // through it.
        setText(String.valueOf(defaultValue));

    }

    private int maxValue = -1;
    private int minValue = -1;
    private int defaultValue = 0;

    public int getValue()
    {
        // Throws NumberFormatException if the text is not an int, e.g. digits beyond the int
        // range.
        return Integer.valueOf(getText().toString());
    }

    public void setMaxValue(int maxValue)
    {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue)
    {
        this.minValue = minValue;
    }

    public void setDefaultValue(int defaultValue)
    {
        this.defaultValue = defaultValue;
        setText(String.valueOf(defaultValue));
    }


    /**
     * Outside watchers are dropped. Only the internal textWatcher is ever attached.
     */
    @Override
    public void addTextChangedListener(TextWatcher watcher)
    {

    }

    // Keeps the field non-empty, strips a leading zero and clamps the value to [minValue, maxValue].
    TextWatcher textWatcher = new TextWatcher()
    {
        /**
         * Clamping waits 1000 ms after the last change, so the user can finish typing a valid
         * multi-digit number before it is checked against the range.
         */
        Handler handler = new Handler();

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count)
        {
            if (s.length() > 0)
            {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Clamping is skipped entirely when no max is set, even if a min is set.
                        // With range 1..10, "25" becomes "10", and so does a number too long for
                        // an int.
                        if (s.length() > 0 && maxValue != -1)
                        {
                            String value = s.toString();
                            if (new BigInteger(s.toString()).compareTo(BigInteger.valueOf(maxValue)) > 0)
                            {
                                value = String.valueOf(maxValue);
                            } else if (Integer.parseInt(s.toString()) < minValue)
                            {
                                value = String.valueOf(minValue);
                            }

                            // setText runs the watcher again, so it is called only for a changed
                            // value, which also passes the leading-zero check.
                            if (!value.equals(s.toString()))
                            {
                                setText(value);
                                setSelection(value.length());
                            }
                        }
                    }
                }, 1000);
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Appending "0" re-enters the watcher, which leaves a single "0" unchanged.
            if (s.length() == 0)
                s.append("0");
                // Remove number "0" when someone typed "0" at start
            else if (s.toString().charAt(0) == '0' && s.length() > 1)
            {
                // setText re-enters the watcher, so repeated zeros are stripped one at a time:
                // "007" becomes "07", then "7".
                setText(getText().toString().substring(1));
                // Move the cursor to the last digit
                setSelection(getText().length());
            }
        }
    };
}
