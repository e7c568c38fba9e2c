package com.selmelor.rollcakesoft.customkeyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard.Key;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Does the host's part for the keyboard, as Android does it: starts the input method service,
 * binds it to an EditText in an activity, shows its input view there and delivers touches.
 */
class KeyboardHost {
    final CustomKeyboardIME ime = Robolectric.setupService(CustomKeyboardIME.class);
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final LinearLayout root = new LinearLayout(activity);
    final EditText editText = new EditText(activity);
    CustomKeyboardView view;
    InputConnection ic;
    EditorInfo editorInfo;

    KeyboardHost(int inputType, int imeOptions) {
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(editText);
        activity.setContentView(root);
        // The focused window is the one that gets the key events the keyboard sends.
        root.getViewRootImpl().windowFocusChanged(true);
        startField(inputType, imeOptions);
    }

    /** Binds the keyboard to the text field (again) with the given type and action. */
    void startField(int inputType, int imeOptions) {
        editText.setInputType(inputType);
        editText.setImeOptions(imeOptions);
        editText.requestFocus();
        editorInfo = new EditorInfo();
        ic = editText.onCreateInputConnection(editorInfo);
        // Each start binds a fresh InputMethod to a new connection, as a real refocus does.
        InputMethod im = ime.onCreateInputMethodInterface();
        im.bindInput(new InputBinding(ic, null, 0, 0));
        im.startInput(ic, editorInfo);
        // The input view is created once and kept across restarts.
        if (view == null) {
            view = (CustomKeyboardView) ime.onCreateInputView();
            // WRAP_CONTENT lets the view's height follow the keyboard's scaled height.
            root.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        ime.onStartInputView(editorInfo, false);
        // Runs the work the start posted before the test checks anything.
        idle();
    }

    String text() {
        return editText.getText().toString();
    }

    CustomKeyboard.eKeyboardType keyboardType() {
        return ReflectionHelpers.getField(view, "mCurrentKeyboard");
    }

    /** The key on the keyboard shown now, named by its label or its code. */
    Key key(String name) {
        // Labels are searched before codes. A name like "1" finds the key labelled 1 before a key
        // whose code is 1.
        for (Key k : view.getKeyboard().getKeys()) {
            if (k.label != null && name.equals(k.label.toString()))
                return k;
        }
        for (Key k : view.getKeyboard().getKeys()) {
            if (name.matches("-?\\d+") && k.codes[0] == Integer.parseInt(name))
                return k;
        }
        throw new IllegalArgumentException("no key " + name + " on the keyboard shown");
    }

    void tap(String name) {
        Key k = key(name);
        touch(MotionEvent.ACTION_DOWN, k);
        touch(MotionEvent.ACTION_UP, k);
    }

    void longPress(String name) {
        Key k = key(name);
        touch(MotionEvent.ACTION_DOWN, k);
        // Held 600 ms so the long press fires before release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        touch(MotionEvent.ACTION_UP, k);
    }

    /** A straight drag from one key to another, through the points between them. */
    void drag(String from, String to) {
        Key a = key(from), b = key(to);
        touch(MotionEvent.ACTION_DOWN, a);
        // Ten moves form a path whose last point is b's centre, so swipe tracking sees the
        // direction.
        for (int step = 1; step <= 10; step++) {
            float f = step / 10f;
            touch(MotionEvent.ACTION_MOVE, centreX(a) + (centreX(b) - centreX(a)) * f, centreY(a) + (centreY(b) - centreY(a)) * f);
        }
        touch(MotionEvent.ACTION_UP, b);
    }

    /** Types a sequence of keys: "a>b" drags, "long:a" long-presses, anything else taps. */
    void type(String... keys) {
        for (String k : keys) {
            // A name with ">" drags only if longer than one char, so a lone ">" key is tapped.
            if (k.startsWith("long:"))
                longPress(k.substring(5));
            else if (k.contains(">") && k.length() > 1)
                drag(k.substring(0, k.indexOf('>')), k.substring(k.indexOf('>') + 1));
            else
                tap(k);
        }
    }

    private static float centreX(Key k) {
        return k.x + k.width / 2f;
    }

    private static float centreY(Key k) {
        return k.y + k.height / 2f;
    }

    private void touch(int action, Key k) {
        touch(action, centreX(k), centreY(k));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // idle() runs only what is due now. Delayed messages such as key repeat need idleFor.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
