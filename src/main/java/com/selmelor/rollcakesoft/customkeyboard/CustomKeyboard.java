package com.selmelor.rollcakesoft.customkeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import java.util.List;

/**
 * Keyboard that can scale its key heights and fill its Hanja candidate keys.
 */
public class CustomKeyboard extends Keyboard {

    public enum eKeyboardType {
        CJIH, ENG_QWERTY, HANJA, SPECIAL
    }

    static final int HANJA_PER_PAGE = 16;

    /**
     * XML y and height of each key, index-aligned with getKeys(). changeKeyHeight always scales
     * from these, so repeated calls never compound.
     */
    private int[] mBaseY;
    private int[] mBaseHeight;
    private int mHeight;

    public CustomKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
        saveBaseHeights();
    }

    public CustomKeyboard(Context context, int xmlLayoutResId, int modeId) {
        super(context, xmlLayoutResId, modeId);
        saveBaseHeights();
    }

    private void saveBaseHeights() {
        List<Key> keys = getKeys();
        mBaseY = new int[keys.size()];
        mBaseHeight = new int[keys.size()];
        for (int i = 0; i < keys.size(); i++) {
            mBaseY[i] = keys.get(i).y;
            mBaseHeight[i] = keys.get(i).height;
        }
        // The XML total height. getHeight() is overridden to return mHeight, while
        // super.getHeight() keeps returning this unscaled value.
        mHeight = super.getHeight();
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    /**
     * Sets every key's vertical position and height to the XML values times scale. Both edges of a
     * key are scaled and rounded, so rows still meet without a gap.
     */
    public void changeKeyHeight(double scale) {
        List<Key> keys = getKeys();
        for (int i = 0; i < keys.size(); i++) {
            keys.get(i).y = (int) Math.round(mBaseY[i] * scale);
            // The bottom edge is rounded on its own. For example, y 50, height 53 and scale 1.5
            // give y 75 and bottom round(154.5) = 155, so height 80. The next row then starts
            // exactly at 155.
            keys.get(i).height = (int) Math.round((mBaseY[i] + mBaseHeight[i]) * scale) - keys.get(i).y;
        }
        mHeight = (int) Math.round(super.getHeight() * scale);
    }

    /**
     * Fills the candidate keys (-7777) with the given page of the Hanja that HanjaDB looked up
     * last: the Hanja as label and its reading as text.
     */
    public void hanjaSetting(int page) {
        HanjaDB hanjaDB = HanjaDB.getInstance();
        // Page 1 starts at entry 16. Keys past the end of the list get an empty label and null
        // text.
        int index = page * HANJA_PER_PAGE;
        for (Key key : getKeys()) {
            if (key.codes[0] != -7777)
                continue;
            String[] hanja = hanjaDB.get(index++);
            key.label = hanja == null ? "" : hanja[0];
            key.text = hanja == null ? null : hanja[1];
        }
    }
}
