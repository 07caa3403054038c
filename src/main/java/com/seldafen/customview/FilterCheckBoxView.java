/*
 * Shows a header, an optional explanation, an optional number field and a checkbox, and colours
 * the texts by the checked state. XML attributes choose the texts and the number range at
 * inflation, and tapping either text toggles the checkbox. Each change recolours the texts at
 * once. The FilterActionListener is told 150 ms later through a Handler, so rapid toggles report
 * only the final state. setChecked can also change the state without notifying the listener.
 */
package com.seldafen.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.seldafen.R;
import com.seldafen.activities.BaseActivity;

public class FilterCheckBoxView extends LinearLayout
{
    private TextView tv_header;
    private TextView tv_explanation;
    private NumberPickerEditText numberPicker;
    private AppCompatCheckBox checkbox;
    private View content;
    /**
     * One shared instance is kept so that setChecked can cancel its pending notification and
     * reattach it after a silent change.
     */
    OnCheckedChangeListenerExtension onCheckedChangeListener = new OnCheckedChangeListenerExtension();
    FilterActionListener filterActionListener;
    BaseActivity baseActivity;
    public interface FilterActionListener
    {
        void onCheckboxChanged(boolean checked);
    }

    public FilterCheckBoxView(Context context)
    {
        super(context);
        init(null);
    }

    public FilterCheckBoxView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public FilterCheckBoxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FilterCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs)
    {
        content = inflate(getContext(), R.layout.automation_fiter_cb_view, this);
        tv_header = content.findViewById(R.id.tv_header);
        tv_explanation = content.findViewById(R.id.tv_explanation);
        numberPicker = content.findViewById(R.id.number_picker);
        checkbox = content.findViewById(R.id.checkbox);

        // Text taps go through performClick, so they toggle the checkbox and fire the listener
        // just like a direct tap on the box.
        tv_header.setOnClickListener(v -> checkbox.performClick());
        tv_explanation.setOnClickListener(v -> checkbox.performClick());
        checkbox.setOnCheckedChangeListener(onCheckedChangeListener);

        // XML Attrs.
        if (attrs != null)
        {
            TypedArray a = getContext().getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.FilterCheckBoxView, 0, 0);

            try
            {
                // A missing header or explanation gives 0, which hides that text. A missing bound
                // gives -1, which hides the number field.
                int header = a.getResourceId(R.styleable.FilterCheckBoxView_header, 0);
                int explanation = a.getResourceId(R.styleable.FilterCheckBoxView_explanation, 0);
                int minValue = a.getInt(R.styleable.FilterCheckBoxView_minValue, -1);
                int maxValue = a.getInt(R.styleable.FilterCheckBoxView_maxValue, -1);
                prepareViews(header, explanation, minValue, maxValue);


                boolean showCheckbox = a.getBoolean(R.styleable.FilterCheckBoxView_checkboxVisible, true);

                checkbox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
            } finally
            {
                // The TypedArray is recycled in finally, so it is released even if reading an
                // attribute throws.
                a.recycle();
            }
        }
    }

    public void setChecked(boolean checked)
    {
        setChecked(checked,true);
    }

    public void setChecked(boolean checked, boolean triggerlistener)
    {
        // A silent change first cancels any notification still pending from an earlier toggle. It
        // then detaches the listener so that checkbox.setChecked fires nothing.
        if(!triggerlistener) {
            onCheckedChangeListener.reset();
            checkbox.setOnCheckedChangeListener(null);
        }
        checkbox.setChecked(checked);
        if(!triggerlistener) {
            checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
        }
        // Colours are updated here as well, because onCheckedChanged does not run while the
        // listener is detached.
        if (checked)
            enableViews();
        else
            disableViews();
    }

    /**
     * If either bound is -1 the field is hidden. The bounds are still passed to the field, which
     * treats -1 as no bound.
     */
    public void setNumberPickerMinMaxValue(int minValue, int maxValue, int defaultValue)
    {
        // Hide
        if (maxValue == -1 || minValue == -1)
            numberPicker.setVisibility(View.GONE);
            // Show
        else
            numberPicker.setVisibility(View.VISIBLE);

        numberPicker.setMaxValue(maxValue);
        numberPicker.setMinValue(minValue);


        // A defaultValue of -1 keeps the current value and only pulls it into range. With range
        // 5..10, a current 0 becomes 5 and a current 12 becomes 10.
        if (defaultValue != -1)
            numberPicker.setDefaultValue(defaultValue);
        else
        {
            if(numberPicker.getValue() > maxValue)
                numberPicker.setDefaultValue(maxValue);
            else if(numberPicker.getValue() < minValue)
                numberPicker.setDefaultValue(minValue);
        }
    }

    public void setExplanation(@StringRes int textRes)
    {
        // Explanation not visible
        if (textRes == 0)
        {
            tv_explanation.setVisibility(View.GONE);
            // Without an explanation, the header drops to the default text size and a normal
            // typeface.
            tv_header.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text));
            tv_header.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else
        {
            tv_explanation.setVisibility(View.VISIBLE);
            tv_explanation.setText(textRes);
        }
    }

    public void setHeader(@StringRes int textRes)
    {
        // Header not visible
        if (textRes == 0)
        {
            tv_header.setVisibility(View.GONE);
        } else
        {
            tv_header.setVisibility(View.VISIBLE);
            tv_header.setText(textRes);
        }
    }

    public void setHeader(String header)
    {
        // Unlike the resource overload, this one always shows the header, whatever the text.
        tv_header.setVisibility(View.VISIBLE);
        tv_header.setText(header);
    }

    public void setFilterActionListener(FilterActionListener filterActionListener)
    {
        this.filterActionListener = filterActionListener;
    }

    public FilterActionListener getFilterActionListener()
    {
        return filterActionListener;
    }

    public int getNumberPickerValue()
    {
        return numberPicker.getValue();
    }

    public boolean getChecked()
    {
        return checkbox.isChecked();
    }

    public BaseActivity getBaseActivity()
    {
        return baseActivity;
    }

    private class OnCheckedChangeListenerExtension implements CompoundButton.OnCheckedChangeListener
    {
        /**
         * The Handler is created along with the listener during view construction, so delayed
         * notifications post to the looper of the thread that built the view.
         */
        Handler handler = new Handler();

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (isChecked)
                enableViews();
            else
                disableViews();

            // Cancelling before posting means that only the last change within 150 ms reaches the
            // listener.
            reset();

            if (filterActionListener != null)
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The listener is checked again at run time, since it may have been
                        // replaced with null during the delay.
                        if (filterActionListener != null)
                            filterActionListener.onCheckboxChanged(isChecked);
                    }
                }, 150);
            }

        }

        void reset()
        {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void prepareViews(@StringRes int header, @StringRes int explanation, int minValue, int maxValue
    )
    {
        setHeader(header);
        setExplanation(explanation);
        // Passing -1 as the default keeps the field's value and clamps it to the new range.
        setNumberPickerMinMaxValue(minValue, maxValue, -1);

    }

    /**
     * The secondary colour marks the row as off, and enableViews restores the primary colour.
     */
    private void disableViews()
    {
        tv_header.setTextColor(ContextCompat.getColor(getContext(), R.color.secondaryTextColor));
        tv_explanation.setTextColor(ContextCompat.getColor(getContext(), R.color.secondaryTextColor));
        numberPicker.setTextColor(ContextCompat.getColor(getContext(), R.color.secondaryTextColor));
    }

    private void enableViews()
    {
        tv_header.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
        tv_explanation.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
        numberPicker.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
    }
}
