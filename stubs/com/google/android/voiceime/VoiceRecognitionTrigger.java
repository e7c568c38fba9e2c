/*
 * Stand-in for the voice IME trigger library, which no package registry serves. Written from the
 * keyboard's calls alone: it finds an enabled input method that offers a "voice" subtype and asks
 * the keyboard service to switch to it. The voice input method itself belongs to the device.
 */
package com.google.android.voiceime;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

public class VoiceRecognitionTrigger {

    public interface Listener {
        void onVoiceImeEnabledStatusChange();
    }

    private static final String VOICE_MODE = "voice";

    private final InputMethodService mInputMethodService;
    private Listener mListener;
    private boolean mVoiceInput;
    private boolean mEnabled;

    public VoiceRecognitionTrigger(InputMethodService inputMethodService) {
        mInputMethodService = inputMethodService;
    }

    public void register(Listener listener) {
        mListener = listener;
    }

    public void unregister(Context context) {
        mListener = null;
    }

    public void setVoiceInput(boolean voiceInput) {
        mVoiceInput = voiceInput;
    }

    public boolean isEnabled() {
        return mVoiceInput && findVoiceInputMethod() != null;
    }

    /** Checks availability again and tells the listener when it changed. */
    public void onStartInputView() {
        boolean enabled = isEnabled();
        if (enabled != mEnabled && mListener != null)
            mListener.onVoiceImeEnabledStatusChange();
        mEnabled = enabled;
    }

    public void startVoiceRecognition() {
        InputMethodInfo voice = findVoiceInputMethod();
        if (voice != null)
            mInputMethodService.switchInputMethod(voice.getId(), voiceSubtype(voice));
    }

    /** The first enabled input method with a voice subtype, or null. */
    private InputMethodInfo findVoiceInputMethod() {
        InputMethodManager imm = (InputMethodManager) mInputMethodService.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (voiceSubtype(info) != null)
                return info;
        }
        return null;
    }

    private static InputMethodSubtype voiceSubtype(InputMethodInfo info) {
        for (int i = 0; i < info.getSubtypeCount(); i++) {
            if (VOICE_MODE.equals(info.getSubtypeAt(i).getMode()))
                return info.getSubtypeAt(i);
        }
        return null;
    }
}
