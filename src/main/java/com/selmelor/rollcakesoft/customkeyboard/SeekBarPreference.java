/*
 * Shows an int preference as a SeekBar whose progress runs from 0 to max minus min, so a value set
 * with the bar is progress plus min. Binding sets the bar and its label from the current value;
 * moving the bar persists the new value and rebinds the row.
 */
package com.selmelor.rollcakesoft.customkeyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference that stores an int between android:min and android:max, set with a SeekBar.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int mMin;
    private final int mMax;
    private int mValue;

    /**
     * min and max come from the android namespace and default to 0 and 100.
     */
    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMin = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
        mMax = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
        setLayoutResource(R.layout.preference_seekbar);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, mMin);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        mValue = restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = view.findViewById(R.id.seekbar);
        // The listener is detached while the bar is set, because setProgress would otherwise
        // report the change and persist it again.
        seekBar.setOnSeekBarChangeListener(null);
        // With min 50 and max 200 the bar runs from 0 to 150, and a value of 120 sits at progress
        // 70.
        seekBar.setMax(mMax - mMin);
        seekBar.setProgress(mValue - mMin);
        seekBar.setOnSeekBarChangeListener(this);
        ((TextView) view.findViewById(R.id.seekbar_value)).setText(String.valueOf(mValue));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int value = progress + mMin;
        // Nothing is stored when the value is unchanged or the change listener rejects it;
        // fromUser is not checked, so changes made in code persist too.
        if (value == mValue || !callChangeListener(value))
            return;
        mValue = value;
        persistInt(value);
        // notifyChanged rebinds the row, so its label shows the new value.
        notifyChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
