package com.selmelor.rollcakesoft.customkeyboard;

import android.util.Log;

import java.util.Arrays;

/**
 * Debug log helper. The values are joined into one line and logged only while
 * CustomKeyboardIME.DEBUG is on.
 */
public class UL {
    private static final String TAG = "CustomKeyboard";

    public static void e(Object... values) {
        // Returns before any string is built, so calls cost little when DEBUG is off.
        if (!CustomKeyboardIME.DEBUG)
            return;
        StringBuilder line = new StringBuilder();
        for (Object value : values) {
            if (line.length() > 0)
                line.append(' ');
            // int[] is printed element by element. Other arrays print with String.valueOf.
            line.append(value instanceof int[] ? Arrays.toString((int[]) value) : String.valueOf(value));
        }
        Log.e(TAG, line.toString());
    }
}
