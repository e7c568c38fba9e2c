/*
 * Runs a Korean-first soft keyboard as an Android input method. It builds a Korean, an English, a
 * Hanja and eleven special-symbol layouts from XML, shows one at a time in a CustomKeyboardView,
 * and turns each key press into edits on the current InputConnection. Text still being built is
 * held in mComposingText and mirrored to the editor as composing text. Hangul jamo are merged into
 * syllables through MainLogic, using the character just before the cursor and the Korean layout
 * chosen in settings. Cursor moves, finishing input, space and the Hanja key commit that text and
 * clear it. Settings are read from default shared preferences when the input view starts and on
 * every change, and ringer-mode broadcasts keep the silent flag used by key sounds current.
 */
package com.selmelor.rollcakesoft.customkeyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CursorAnchorInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.selmelor.rollcakesoft.customkeyboard.CustomKeyboard.eKeyboardType;
import com.google.android.voiceime.VoiceRecognitionTrigger;

/**
 * Serves as the key-action listener for the keyboard view, set in onCreateInputView, and as the
 * preference listener registered in onCreate.
 */
public class CustomKeyboardIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener,SharedPreferences.OnSharedPreferenceChangeListener{
    static final boolean DEBUG = false;

    /**
     * 32 is the char value of ' ', so the space key arrives here with the same code as the
     * character it types.
     */
    public static final int KEYCODE_SPACE = 32;
    /**
     * What value of the message posted by onKey; each key press removes the pending one before
     * posting a new one, so at most one is queued.
     */
    public static final int COMMIT_CHECK = 9999;
    public final static String PREF_VIBRATE_ON      = "key_pref_vibration_use";
    public final static String PREF_SOUND_ON        = "key_pref_sound_use";
    public final static String PREF_VIBRATE_VAL     = "key_pref_vibration_pow";
    public final static String PREF_SOUND_VAL       = "key_pref_sound_pow";
    public final static String PREF_KORKEY          = "key_pref_korkey";
    public final static String PREF_HEIGHT_SCALE    = "key_pref_keyboard_height_scale";
    public final static String PREF_THEME           = "key_pref_theme_color";
    /**
     * Delay in milliseconds between a key press and delivery of its COMMIT_CHECK message.
     */
    private static final int COMMIT_CHECK_TIMEOUT = 3000;
    /**
     * Highest special page index; offsets 0 to 10 select mSpecialKeyboard1 to mSpecialKeyboard11,
     * and paging past either end wraps to the other.
     */
    public static final int SPECIAL_OFF_SET_MAX = 10;
    /**
     * Layout currently shown; onStartInput resets it from the field class, and special pages leave
     * it unchanged so the -1000 key can return to the previous layout.
     */
    private eKeyboardType _eKeyboardType = eKeyboardType.CJIH;
    private CustomKeyboardView mInputView;
    private CustomKeyboard mKorKeyboard;
    private CustomKeyboard mEngKeyboard;
    private CustomKeyboard mHanjaKeyboard;
    private CustomKeyboard mSpecialKeyboard1;
    private CustomKeyboard mSpecialKeyboard2;
    private CustomKeyboard mSpecialKeyboard3;
    private CustomKeyboard mSpecialKeyboard4;
    private CustomKeyboard mSpecialKeyboard5;
    private CustomKeyboard mSpecialKeyboard6;
    private CustomKeyboard mSpecialKeyboard7;
    private CustomKeyboard mSpecialKeyboard8;
    private CustomKeyboard mSpecialKeyboard9;
    private CustomKeyboard mSpecialKeyboard10;
    private CustomKeyboard mSpecialKeyboard11;
    /**
     * Input-type flag bits of the current field, stored in onStartInput and handed to the view by
     * every changeKeyboard call.
     */
    private int mFlag = 0;
    /**
     * Text variation of the current field, replaced by the web edit text variation for Go and
     * Search actions.
     */
    private int mInputType = 0;
    /**
     * Index of the special page shown, kept between fields so a number field reopens the last page
     * viewed.
     */
    private int mSpecialKeyboardOffset = 0;
    /**
     * Current Hanja candidate page; reset to 0 whenever the Hanja keyboard is opened.
     */
    private int mHanjaKeyboardOffset = 0;
    /**
     * Text currently shown as composing in the editor; empty means no composition, and
     * CompToCommit commits and empties it.
     */
    public String mComposingText = "";
    /**
     * Shift state: onceCaps upper-cases only the next key, caps stays on until shift is pressed
     * again; shift cycles off, once, locked, off.
     */
    private boolean onceCaps = false;
    private boolean caps = false;
    private Keyboard keyboard;

    //vib && sound
    private SharedPreferences mPref;
    private Vibrator mVibrator;
    private AudioManager mAudioManager;
    /**
     * True when the ringer mode is anything but normal; click sounds are skipped while it is set.
     */
    private boolean mSilentMode;
    private boolean mVibrateOn;
    private boolean mSoundOn;
    /**
     * Vibration strength from preferences, default 70; vibClick turns it into a duration of (value
     * / 10) * 15 ms.
     */
    private int     mVibVal;
    /**
     * Click volume as a percentage of the music stream maximum, default 50; 0 turns sound off.
     */
    private int     mSoundVal;
    private long[][] VIB_PATTERN = {{ 200, 0},
                    { 60, 7, 60, 7, 60, 7},
                    { 32, 8, 32, 8, 32, 8, 32, 8,32, 8},
                    { 20, 9, 20, 9, 20, 9, 20, 9, 20, 9,20, 9, 20, 9},
                    { 13, 9, 13, 9, 13, 9, 13, 9, 13, 9,13, 9, 13, 9,13, 9, 13, 9},
                    { 10,10, 10,10, 10,10, 10,10, 10,10,10,10, 10,10,10,10, 10,10,10,10},
                    { 9,13, 9,13, 9,13, 9,13, 9,13, 9,13, 9,13, 9,13, 9,13},
                    { 9,20, 9,20, 9,20, 9,20, 9,20, 9,20, 9,20},
                    { 8,32, 8,32, 8,32, 8,32, 8,32},
                    { 7,60, 7,60, 7,60},
                    { 0,200}
    };

    /**
     * Korean layout index from preferences; it picks the cjic XML file and is passed to
     * MainLogic.KorMakeProcess for every merge.
     */
    private int mKorKey;
    private int mTheme;
    /**
     * Key height factor, the preference percentage divided by 100, so 100 gives 1.0.
     */
    private double mHeightScale = 0.0;
    /**
     * Receives the COMMIT_CHECK messages posted from onKey; handleMessage only hands them to the
     * base Handler.
     */
    Handler mCommitTextHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Set by the Hanja key; the next -1041 key or Hanja character key only clears it instead of
     * acting, so the first such press after opening the Hanja keyboard is swallowed.
     */
    private boolean isHanjaFirstChange = false;
    /**
     * Refreshes mSilentMode on every ringer-mode change; registered in onCreate and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                updateRingerMode();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The audio manager is not fetched here; updateRingerMode creates it on first use, which
        // loadSettings triggers before any key can be pressed.
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        //vib && sound
        IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(mReceiver, filter);
        // The listener is registered on a local preferences object; onSharedPreferenceChanged
        // reloads every setting regardless of which key changed.
        pref.registerOnSharedPreferenceChangeListener(this);
        //voice
        mVoiceRecognitionTrigger = new VoiceRecognitionTrigger(this);
        mVoiceRecognitionTrigger.register(new VoiceRecognitionTrigger.Listener() {
            @Override public void onVoiceImeEnabledStatusChange() {
            }
        });

        // The Hanja database is a shared instance initialised with this service as context; onKey
        // asks it for the page count and onDestroy closes it.
        hanjaDB = HanjaDB.getInstance();
        hanjaDB.init(this);

    }

    //터치로 입력된 글자 처리
    @Override
    public void onViewClicked(boolean focusChanged) {
        // A tap while composing marks the next selection update as user-driven, so that update
        // commits the composition.
        super.onViewClicked(focusChanged);
        if(mComposingText.length() > 0)
            mUserPositionChange = true;
    }
    /**
     * Set only by onViewClicked and cleared at the end of every onUpdateSelection, so only the
     * first selection change after a tap acts on it.
     */
    private boolean mUserPositionChange = false;
    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
                candidatesStart, candidatesEnd);

        // Selection changes not preceded by a tap leave the composition alone, so updates caused
        // by setComposingText do not commit half-built syllables.
        if(mUserPositionChange && mComposingText.length() > 0){
            //사용자가 커서를 옮긴 경우 조합 중인 글자를 확정
            CompToCommit();
            // After committing, the selection is collapsed to the new start so the tapped position
            // becomes the insertion point.
            getCurrentInputConnection().setSelection(newSelStart, newSelStart);
        }
        mUserPositionChange = false;
    }

    @Override
    public void onUpdateCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo) {
        super.onUpdateCursorAnchorInfo(cursorAnchorInfo);
        // Any composing text is committed each time cursor anchor info is delivered.
        CompToCommit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; the voice trigger and Hanja database registered
        // there are released below as well.
        unregisterReceiver(mReceiver);
        if (mVoiceRecognitionTrigger != null) {
            mVoiceRecognitionTrigger.unregister(this);
        }
        //hanja
        hanjaDB.close();
    }
    @Override
    public void onInitializeInterface() {
         super.onInitializeInterface();
    }

    @Override
    public View onCreateInputView() {
        // A new view starts with nothing composing, so stale text from an earlier view cannot be
        // merged with the first key.
        mComposingText = "";
        mInputView = (CustomKeyboardView) getLayoutInflater().inflate(R.layout.keyboard, null);
        // Key presses on the inflated view are routed to onKey, onPress and the other listener
        // methods below.
        mInputView.setOnKeyboardActionListener(this);
        return mInputView;
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);

        loadSettings();

        // Layout 0 and any value outside 1 to 4 fall back to cjic0.
        int resourceXml = R.xml.cjic0;
        switch (mKorKey){
            case 1:
                resourceXml= R.xml.cjic1;
                break;
            case 2:
                resourceXml= R.xml.cjic2;
                break;
            case 3:
                resourceXml= R.xml.cjic3;
                break;
            case 4:
                resourceXml= R.xml.cjic4;
                break;
        }
        // The third argument is 4 for layouts 0 and 4 and 5 for the rest; the same two layouts get
        // an extra 0.2 on their height scale below.
        mKorKeyboard    = new CustomKeyboard(this, resourceXml, (mKorKey==0 || mKorKey==4) ? 4:5);
        mEngKeyboard    = new CustomKeyboard(this, R.xml.qwerty,4);
        mHanjaKeyboard  = new CustomKeyboard(this, R.xml.hanja);

        mSpecialKeyboard1  = new CustomKeyboard(this, R.xml.special1);
        mSpecialKeyboard2  = new CustomKeyboard(this, R.xml.special2);
        mSpecialKeyboard3  = new CustomKeyboard(this, R.xml.special3);
        mSpecialKeyboard4  = new CustomKeyboard(this, R.xml.special4);
        mSpecialKeyboard5  = new CustomKeyboard(this, R.xml.special5);
        mSpecialKeyboard6  = new CustomKeyboard(this, R.xml.special6);
        mSpecialKeyboard7  = new CustomKeyboard(this, R.xml.special7);
        mSpecialKeyboard8  = new CustomKeyboard(this, R.xml.special8);
        mSpecialKeyboard9  = new CustomKeyboard(this, R.xml.special9);
        mSpecialKeyboard10  = new CustomKeyboard(this, R.xml.special10);
        mSpecialKeyboard11  = new CustomKeyboard(this, R.xml.special11);

        mInputView.SetTheme(mTheme);
        mInputView.SetKorKey(mKorKey);
        // This first changeKeyboard hands the view the new keyboards and the stored type before
        // their heights change; it also clears caps.
        changeKeyboard(_eKeyboardType);

        // Example: a height preference of 100 gives 1.0 for all keyboards, but 1.2 for Korean
        // layouts 0 and 4.
        mKorKeyboard.changeKeyHeight(mHeightScale + ((mKorKey==0 || mKorKey==4)?0.2:0.0));
        mEngKeyboard.changeKeyHeight(mHeightScale);
        mHanjaKeyboard.changeKeyHeight(mHeightScale);
        mSpecialKeyboard1.changeKeyHeight(mHeightScale);
        mSpecialKeyboard2.changeKeyHeight(mHeightScale);
        mSpecialKeyboard3.changeKeyHeight(mHeightScale);
        mSpecialKeyboard4.changeKeyHeight(mHeightScale);
        mSpecialKeyboard5.changeKeyHeight(mHeightScale);
        mSpecialKeyboard6.changeKeyHeight(mHeightScale);
        mSpecialKeyboard7.changeKeyHeight(mHeightScale);
        mSpecialKeyboard8.changeKeyHeight(mHeightScale);
        mSpecialKeyboard9.changeKeyHeight(mHeightScale);
        mSpecialKeyboard10.changeKeyHeight(mHeightScale);
        mSpecialKeyboard11.changeKeyHeight(mHeightScale);

        // Called again after the height changes so the view is given the resized keyboard.
        changeKeyboard(_eKeyboardType);

        mInputView.SetHeightScale(mHeightScale);

        mInputView.closing();
        if (mVoiceRecognitionTrigger != null) {
            mVoiceRecognitionTrigger.onStartInputView();
        }
        // The view gets the current connection and the voice trigger so it can act on the editor
        // itself.
        mInputView.setInputConnection(getCurrentInputConnection());
        mInputView.setVoiceRecognitionTrigger(mVoiceRecognitionTrigger);
    }

    private VoiceRecognitionTrigger mVoiceRecognitionTrigger;
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        mComposingText = "";
        super.onStartInput(attribute, restarting);

        // The input type is split into flag bits, class and variation with the standard masks.
        int flags = attribute.inputType&EditorInfo.TYPE_MASK_FLAGS;
        int mClass = attribute.inputType & InputType.TYPE_MASK_CLASS;
        int mVar = attribute.inputType & InputType.TYPE_MASK_VARIATION;

        //voice
        startVoice((mClass == EditorInfo.TYPE_CLASS_TEXT && mVar == 0 && (flags & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) > 0));

        // Stored for changeKeyboard, which passes them to the view on every layout switch.
        mFlag = flags;
        mInputType = mVar;

        UL.e("attribute.imeOptions:"+attribute.imeOptions);
        // Only Go and Search change mInputType; the other actions are only logged.
        switch (attribute.imeOptions & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_GO:
                UL.e("IME_ACTION_GO");
                // Go and search fields use the web edit text variation instead of their own, so the
                // view treats them alike.
                mInputType = InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                UL.e("IME_ACTION_SEARCH");
                mInputType = InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT;
                break;
            case EditorInfo.IME_ACTION_SEND:
                UL.e("IME_ACTION_SEND");
                break;
            case EditorInfo.IME_ACTION_NEXT:
                UL.e("IME_ACTION_NEXT");
                break;
            case EditorInfo.IME_ACTION_DONE:
                UL.e("IME_ACTION_DONE");
                break;
            default:
                UL.e("imeOptions other");
        }

        // Text and unknown classes open the Korean layout; date, number and phone fields open the
        // special pages at the offset last used.
        switch (mClass) {
            case EditorInfo.TYPE_CLASS_TEXT:
                _eKeyboardType = eKeyboardType.CJIH;
                break;
            case EditorInfo.TYPE_CLASS_DATETIME:
            case EditorInfo.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
                _eKeyboardType = eKeyboardType.SPECIAL;
                break;
            default:
                _eKeyboardType = eKeyboardType.CJIH;
                break;
        }

        // onStartInput can run before onCreateInputView, so the switch waits for the view, and
        // onStartInputView applies the stored type then.
        if(mInputView != null){
            changeKeyboard(_eKeyboardType);
        }

    }

    /**
     * Passes the voice flag computed in onStartInput to the trigger and lets it react to the new
     * field.
     */
    private void startVoice(boolean inputViewStarted) {
        if (mVoiceRecognitionTrigger != null) {
            mVoiceRecognitionTrigger.setVoiceInput(inputViewStarted);
            mVoiceRecognitionTrigger.onStartInputView();
        }
    }
    @Override
    public void onFinishInput() {
        // Composition is committed before the base class finishes input, while the connection
        // still points at the field; the Done key calls this directly for the same reason.
        CompToCommit();
        super.onFinishInput();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     *  Play Click Sound ON/OFF
     * @param primaryCode
    */
    private void playClick(int primaryCode) {
        if (mSoundOn) {
            if (!mSilentMode && mSoundVal > 0) {
                // Keys without a special sound use the standard key press effect.
                int sound = AudioManager.FX_KEYPRESS_STANDARD;
                switch (primaryCode) {
                    case Keyboard.KEYCODE_DELETE: //-5
                        sound = AudioManager.FX_KEYPRESS_DELETE;
                        break;
                    case Keyboard.KEYCODE_DONE: //-4
                    case 10:
                        sound = AudioManager.FX_KEYPRESS_RETURN;
                        break;
                    case KEYCODE_SPACE: //32
                        sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                        break;
                }

                // Example: a music maximum of 15 and mSoundVal 50 give 15 * 50 / 100 = 7, and the
                // system stream is set to (int)(7 * 1.5) = 10 before the effect plays.
                int silentVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * mSoundVal / 100;
                mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, (int)(silentVol*1.5), 0);
                mAudioManager.playSoundEffect(sound);
            }
        }
    }

    /**
     * Vibrate on keypress according to preference
     */
    private void vibClick(int primaryCode) {
        if(!mVibrateOn)
            return;
        int vibStrength = 0;
        if (mVibVal != 0){
            vibStrength = mVibVal / 10;
        }
        mVibrator.vibrate(vibStrength * 15);
    }
    /**
     *
     * @param primaryCode this is the key that was pressed
     */
    @Override
    public void onPress(int primaryCode) {
        // Vibration runs on press rather than on key release so feedback comes as soon as the key
        // is touched.
        vibClick(0);
    }

	@Override
    public void onRelease(int primaryCode) {
		
	}

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        // Restarts the COMMIT_CHECK timer so the message arrives COMMIT_CHECK_TIMEOUT ms after the
        // latest key press.
        mCommitTextHandler.removeMessages(COMMIT_CHECK);
        mCommitTextHandler.sendEmptyMessageDelayed(COMMIT_CHECK, COMMIT_CHECK_TIMEOUT);

        InputConnection ic = getCurrentInputConnection();
        playClick(primaryCode);
        UL.e("onKey",primaryCode, keyCodes);
        int keyCode = primaryCode;

        // The two suffix keys are first typed as jamo; primaryCode keeps the original code so the
        // suffix text is appended after the jamo is merged.
        if(keyCode == 1000000001){
            keyCode = 12610; //"ㅂ"
        }else if(keyCode == 1000000002){
            keyCode = 12614; //"ㅆ"
        }

        switch (keyCode) {
            // Opens the settings screen; the new-task flag is required because an activity is
            // started from a service context.
            case 1758:
                Intent intent = new Intent();
                intent.setClassName("com.selmelor.rollcakesoft.customkeyboard","com.selmelor.rollcakesoft.customkeyboard.SettingsActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                clearCaps();
                break;
            case -9999:
                break;
            case -10001:
                // ~ ? , ! 순서로 바뀌는 키
                if(mComposingText.isEmpty()){
                    int inputkey = '~';
                    if (caps || onceCaps) {
                        inputkey = Character.toUpperCase(inputkey);
                    }
                    mComposingText = String.valueOf((char)inputkey);
                    ic.setComposingText(mComposingText, 1);
                }else{
                    boolean isspecial = false;
                    // The character before the cursor is the last composing character, so it
                    // decides the next symbol in the cycle ~ ? , ! ~.
                    char lastWord = ic.getTextBeforeCursor(1, 0).charAt(0);
                    switch (lastWord){
                        case '!':
                            isspecial=true;
                            lastWord = '~';
                            break;
                        case ',':
                            isspecial=true;
                            lastWord = '!';
                            break;
                        case '?':
                            isspecial=true;
                            lastWord = ',';
                            break;
                        case '~':
                            isspecial=true;
                            lastWord = '?';
                            break;
                        default:
                            lastWord = '~';
                            break;
                    }
                    // A cycled symbol replaces the last composing character; any other character
                    // stays and '~' is appended, so "a?" becomes "a," and "ab" becomes "ab~".
                    if(isspecial){
                        mComposingText = mComposingText.substring(0, mComposingText.length()-1);
                    }
                    mComposingText = mComposingText + String.valueOf(lastWord);
                    ic.setComposingText(mComposingText,1);
                }
                break;
            case Keyboard.KEYCODE_SHIFT:
                // Shift moves off to once, once to locked, and locked back to off; the view is
                // told both states and redrawn.
                if(caps){
                    onceCaps = caps = false;
                }
                else if (onceCaps) {
                    onceCaps=false;
                    caps=true;
                }else {
                    onceCaps = true;
                    caps = false;
                }
                mInputView.SettingShifted(onceCaps || caps);
                mInputView.SettingCaps(caps);
                mInputView.invalidateAllKeys();
                break;
            case KEYCODE_SPACE:
                // With nothing composing a real space is committed.
                if(mComposingText.isEmpty()){
                    ic.commitText(" ", 1);
                }else{
                    boolean space = false;
                    // While composing, English and Korean layouts above 1 other than 4 commit the
                    // text plus a space; the other Korean layouts only commit, so their first
                    // space ends the word without inserting a space.
                    if(_eKeyboardType == eKeyboardType.ENG_QWERTY || (mKorKey > 1 && mKorKey != 4)){
                        space = true;
                    }
                    CompToCommit(space);
                }
                break;
            case Keyboard.KEYCODE_DELETE:
                // With no composition a non-empty selection is replaced by empty text, otherwise
                // one character before the cursor is deleted.
                if(mComposingText.isEmpty()){
                    CharSequence selectedText = ic.getSelectedText(0);
                    if (selectedText != null) {
                        if (selectedText.length() > 0) {
                            ic.commitText("", 1);
                        } else {
                            ic.deleteSurroundingText(1, 0);
                        }
                    }else{
                        ic.deleteSurroundingText(1, 0);
                    }
                }else{
                    // While composing, the last composing character is replaced by whatever
                    // MainLogic.KorDeleteProcess returns for it, so a syllable can lose one part
                    // instead of being removed whole.
                    char keyChar = ic.getTextBeforeCursor(1, 0).charAt(0);
                    CharSequence compChar = MainLogic.KorDeleteProcess(keyChar);
                    mComposingText = mComposingText.substring(0, mComposingText.length() - 1); // 마지막 문자를 삭제 해주고
                    mComposingText = mComposingText + compChar; // 이미 나누어진 알파벳과 인자로 넘어온 알파벳으로 재조합
                    ic.setComposingText(mComposingText, 1);
                }
                break;
            case Keyboard.KEYCODE_DONE:
                UL.e("KEYCODE_DONE!!!!!");
                // The composition is committed first so the editor receives the finished text
                // before Enter or the editor action.
                onFinishInput();
                // Search fields get their editor action performed; every other field gets an Enter
                // down and up event.
                if((getCurrentInputEditorInfo().imeOptions&EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_SEARCH) {
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                }else{
                    sendDefaultEditorAction(true);
                }
                break;
            case -1011:
                changeKeyboard(eKeyboardType.CJIH);
                break;
            case -1021:
                changeKeyboard(eKeyboardType.ENG_QWERTY);
                break;
            case -1000:
                // Reopens the stored layout type, which special pages leave unchanged, so this
                // returns to Korean or English from the symbols.
                changeKeyboard(_eKeyboardType);
                break;
            case -1012: //한자버튼
                isHanjaFirstChange = true;
                // The composition is committed before the Hanja keyboard opens, leaving the
                // syllable as the character before the cursor for a chosen Hanja to replace.
                CompToCommit();
                changeKeyboard(eKeyboardType.HANJA);
                break;
            case -1040:
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case -1041:
                // The first right-arrow press after opening the Hanja keyboard only clears the
                // flag and does not move the cursor.
                if(isHanjaFirstChange){
                    isHanjaFirstChange = false;
                    break;
                }
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case -1042:
                changeKeyboard(eKeyboardType.CJIH);
                break;
            case -1030:
                mSpecialKeyboardOffset = 0;
                changeKeyboard(eKeyboardType.SPECIAL);
                break;
            case -1031:
                // Stepping back from page 0 wraps to page 10, and forward from page 10 wraps to
                // page 0.
                mSpecialKeyboardOffset--;
                if(mSpecialKeyboardOffset < 0)
                    mSpecialKeyboardOffset = SPECIAL_OFF_SET_MAX;
                changeKeyboard(eKeyboardType.SPECIAL);
                // Keys are redrawn explicitly after the page switch.
                mInputView.invalidateAllKeys();
                break;
            case -1032:
                mSpecialKeyboardOffset++;
                if(mSpecialKeyboardOffset > SPECIAL_OFF_SET_MAX)
                    mSpecialKeyboardOffset = 0;
                changeKeyboard(eKeyboardType.SPECIAL);
                mInputView.invalidateAllKeys();
                break;
            case -1044:
                mHanjaKeyboardOffset++;
                // Hanja pages wrap from the last page back to 0; the page count is asked for with
                // the candidate keys' page size, and the same count is used when stepping backward.
                if(mHanjaKeyboardOffset > HanjaDB.getInstance().getPage(CustomKeyboard.HANJA_PER_PAGE)-1){
                    mHanjaKeyboardOffset=0;
                }
                mHanjaKeyboard.hanjaSetting(mHanjaKeyboardOffset);
                break;
            case -1043:
                mHanjaKeyboardOffset--;
                if(mHanjaKeyboardOffset < 0)
                    mHanjaKeyboardOffset = HanjaDB.getInstance().getPage(CustomKeyboard.HANJA_PER_PAGE)-1;
                mHanjaKeyboard.hanjaSetting(mHanjaKeyboardOffset);
                break;
            default:
                // On the Hanja keyboard a character key is a chosen Hanja: the character before
                // the cursor is deleted, the Hanja is composed in its place, and the Korean layout
                // is restored.
                if( _eKeyboardType == eKeyboardType.HANJA){
                    UL.e("Hanja character Replace" , "isHanjaFirstChange:" +isHanjaFirstChange);
                    //한자 키보드일 때
                    if(isHanjaFirstChange){
                        isHanjaFirstChange = false;
                        // This return also skips the one-shot caps reset at the end of the method.
                        return;
                    }
                    mComposingText = String.valueOf((char) keyCode);
                    ic.deleteSurroundingText(1,0);
                    ic.setComposingText(mComposingText,1);
                    changeKeyboard(eKeyboardType.CJIH);
                }else{
                    //한글키보드일때
                    char keyChar = (char) keyCode;
                    CharSequence previousText = ic.getTextBeforeCursor(1, 0);
                    // A new composition starts when nothing is composing or nothing precedes the
                    // cursor; letters are upper-cased while either shift state is on.
                    if(mComposingText.isEmpty() || previousText == null || previousText.length() <= 0){
                        if (Character.isLetter(keyChar) && (caps || onceCaps)) {
                            keyChar = Character.toUpperCase(keyChar);
                        }
                        mComposingText = String.valueOf(keyChar);
                        ic.setComposingText(mComposingText, 1);
                    }else{
                        char previouscharcter = previousText.charAt(0);
                        MainLogic.eUnicodeCategory t_eBeforCategory = MainLogic.GetUnicodeCategory(previouscharcter);
                        MainLogic.eUnicodeCategory t_eCurrentCategory = MainLogic.GetUnicodeCategory(keyChar);
                        // If either the previous or the new character is not Korean, the new
                        // character is appended without merging.
                        if(t_eBeforCategory == MainLogic.eUnicodeCategory.NOT_KOR || t_eCurrentCategory == MainLogic.eUnicodeCategory.NOT_KOR){
                            //입력된 것이나 마지막 글자가 둘 중 하나가 한글이 아닌 경우
                            if (Character.isLetter(keyChar) && (caps||onceCaps)) {
                                keyChar = Character.toUpperCase(keyChar);
                            }
                            mComposingText = mComposingText+String.valueOf(keyChar);
                            ic.setComposingText(mComposingText, 1);
                        }else{
                            CharSequence compChar = null;
                            // A previous jamo is merged with the new key, and the result replaces
                            // that jamo.
                            if(t_eBeforCategory == MainLogic.eUnicodeCategory.KOR_JAMO) { // 자음이나 모음으로 끝나는 문자인 경우
                                compChar = MainLogic.KorMakeProcess(mKorKey, MainLogic.eUnicodeCategory.KOR_JAMO, previouscharcter, keyChar); // 조합을 해주고

                                // If the merge yields one of these consonants and the character
                                // before the jamo is a complete syllable, the consonant is merged
                                // into that syllable, so both trailing characters are replaced by
                                // a single KorMakeProcess result.
                                if (mComposingText.length() >= 2) {
                                    char temp = compChar.charAt(0);
                                    // 조합 결과가 이 자음들이면 앞 글자의 받침으로 합침
                                    switch (temp) {
                                        case 'ㄹ':
                                        case 'ㅁ':
                                        case 'ㅊ':
                                        case 'ㅋ':
                                        case 'ㅌ':
                                        case 'ㅍ':
                                        case 'ㅎ':
                                            char secondbeforechar = mComposingText.charAt(mComposingText.length() - 2); //마지막 글자 이전
                                            if (MainLogic.GetUnicodeCategory(secondbeforechar) == MainLogic.eUnicodeCategory.KOR_WANSUNG) { //이전글자가 한글인 경우
                                                mComposingText = mComposingText.substring(0, mComposingText.length() - 1); // 마지막 문자를 삭제 해주고
                                                compChar = MainLogic.KorMakeProcess(mKorKey, MainLogic.eUnicodeCategory.KOR_WANSUNG, secondbeforechar, compChar.charAt(0)); // 조합을 해주고
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                // Drops the jamo, or the syllable when the branch above already
                                // dropped the jamo, before appending the merged text.
                                mComposingText = mComposingText.substring(0, mComposingText.length() - 1); // 마지막 문자를 삭제 해주고
                                mComposingText = mComposingText + compChar.toString(); // 이미 나누어진 알파벳과 인자로 넘어온 알파벳으로 재조합
                                ic.setComposingText(mComposingText, 1);
                            }else{
                                // A previous complete syllable is merged with the new key, and the
                                // result replaces that syllable.
                                compChar = MainLogic.KorMakeProcess(mKorKey, MainLogic.eUnicodeCategory.KOR_WANSUNG, previouscharcter, keyChar); // 조합
                                mComposingText = mComposingText.substring(0, mComposingText.length() - 1); // 마지막 문자를 삭제 해주고
                                mComposingText = mComposingText + compChar.toString(); // 이미 나누어진 알파벳과 인자로 넘어온 알파벳으로 재조합
                                ic.setComposingText(mComposingText, 1);
                            }
                        }
                    }
                    // 니다, 습니다 추가
                    if(primaryCode == 1000000001){
                        //니다
                        mComposingText = mComposingText + "니다";
                        ic.setComposingText(mComposingText, 1);
                    }else if(primaryCode == 1000000002){
                        //습니다
                        mComposingText = mComposingText + "습니다";
                        ic.setComposingText(mComposingText, 1);
                    }
                }
                break;
        }

        // One-shot caps ends after any key other than shift.
        if(keyCode != Keyboard.KEYCODE_SHIFT && onceCaps)
            clearCaps();
    }

    /**
     * Turns both shift states off and redraws the view's keys.
     */
    private void clearCaps(){
        onceCaps = caps = false;
        mInputView.SettingShifted(false);
        mInputView.SettingCaps(false);
        mInputView.invalidateAllKeys();
    }

    /**
     * Commits without a trailing space.
     */
    private void CompToCommit(){
        CompToCommit(false);
    }
    /**
     * Commits the composition, adding a space when asked, and empties it even when nothing was
     * composing.
     */
    private void CompToCommit(boolean space){
        if(mComposingText.length() > 0 ){
            getCurrentInputConnection().commitText(mComposingText+(space?" ":""), 1);
        }
        mComposingText = "";
    }
    /**
     * 키보드 전환
     * @param type eKeyboardType
     */
    private void changeKeyboard(eKeyboardType type){
        clearCaps();

        mInputView.SetInputType(mFlag, mInputType);
        mInputView.SetCurrentKeyboard(type);

        switch (type){
            case CJIH:
                mInputView.setKeyboard(mKorKeyboard);
                _eKeyboardType = type;
                break;
            case ENG_QWERTY:
                mInputView.setKeyboard(mEngKeyboard);
                _eKeyboardType = type;
                break;
            case HANJA:
                // Opening the Hanja keyboard always shows page 0, so paging starts again from there.
                mHanjaKeyboardOffset = 0;
                mHanjaKeyboard.hanjaSetting(0);
                mInputView.setKeyboard(mHanjaKeyboard);
                _eKeyboardType = type;
                break;
            case SPECIAL:
                // The offset chooses among the eleven special keyboards; _eKeyboardType is not
                // assigned here.
                switch (mSpecialKeyboardOffset){
                    case 0:
                        mInputView.setKeyboard(mSpecialKeyboard1);
                        break;
                    case 1:
                        mInputView.setKeyboard(mSpecialKeyboard2);
                        break;
                    case 2:
                        mInputView.setKeyboard(mSpecialKeyboard3);
                        break;
                    case 3:
                        mInputView.setKeyboard(mSpecialKeyboard4);
                        break;
                    case 4:
                        mInputView.setKeyboard(mSpecialKeyboard5);
                        break;
                    case 5:
                        mInputView.setKeyboard(mSpecialKeyboard6);
                        break;
                    case 6:
                        mInputView.setKeyboard(mSpecialKeyboard7);
                        break;
                    case 7:
                        mInputView.setKeyboard(mSpecialKeyboard8);
                        break;
                    case 8:
                        mInputView.setKeyboard(mSpecialKeyboard9);
                        break;
                    case 9:
                        mInputView.setKeyboard(mSpecialKeyboard10);
                        break;
                    case 10:
                        mInputView.setKeyboard(mSpecialKeyboard11);
                        break;
                }
                break;
        }
    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        loadSettings();
        // Before the input view exists there is nothing to update; onStartInputView applies the
        // settings to it.
        if (mInputView == null)
            return;
        mInputView.SetTheme(mTheme);
        mInputView.SetHeightScale(mHeightScale);
    }

    private void updateRingerMode() {
        // The audio manager is fetched lazily, so this also prepares it for playClick.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (mAudioManager != null) {
            int ringerMode = mAudioManager.getRingerMode();
            // Vibrate and silent ringer modes both count as silent.
            mSilentMode = ringerMode != AudioManager.RINGER_MODE_NORMAL;
        }
    }
    private void loadSettings() {
        // The ringer state is refreshed here so a mode changed while the service was idle is
        // picked up.
        updateRingerMode();

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Layout and theme are stored as strings and parsed; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        mKorKey         = Integer.parseInt(pref.getString(PREF_KORKEY,"0"));
        mTheme          = Integer.parseInt(pref.getString(PREF_THEME, "0"));
        mVibrateOn      = pref.getBoolean(PREF_VIBRATE_ON,  true);
        mSoundOn        = pref.getBoolean(PREF_SOUND_ON, true);
        mVibVal         = pref.getInt(PREF_VIBRATE_VAL,70);
        mSoundVal       = pref.getInt(PREF_SOUND_VAL,50);
        // The height preference is a percentage, so 80 gives 0.8.
        mHeightScale = pref.getInt(PREF_HEIGHT_SCALE,100) / 100.0;
    }
    /**
     * Converts density-independent pixels to pixels with the display metrics and truncates, so 10
     * dp at density 2.0 gives 20.
     */
    private int convertDpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
    }

    private HanjaDB hanjaDB;

}
