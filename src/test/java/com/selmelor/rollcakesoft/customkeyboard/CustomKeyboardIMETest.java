/*
 * Robolectric tests that drive CustomKeyboardIME as a user would, through KeyboardHost taps, drags
 * and long presses. They check the EditText's text, the keyboard shown, the stored preferences and
 * the system services the IME uses. Each test writes the preferences it needs before it builds its
 * host, so the keyboard starts with them. The IME's private keyboards and its view state are
 * reached by reflection.
 */
package com.selmelor.rollcakesoft.customkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.selmelor.rollcakesoft.customkeyboard.CustomKeyboard.eKeyboardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class CustomKeyboardIMETest {
    /**
     * Plain text input type; a field of this type opens on the Korean keyboard, as the first test
     * checks.
     */
    private static final int TEXT = InputType.TYPE_CLASS_TEXT;

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores the layout as a string index (0 to 4 in these tests) and commits it synchronously, so
     * the host built next starts with that Korean layout.
     */
    private static KeyboardHost korean(int layout) {
        prefs().edit().putString(CustomKeyboardIME.PREF_KORKEY, String.valueOf(layout)).commit();
        return new KeyboardHost(TEXT, 0);
    }

    /**
     * Reads a private keyboard field of the IME by name, such as mKorKeyboard or
     * mSpecialKeyboard3.
     */
    private static Keyboard field(KeyboardHost host, String name) {
        return ReflectionHelpers.getField(host.ime, name);
    }

    /**
     * Space first ends any syllable still being composed, so emptying the text leaves no
     * composition behind; where space also types a blank, setText removes that too.
     */
    private static void clear(KeyboardHost host) {
        host.type("space");
        host.editText.setText("");
        KeyboardHost.idle();
    }

    /**
     * Passes if nothing throws: every keyboard is drawn under each of the five layouts and four
     * themes, with caps on for the odd themes.
     */
    @Test
    public void startsOnTheKoreanKeyboardAndDrawsEveryKeyboardInEveryTheme() {
        KeyboardHost host = korean(0);
        assertEquals(eKeyboardType.CJIH, host.keyboardType());
        assertSame(field(host, "mKorKeyboard"), host.view.getKeyboard());
        // A lookup already finds entries, so starting the host loaded the dictionary from the
        // assets; the lookup also leaves 가 as HanjaDB's current list.
        assertTrue(HanjaDB.getInstance().getList("가") > 0);

        // The three main keyboards come first, then the eleven symbol pages mSpecialKeyboard1 to
        // mSpecialKeyboard11.
        List<String> names = new ArrayList<>(Arrays.asList("mKorKeyboard", "mEngKeyboard", "mHanjaKeyboard"));
        eKeyboardType[] types = {eKeyboardType.CJIH, eKeyboardType.ENG_QWERTY, eKeyboardType.HANJA};
        for (int page = 1; page <= 11; page++)
            names.add("mSpecialKeyboard" + page);
        for (int layout = 0; layout <= 4; layout++) {
            prefs().edit().putString(CustomKeyboardIME.PREF_KORKEY, String.valueOf(layout)).commit();
            // Restarting the field with the new layout stored lets the IME take it up; the Hanja
            // keyboard's candidate keys are then filled from page 0 of the 가 list, so they draw
            // with labels.
            host.startField(TEXT, 0);
            ((CustomKeyboard) field(host, "mHanjaKeyboard")).hanjaSetting(0);
            for (int theme = 0; theme <= 3; theme++) {
                for (int i = 0; i < names.size(); i++) {
                    Keyboard keyboard = field(host, names.get(i));
                    host.view.setKeyboard(keyboard);
                    // The first three names pair with their own types; every symbol page draws as
                    // SPECIAL.
                    host.view.SetCurrentKeyboard(i < types.length ? types[i] : eKeyboardType.SPECIAL);
                    host.view.SetTheme(theme);
                    host.view.SettingCaps(theme % 2 == 1);
                    // The bitmap is 320 pixels wide and exactly the keyboard's scaled height, so
                    // every row lands on the canvas.
                    Bitmap bitmap = Bitmap.createBitmap(320, keyboard.getHeight(), Bitmap.Config.ARGB_8888);
                    host.view.draw(new Canvas(bitmap));
                }
            }
        }
    }

    /**
     * On layout 0 a second ㄱ tap on a final ㄱ turns it into ㅋ, so 가 followed by ㄱ, ㄱ gives 각 and
     * then 갘.
     */
    @Test
    public void defaultLayoutComposesHangulAndBackspaceTakesItApart() {
        KeyboardHost host = korean(0);
        host.type("ㄱ", "ㅏ");
        assertEquals("가", host.text());
        host.type("ㄱ", "ㄱ");
        assertEquals("갘", host.text());
        clear(host);

        // Two ㅅ taps give ㅎ, and ㅡ followed by ㅏ gives ㅜ, so this spells ㅎㅏㄴ, ㄱㅜㄱ, ㅇㅓ.
        host.type("ㅅ", "ㅅ", "ㅏ", "ㄴ", "ㄱ", "ㅡ", "ㅏ", "ㄱ", "ㅇ", "ㅓ");
        assertEquals("한국어", host.text());
        // Backspace takes one jamo off the composing syllable: 어 loses ㅓ and leaves ㅇ, and the
        // next two remove ㅇ and the final ㄱ of 국.
        host.type("del");
        assertEquals("한국ㅇ", host.text());
        host.type("del", "del");
        assertEquals("한구", host.text());
        // ㅜ goes in one step although it was typed as ㅡ then ㅏ, which leaves the bare ㄱ; two more
        // remove ㄱ and the final ㄴ of 한.
        host.type("del");
        assertEquals("한ㄱ", host.text());
        host.type("del", "del");
        assertEquals("하", host.text());
        // Space on this layout only ends the composition: no blank is added, and the composing
        // span is gone (-1).
        host.type("space");
        assertEquals("하", host.text());
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editText.getText()));
    }

    @Test
    public void eachLayoutTypesWithItsOwnKeysAndRules() {
        // Tables indexed by layout 1 to 4, with slot 0 unused: the keys that give ㅎ, the drag that
        // gives ㄲ, the drag that turns 하 into 합니다, and each layout's own drags with the text they
        // type.
        String[][] hangul = {null, {"ㅅ", "ㅅ"}, {"ㅎ"}, {"ㅎ"}, {"ㅅ", "ㅅ"}};
        String[] doubleConsonant = {null, "ㄱ>ㅂ", "ㄱ>ㅂ", "ㄱ>ㅁ", "ㄱ>ㅂ"};
        String[] nida = {null, "ㅂ>ㄴ", "ㅂ>ㅍ", "ㅂ>ㅅ", "ㅂ>ㄴ"};
        String[][] ownDrags = {null, {}, {"ㄱ", "ㅏ", "ㅅ>ㅎ"}, {"ㅂ>ㅌ", "ㅅ>ㅍ"}, {}};
        String[] ownDragText = {null, "", "갔습니다", "ㅃㅆ", ""};
        for (int layout = 1; layout <= 4; layout++) {
            KeyboardHost host = korean(layout);
            host.type(hangul[layout]);
            host.type("ㅏ", "ㄴ", "ㄱ", "ㅡ", "ㅏ", "ㄱ", "ㅇ", "ㅓ");
            assertEquals("layout " + layout, "한국어", host.text());
            host.type("del");
            assertEquals("layout " + layout, "한국ㅇ", host.text());
            // Retyping ㅓ restores 한국어; only layouts 2 and 3 type a blank for space.
            host.type("ㅓ", "space");
            assertEquals("layout " + layout, layout == 2 || layout == 3 ? "한국어 " : "한국어", host.text());
            host.editText.setText("");

            // The ㄱ drag gives ㄲ and ㅏ makes 까; the ㅓ-to-ㅡ drag gives ㅗ, which stands alone
            // because 까 already has its vowel.
            host.type(doubleConsonant[layout], "ㅏ", "ㅓ>ㅡ");
            assertEquals("layout " + layout, "까ㅗ", host.text());
            clear(host);
            host.type(hangul[layout]);
            host.type("ㅏ", nida[layout]);
            assertEquals("layout " + layout, "합니다", host.text());
            clear(host);
            host.type(ownDrags[layout]);
            assertEquals("layout " + layout, ownDragText[layout], host.text());
            clear(host);
            // Two ㄱ taps merge into ㅋ on layouts 1 and 4 but stay two letters on layouts 2 and 3.
            host.type("ㄱ", "ㄱ");
            assertEquals("layout " + layout, layout == 2 || layout == 3 ? "ㄱㄱ" : "ㅋ", host.text());
        }
    }

    /**
     * On layout 0, a drag from ㅓ toward ㅡ gives ㅗ and one from ㅡ toward ㅏ gives ㅜ. The consonant
     * drags give the doubled consonants ㄲ ㅃ ㅆ ㄸ ㅉ, and ㅂ>ㄴ or ㅅ>ㅇ after 가 add the endings that
     * make 갑니다 and 갔습니다.
     */
    @Test
    public void dragsCombineVowelsAndConsonants() {
        KeyboardHost host = korean(0);
        String[][] cases = {
                {"ㄱ ㅓ>ㅡ", "고"}, {"ㄱ ㅡ>ㅏ", "구"}, {"ㄱ>ㅂ ㅏ", "까"}, {"ㅂ>ㅅ ㅏ", "빠"}, {"ㅅ>ㅂ ㅏ", "싸"},
                {"ㄷ>ㅈ ㅏ", "따"}, {"ㅈ>space ㅏ", "짜"}, {"ㄱ ㅏ ㅂ>ㄴ", "갑니다"}, {"ㄱ ㅏ ㅅ>ㅇ", "갔습니다"}};
        for (String[] c : cases) {
            // Each case is a space-separated list of keys, so its taps and drags go to type in
            // order.
            host.type(c[0].split(" "));
            assertEquals(c[0], c[1], host.text());
            clear(host);
        }
    }

    /**
     * One shift capitalizes only the next letter (H, W), and two in a row lock caps for O and K;
     * after the next shift and the long press on q, which types 1, x comes out lower case.
     */
    @Test
    public void englishKeyboardShiftCapsLockAndLongPress() {
        KeyboardHost host = korean(0);
        host.type("ABC");
        assertEquals(eKeyboardType.ENG_QWERTY, host.keyboardType());
        host.type("shift", "h", "e", "l", "l", "o", "space", "shift", "w", "o", "r", "l", "d", "space");
        host.type("shift", "shift", "o", "k", "shift", "long:q", "x");
        assertEquals("Hello World OK1x", host.text());
        host.type("한글");
        assertEquals(eKeyboardType.CJIH, host.keyboardType());
    }

    /**
     * The symbol key opens page 1. -1031 steps back and -1032 steps forward through the eleven
     * pages, both wrapping, so back from page 1 goes to page 11 and forward from page 11 goes to
     * page 1.
     */
    @Test
    public void symbolPagesWrapAndTypeTheirKeys() {
        KeyboardHost host = korean(0);
        host.type("!#1");
        assertSame(field(host, "mSpecialKeyboard1"), host.view.getKeyboard());
        host.type("1", "2", "?", "@");
        assertEquals("12?@", host.text());
        clear(host);

        host.type("-1031");
        assertSame(field(host, "mSpecialKeyboard11"), host.view.getKeyboard());
        // These keys type their whole multi-character labels.
        host.type("^_^", "T_T");
        assertEquals("^_^T_T", host.text());
        host.type("-1032");
        assertSame(field(host, "mSpecialKeyboard1"), host.view.getKeyboard());
        List<Keyboard> pages = new ArrayList<>();
        // Eleven forward steps from page 1 visit eleven different pages and come back to the
        // first.
        for (int page = 1; page <= 11; page++) {
            assertFalse(pages.contains(host.view.getKeyboard()));
            pages.add(host.view.getKeyboard());
            host.type("-1032");
        }
        assertSame(pages.get(0), host.view.getKeyboard());

        // Number, phone and date fields open straight on symbol page 1.
        for (int type : new int[]{InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_DATETIME}) {
            host.startField(type, 0);
            assertSame(field(host, "mSpecialKeyboard1"), host.view.getKeyboard());
        }
    }

    /**
     * The key cycles through ~ ? , ! on repeated taps, replacing the character it typed last, so
     * tap 5 is back at ~ and tap 6 gives ?. After 가, three taps end on , and leave 가 as it was.
     */
    @Test
    public void cycleKeyStepsThroughTildeQuestionCommaExclamation() {
        KeyboardHost host = korean(0);
        host.type("~?,!");
        assertEquals("~", host.text());
        host.type("~?,!", "~?,!", "~?,!", "~?,!");
        assertEquals("~", host.text());
        host.type("~?,!");
        assertEquals("?", host.text());
        clear(host);
        host.type("ㄱ", "ㅏ", "~?,!", "~?,!", "~?,!");
        assertEquals("가,", host.text());
    }

    /**
     * Long-pressing ㄱ after 가 opens the Hanja keyboard with page 0 of the 가 entries on its 16
     * candidate keys (code -7777). Each key is labelled with a Hanja and carries its reading as
     * text, and the syllable stays until a candidate is tapped.
     */
    @Test
    public void longPressOnHanjaKeyReplacesTheSyllableWithAChosenHanja() {
        KeyboardHost host = korean(0);
        host.type("ㄱ", "ㅏ", "long:ㄱ");
        assertEquals(eKeyboardType.HANJA, host.keyboardType());
        List<Key> candidates = new ArrayList<>();
        for (Key k : host.view.getKeyboard().getKeys()) {
            if (k.codes[0] == -7777)
                candidates.add(k);
        }
        assertEquals(16, candidates.size());
        assertEquals("可", candidates.get(0).label);
        assertEquals("옳을 가", candidates.get(0).text);
        assertEquals("家", candidates.get(1).label);
        assertEquals("가", host.text());

        // getPage rounds up: with 40 entries it gives (40 + 15) / 16 = 3 pages.
        int pages = HanjaDB.getInstance().getPage(16);
        assertEquals((HanjaDB.getInstance().getList("가") + 15) / 16, pages);
        // -1044 moves to the next page and -1043 to the previous one; from page 1, two steps back
        // reach page 0 and then wrap to the last page.
        host.type("-1044");
        assertEquals(HanjaDB.getInstance().get(16)[0], candidates.get(0).label);
        host.type("-1043", "-1043");
        // With 40 entries the last page starts at entry 32 and fills 8 keys, so keys 8 to 15 are
        // blank; the test expects the last page of 가 to be only partly filled.
        int last = (pages - 1) * 16;
        assertEquals(HanjaDB.getInstance().get(last)[0], candidates.get(0).label);
        int filled = HanjaDB.getInstance().getList("가") - last;
        assertEquals("", candidates.get(15).label);
        assertFalse(candidates.get(filled - 1).label.toString().isEmpty());
        // Next from the last page wraps to page 0.
        host.type("-1044");
        assertEquals("可", candidates.get(0).label);

        // Tapping a candidate by its label replaces the composing 가 with it and returns to the
        // Korean keyboard.
        host.type("家");
        assertEquals("家", host.text());
        assertEquals(eKeyboardType.CJIH, host.keyboardType());

        clear(host);
        // -1042 leaves the Hanja keyboard; opening it again starts from page 0, not from the page
        // that was left open.
        host.type("ㄱ", "ㅏ", "long:ㄱ", "-1044", "-1042");
        host.type("long:ㄱ");
        assertEquals("可", candidates.get(0).label);
        host.type("-1044");
        assertEquals(HanjaDB.getInstance().get(16)[0], candidates.get(0).label);

        host.type("-1042");
        clear(host);
        // With an English letter before the cursor there is no Hanja. A toast names the letter,
        // the Korean keyboard stays and the text is unchanged. The current HanjaDB list is left
        // empty, so getPage is 0 and get(0) is null.
        host.type("ABC", "a", "한글", "long:ㄱ");
        assertEquals("'a'에 해당하는 한자가 없습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(eKeyboardType.CJIH, host.keyboardType());
        assertEquals("a", host.text());
        assertEquals(0, HanjaDB.getInstance().getPage(16));
        assertNull(HanjaDB.getInstance().get(0));
    }

    /**
     * On layout 1, del removes the character before the caret, or the whole selection when there
     * is one (b and c here).
     */
    @Test
    public void editingKeysDeleteMoveTheCursorAndSendEnter() {
        KeyboardHost host = korean(1);
        host.editText.setText("abcdefgh");
        host.editText.setSelection(8);
        host.type("del");
        assertEquals("abcdefg", host.text());
        host.editText.setSelection(1, 3);
        host.type("del");
        assertEquals("adefg", host.text());

        // Arrow keys reach the field as DPAD key events; only key-down codes are recorded.
        List<Integer> keyEvents = new ArrayList<>();
        host.editText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                keyEvents.add(keyCode);
            return false;
        });
        host.type("←", "→");
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT), keyEvents);
        host.editText.setOnKeyListener(null);

        host.editText.setSelection(5);
        // When del is held for 450 ms it repeats: from the caret at 5 in adefg, three characters
        // go, leaving ad.
        Key del = host.key("del");
        host.view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, del.x + 1, del.y + 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        host.view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, del.x + 1, del.y + 1, 0));
        KeyboardHost.idle();
        assertEquals("ad", host.text());
        // A held del whose touch the system cancels stops repeating, and the next tap deletes again.
        host.editText.setText("abcdefgh");
        host.editText.setSelection(8);
        host.view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, del.x + 1, del.y + 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        host.view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_CANCEL, del.x + 1, del.y + 1, 0));
        // A further second passes, so any repeat still scheduled would have run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("abcde", host.text());
        host.type("del");
        assertEquals("abcd", host.text());

        // In a multi-line field, enter commits 가 and types a newline; with a search action, enter
        // sends that action to the field's listener instead.
        host.startField(TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, 0);
        host.editText.setText("");
        host.type("ㄱ", "ㅏ", "enter");
        assertEquals("가\n", host.text());

        int[] action = {0};
        host.editText.setOnEditorActionListener((v, actionId, event) -> {
            action[0] = actionId;
            return true;
        });
        host.startField(TEXT, EditorInfo.IME_ACTION_SEARCH);
        host.type("enter");
        assertEquals(EditorInfo.IME_ACTION_SEARCH, action[0]);
    }

    @Test
    public void longPressOnEnterStartsVoiceInputOnlyWhenAllowed() throws Exception {
        // A fake installed input method with a voice subtype. Below, a proxy replaces the IME's
        // privileged operations; it records each setInputMethodAndSubtype call and completes the
        // future passed as its third argument.
        ServiceInfo service = new ServiceInfo();
        service.packageName = "org.example.voice";
        service.name = "org.example.voice.VoiceIme";
        service.applicationInfo = new ApplicationInfo();
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = service;
        InputMethodSubtype voice = new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeMode("voice").build();
        InputMethodInfo voiceIme = new InputMethodInfo(resolve, false, null, Collections.singletonList(voice), 0, false);
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);

        KeyboardHost host = korean(0);
        List<Object[]> switches = new ArrayList<>();
        IInputMethodPrivilegedOperations ops = (IInputMethodPrivilegedOperations) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IInputMethodPrivilegedOperations.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setInputMethodAndSubtype")) {
                        switches.add(args);
                        ((CompletableFuture<Object>) args[2]).complete(null);
                    }
                    return null;
                });
        ((InputMethodPrivilegedOperations) ReflectionHelpers.getField(host.ime, "mPrivOps")).set(ops);

        // Long-pressing enter switches only when a voice input method is enabled and the field
        // sets no-suggestions; the first two tries each lack one of these and record nothing.
        int noSuggestions = TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        host.startField(noSuggestions, 0);
        host.type("long:enter");
        assertTrue(switches.isEmpty());

        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(voiceIme));
        host.startField(TEXT, 0);
        host.type("long:enter");
        assertTrue(switches.isEmpty());
        host.startField(noSuggestions, 0);
        host.type("long:enter");
        // The one switch names the voice IME and its voice subtype, and no text is typed.
        assertEquals(1, switches.size());
        assertEquals(voiceIme.getId(), switches.get(0)[0]);
        assertSame(voice, switches.get(0)[1]);
        assertEquals("", host.text());
    }

    @Test
    public void settingsKeyOpensTheScreenAndItsChangesReachTheKeyboard() {
        // The settings key starts SettingsActivity. The screen's preferences appear in the order
        // of keys, and each row view comes from the list adapter so it can be clicked or its
        // SeekBar set.
        KeyboardHost host = korean(0);
        host.type("설정");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        ListView list = settings.getListView();
        String[] keys = {CustomKeyboardIME.PREF_KORKEY, CustomKeyboardIME.PREF_THEME, CustomKeyboardIME.PREF_HEIGHT_SCALE,
                CustomKeyboardIME.PREF_VIBRATE_ON, CustomKeyboardIME.PREF_VIBRATE_VAL, CustomKeyboardIME.PREF_SOUND_ON, CustomKeyboardIME.PREF_SOUND_VAL};
        View[] rows = new View[keys.length];
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], settings.getPreferenceScreen().getPreference(i).getKey());
            rows[i] = list.getAdapter().getView(i, null, list);
        }

        // Rows 0 and 1 open list dialogs; picking item 2 and then item 3 stores "2" and "3".
        list.performItemClick(rows[0], 0, 0);
        KeyboardHost.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        KeyboardHost.idle();
        list.performItemClick(rows[1], 1, 1);
        KeyboardHost.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        KeyboardHost.idle();
        ((SeekBar) rows[2].findViewById(R.id.seekbar)).setProgress(100);
        // Clicking the two checkbox rows turns vibration and sound off.
        list.performItemClick(rows[3], 3, 3);
        list.performItemClick(rows[5], 5, 5);
        rows[4] = list.getAdapter().getView(4, null, list);
        ((SeekBar) rows[4].findViewById(R.id.seekbar)).setProgress(30);
        ((SeekBar) list.getAdapter().getView(6, null, list).findViewById(R.id.seekbar)).setProgress(80);

        // The height bar's progress of 100 is stored as 150, progress plus a minimum of 50, while
        // the vibration and sound bars store 30 and 80 as set, so their minimum is 0.
        assertEquals("2", prefs().getString(CustomKeyboardIME.PREF_KORKEY, null));
        assertEquals("3", prefs().getString(CustomKeyboardIME.PREF_THEME, null));
        assertEquals(150, prefs().getInt(CustomKeyboardIME.PREF_HEIGHT_SCALE, 0));
        assertFalse(prefs().getBoolean(CustomKeyboardIME.PREF_VIBRATE_ON, true));
        assertFalse(prefs().getBoolean(CustomKeyboardIME.PREF_SOUND_ON, true));
        assertFalse(((CheckBoxPreference) settings.getPreferenceScreen().getPreference(3)).isChecked());
        assertEquals(30, prefs().getInt(CustomKeyboardIME.PREF_VIBRATE_VAL, 0));
        assertEquals(80, prefs().getInt(CustomKeyboardIME.PREF_SOUND_VAL, 0));

        // The running keyboard view takes up the new theme and the 150 percent height (1.5)
        // without its field being restarted.
        assertEquals(3, (int) ReflectionHelpers.getField(host.view, "mTheme"));
        assertEquals(1.5, ReflectionHelpers.getField(host.view, "mScaleHeight"), 0.0);
        assertFalse(host.key("ㄱ").label.toString().isEmpty());
        // After a restart the layout-2 keyboard is shown; key throws if it has no ㅋ key.
        host.startField(TEXT, 0);
        host.key("ㅋ");

        // A setting changed before a keyboard service has shown its view is taken up when it does.
        CustomKeyboardIME unshown = Robolectric.setupService(CustomKeyboardIME.class);
        // The theme is set after the service is created but before its view exists.
        prefs().edit().putString(CustomKeyboardIME.PREF_THEME, "1").commit();
        View view = unshown.onCreateInputView();
        unshown.onStartInputView(new EditorInfo(), false);
        assertEquals(1, (int) ReflectionHelpers.getField(view, "mTheme"));
    }

    @Test
    public void keyHeightsFollowTheHeightSetting() {
        // The English keyboard's height and every key's y are the unscaled XML values times
        // percent / 100, rounded. Heights may be one off: at 150 percent a key at y 37 that is 37
        // tall gets y round(55.5) = 56 and bottom round(111) = 111, so it is 55 tall rather than
        // round(55.5) = 56.
        Context context = RuntimeEnvironment.getApplication();
        CustomKeyboard base = new CustomKeyboard(context, R.xml.qwerty);
        for (int percent : new int[]{100, 150}) {
            prefs().edit().putInt(CustomKeyboardIME.PREF_HEIGHT_SCALE, percent).commit();
            KeyboardHost host = korean(0);
            host.type("ABC");
            Keyboard english = host.view.getKeyboard();
            assertEquals(Math.round(base.getHeight() * percent / 100.0), english.getHeight());
            for (int i = 0; i < base.getKeys().size(); i++) {
                Key key = english.getKeys().get(i);
                assertEquals(Math.round(base.getKeys().get(i).y * percent / 100.0), key.y);
                assertEquals(Math.round(base.getKeys().get(i).height * percent / 100.0), key.height, 1);
                // Rows still meet: each key ends at the keyboard's bottom or at or below the start
                // of the next key, and the next key is read only when the key does not end at the
                // bottom.
                assertTrue(key.y + key.height == english.getHeight() || english.getKeys().get(i + 1).y <= key.y + key.height);
            }
            assertEquals(english.getHeight(), host.view.getHeight());
            // The Korean keyboard, built with mode 4, is scaled 0.2 more than the others: 1.7 at
            // 150 percent.
            CustomKeyboard korean = new CustomKeyboard(context, R.xml.cjic0, 4);
            assertEquals(Math.round(korean.getHeight() * (percent / 100.0 + 0.2)), field(host, "mKorKeyboard").getHeight());
        }
    }

    @Test
    public void keyFeedbackFollowsStrengthVolumeAndRingerMode() {
        // Strength 30 is expected to vibrate for 45 ms. A click is expected to set the system
        // volume to the music maximum times 30 / 100, in integer division, times 1.5: with a
        // maximum of 15, 15 * 30 / 100 = 4 and 4 * 1.5 = 6.
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        prefs().edit().putInt(CustomKeyboardIME.PREF_VIBRATE_VAL, 30).putInt(CustomKeyboardIME.PREF_SOUND_VAL, 30).commit();
        KeyboardHost host = korean(0);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
        host.type("ㄱ");
        assertEquals(45, shadowOf(vibrator).getMilliseconds());
        int expected = (int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 30 / 100 * 1.5);
        assertEquals(expected, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));

        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, 0);
        // Once the ringer-mode broadcast reports silent, a key click leaves the volume at 0.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        KeyboardHost.idle();
        host.type("ㄱ");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        // With both switches off, a key neither sets the volume nor vibrates.
        prefs().edit().putBoolean(CustomKeyboardIME.PREF_SOUND_ON, false).putBoolean(CustomKeyboardIME.PREF_VIBRATE_ON, false).commit();
        shadowOf(vibrator).reset();
        host.type("ㄱ");
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void compositionIsCommittedWhenTheUserTapsElsewhereOrTheFieldCloses() {
        KeyboardHost host = korean(0);
        host.editText.setText("xyz");
        host.editText.setSelection(3);
        host.type("ㄱ", "ㅏ");
        // onUpdateSelection takes the old selection, the new selection and the composing range:
        // after 가 at 3 the caret is at 4 with 3 to 4 composing, so the syllable is still open.
        host.ime.onUpdateSelection(3, 3, 4, 4, 3, 4);
        assertEquals(3, BaseInputConnection.getComposingSpanStart(host.editText.getText()));
        // A tap on the field followed by the caret jumping to 1 commits 가 where it was, and ㄴ then
        // starts fresh at the caret.
        host.ime.onViewClicked(false);
        host.ime.onUpdateSelection(4, 4, 1, 1, 3, 4);
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editText.getText()));
        assertEquals("xyz가", host.text());
        assertEquals(1, host.editText.getSelectionStart());
        host.type("ㄴ");
        assertEquals("xㄴyz가", host.text());

        // Restarting the field also ends the composition, so ㅏ is typed on its own rather than
        // joining ㄴ into 나.
        host.startField(TEXT, 0);
        assertEquals(-1, BaseInputConnection.getComposingSpanStart(host.editText.getText()));
        host.type("ㅏ");
        assertEquals("xㄴㅏyz가", host.text());
    }
}
