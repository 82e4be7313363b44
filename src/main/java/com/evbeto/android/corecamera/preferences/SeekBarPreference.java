/*
 * Keeps value in a field and persists it through setValue. Each time the dialog binds, it edits a
 * new SeekBarModel from createModel, and only onDialogClosed copies the model's value back. The
 * bar itself runs from 0 to max minus min, and minValue is added or subtracted when converting
 * either way. Subclasses can override createModel and validateValue to impose their own limits.
 */
package com.evbeto.android.corecamera.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A dialog preference with a seek bar that stores an int between its minimum and maximum. The
 * range comes from android:min and android:max in the preference XML (0 and 100 when absent) or
 * from setMinValue and setMaxValue. A value chosen in the dialog is stored only when
 * validateValue accepts it.
 */
public class SeekBarPreference extends DialogPreference {
    /**
     * Namespace for reading android:min and android:max as plain attributes of the XML element.
     */
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private int minValue;
    private int maxValue;
    private int value;
    private SeekBarModel model;
    private SeekBar seekBar;
    private TextView valueView;

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRange(attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRange(attrs);
    }

    private void initRange(AttributeSet attrs) {
        if (attrs != null) {
            minValue = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "min", 0);
            maxValue = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "max", 100);
        } else {
            // Without attrs, minValue keeps its field default of 0.
            maxValue = 100;
        }
    }

    /**
     * Like setMinValue, this takes effect the next time the dialog binds, since onBindDialogView
     * builds a new model from the fields.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    /**
     * The value used while none is stored.
     */
    public void setDefault(int value) {
        // Goes through Preference.setDefaultValue, so it only counts if called before the initial
        // value is set.
        setDefaultValue(value);
    }

    public int getValue() {
        return value;
    }

    private void setValue(int value) {
        this.value = value;
        // Also writes the value to the shared preferences under the key when the preference is
        // persistent.
        persistInt(value);
    }

    /**
     * The model of the dialog: this preference's range and its current value.
     */
    public SeekBarModel createModel() {
        return new SeekBarModel(minValue, maxValue, value);
    }

    /**
     * Asked before a value chosen in the dialog is stored; every value is accepted here.
     */
    public boolean validateValue(SeekBarModel model, int value) {
        return true;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // android:defaultValue is read as an int.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // With a stored value, the current field is only the fallback; without one, a default must
        // be set, because it is unboxed to int.
        setValue(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
    }

    @Override
    protected View onCreateDialogView() {
        // 16 dp of padding, truncated to whole pixels, e.g. 24 px at density 1.5.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        valueView = new TextView(getContext());
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        seekBar = new SeekBar(getContext());
        layout.addView(valueView);
        layout.addView(seekBar);
        return layout;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        model = createModel();
        // The bar spans 0..max minus min; e.g. a range of 10..60 with value 35 gives max 50 and
        // progress 25.
        seekBar.setMax(model.maxValue - model.minValue);
        seekBar.setProgress(model.value - model.minValue);
        valueView.setText(String.valueOf(model.value));
        seekBar.setOnSeekBarChangeListener(new ValueChangeListener());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A negative close or a rejected value leaves both the field and storage as they were;
        // validateValue is asked before the change listener.
        if (positiveResult && validateValue(model, model.value) && callChangeListener(model.value)) {
            setValue(model.value);
        }
    }

    private final class ValueChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Reverses the shift made when binding, e.g. progress 25 in range 10..60 gives 35; the
            // model changes on every move, but the value is stored only when the dialog closes.
            model.value = model.minValue + progress;
            valueView.setText(String.valueOf(model.value));
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    }
}
