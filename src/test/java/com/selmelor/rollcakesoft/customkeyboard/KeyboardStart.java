package com.selmelor.rollcakesoft.customkeyboard;

import android.inputmethodservice.Keyboard.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The keyboard's start: Robolectric stands in for Android, which starts the input method, binds
 * it to a text field and delivers the user's touches. Run it with
 * mvn -q test -Dtest=KeyboardStart -Dkeys="ㄱ ㅏ space" [-DinputType=1] [-DimeOptions=0]
 * Keys are named by label or code; "a>b" drags from a to b, "long:a" long-presses a.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStart {
    @Test
    public void start() {
        // Properties not given default to inputType 1 (TYPE_CLASS_TEXT) and imeOptions 0.
        KeyboardHost host = new KeyboardHost(Integer.getInteger("inputType", 1), Integer.getInteger("imeOptions", 0));
        show(host, "start");
        String keys = System.getProperty("keys", "").trim();
        // An empty property gives no keys, not one empty key.
        for (String key : keys.isEmpty() ? new String[0] : keys.split("\\s+")) {
            host.type(key);
            show(host, key);
        }
    }

    private static void show(KeyboardHost host, String key) {
        StringBuilder row = new StringBuilder();
        for (Key k : host.view.getKeyboard().getKeys()) {
            // Prints the top row only: stops at the first key with y above 0, so keys must be
            // listed row by row.
            if (k.y > 0)
                break;
            row.append(k.label).append(' ');
        }
        System.out.println(key + "\t→ \"" + host.text() + "\"\t[" + host.keyboardType() + ": " + row.toString().trim() + "]");
    }
}
