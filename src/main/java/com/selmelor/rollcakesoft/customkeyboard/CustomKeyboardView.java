/*
 * Draws a themed soft keyboard and handles its touches itself, without the stock KeyboardView key
 * handling for press, drag and release. The setters store the theme, keyboard type, layout
 * variant, shift state and input type, and onDraw reads them on every redraw to pick colours,
 * margins, icons and label sizes. A touch gesture flows from down to move to release. Down records
 * the pressed key and schedules delayed long-press and repeat messages keyed by its code. Move
 * traces the finger and emits combined codes when the finger slides between certain key pairs.
 * Release emits the final code unless the key was already handled, then clears the per-gesture
 * lists, which the two handlers also write to.
 */
package com.selmelor.rollcakesoft.customkeyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.google.android.voiceime.VoiceRecognitionTrigger;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-gesture state lives in mPreMoveKeyCode, the two code lists, mlstIgnoreKey and the trace
 * paths, and it is reset on release or cancel. downkeyCode and downkeyLabel carry the pressed key
 * from onTouchEvent into onDraw so the pressed key gets the press paint.
 */
public class CustomKeyboardView extends KeyboardView {

    /**
     * Theme ids read by onDraw's switch. Any other value draws no background colour and leaves the
     * paints with whatever colours they last had.
     */
    public static final int THEME_GRAY = 0;
    public static final int THEME_BLUE = 1;
    public static final int THEME_GREEN = 2;
    public static final int THEME_YELLOW = 3;

    //색상코드 추가하는 곳~!
    public static final int COLOR_SIDE_MENU_GENERAL = Color.rgb(66, 66, 66); //dark gray

    //active button color
    public static final int COLOR_PRESS_GRAY = Color.parseColor("#616161");
    public static final int COLOR_PRESS_BLUE = Color.parseColor("#E0E0E0");
    public static final int COLOR_PRESS_GREEN = Color.parseColor("#E0E0E0");
    public static final int COLOR_PRESS_YELLOW = Color.parseColor("#D4CE14");

    //text color
    public static final int COLOR_TEXT_GRAY = Color.WHITE;
    public static final int COLOR_TEXT_SKYBLUE = Color.parseColor("#4FC3F7");
    public static final int COLOR_TEXT_YELLOW = Color.BLACK;
    public static final int COLOR_TEXT_BLUE = Color.parseColor("#386487");
    public static final int COLOR_TEXT_GREEN = Color.parseColor("#75B200");

    //button color tone
    public static final int COLOR_BUTTON_GRAY = Color.rgb(117, 117, 117);
    public static final int COLOR_BUTTON_BLUE = Color.rgb(227, 242, 253);
    public static final int COLOR_BUTTON_GREEN = Color.rgb(232, 245, 233);
    public static final int COLOR_BUTTON_YELLOW = Color.parseColor("#FEF71A");

    //background color tone
    public static final int COLOR_BACK_GRAY = Color.BLACK;
    public static final int COLOR_BACK_BLUE = Color.WHITE;
    public static final int COLOR_BACK_GREEN = Color.WHITE;
    public static final int COLOR_BACK_YELLOW = Color.BLACK;

    //Menu button color tone
    public static final int COLOR_MENU_TEXT_GENERAL = Color.WHITE;
    public static final int COLOR_MENU_GRAY = Color.rgb(66, 66, 66);
    public static final int COLOR_MENU_BLUE = Color.rgb(66, 165, 245);
    public static final int COLOR_MENU_GREEN = Color.rgb(76, 175, 80);
    public static final int COLOR_MENU_YELLOW = Color.parseColor("#55444E");

    /**
     * Corner radius for rounded keys. onDraw resets it to 10 on each pass and raises it to 30 only
     * for the CJIH keyboard with layout variant 0 or 4.
     */
    public float ROUND_ANGLE = 10;


    /**
     * Holds, in order, each key code touched during one gesture that MainLogic.IsCjik_Moum
     * accepts. On release, two or more entries are merged with MainLogic.CombineMoum.
     */
    List<String> mlstCjicMoumKeyCodeEvent = new ArrayList<String>();
    List<String> mlstDoubleKeyCodeEvent = new ArrayList<String>();
    /**
     * Code of the key the finger was last over, with -1 meaning none. getKeyCodeInArea also
     * returns -1 off all keys, so a gesture that starts outside every key does not register as a
     * change.
     */
    private int mPreMoveKeyCode = -1;
    private InputConnection mInputConnection;
    /**
     * Selects which of the three drawing branches in onDraw runs, and changes the label and icon
     * choices for period, space, delete and enter.
     */
    private CustomKeyboard.eKeyboardType mCurrentKeyboard = CustomKeyboard.eKeyboardType.CJIH;
    private VoiceRecognitionTrigger mVoiceRecognitionTrigger;
    private boolean mShift = false;
    private boolean mCaps = false;
    /**
     * Keys whose release must not send their own code, because a long press, a repeat or a drag
     * combination already sent input for them. Filled by the move handling and both handlers, and
     * cleared on release and cancel.
     */
    List<Key> mlstIgnoreKey = new ArrayList<Key>();
    private int mTheme;
    /**
     * Layout variant of the CJIH keyboard. Values 2 and 3 hide or widen specific keys in onDraw
     * and change which drag pairs combine. Values 0 and 4 change the margins and corner radius.
     */
    private int mKorKey;
    private int keyboardHeight;

    /**
     * Stroke paint for the finger trace and fill paint for the translucent circle marking where
     * the gesture began. Both are drawn after all keys, so they sit on top.
     */
    Paint mPaintDragTrace = new Paint();
    Paint mPaintDragStartPosition = new Paint();

    /**
     * Built up by onTouchEvent and drawn by onDraw. Each is reset on release or cancel, so only
     * the current gesture is shown.
     */
    Path mPathTrace = new Path();
    Path mPathTraceStartPosition = new Path();

    public static final int COLOR_TRACE_START = Color.argb(80, 70, 195, 35);
    public static final int COLOR_TRACE_LINE = Color.rgb(70, 195, 35);
    public static final int TRACE_THICKNESS = 15;

    /**
     * Shared paints whose colours are set per theme at the start of onDraw. Text size, bold and X
     * scale are then changed per key, so each branch that draws text sets the size it needs first.
     */
    Paint mPaintNormalText = new Paint();
    Paint mPaintNormalSkyBlueText = new Paint();
    Paint mPaintMenuText = new Paint();
    Paint mPaintMenuButton = new Paint();
    Paint mPaintNormalButton = new Paint();
    Paint mPaintDownButton = new Paint();
    Paint mPaintSideButton = new Paint();
    Color mBackGroundColor;
    private int mFlag;
    private int mVariation;
    private int screenWidth;
    /**
     * Applied as the horizontal text scale of hint and default labels, not to any height.
     */
    double mScaleHeight = 1;

    /**
     * Records the default display's width in pixels, which onDraw uses to widen keys for layout
     * variants 2 and 3, and sets the fixed parts of each paint once.
     */
    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        mPaintNormalText.setTextAlign(Align.CENTER);
        mPaintNormalText.setFakeBoldText(true);
        mPaintNormalText.setAntiAlias(true);

        mPaintNormalSkyBlueText.setTextAlign(Align.CENTER);
        mPaintNormalSkyBlueText.setFakeBoldText(true);
        mPaintNormalSkyBlueText.setAntiAlias(true);

        mPaintMenuText.setStyle(Style.FILL);
        mPaintMenuText.setTextAlign(Align.CENTER);
        mPaintMenuText.setColor(COLOR_MENU_TEXT_GENERAL);
        mPaintMenuText.setAntiAlias(true);

        mPaintMenuButton.setStyle(Style.FILL);
        mPaintNormalButton.setStyle(Style.FILL);
        mPaintDownButton.setStyle(Style.FILL);
        mPaintSideButton.setStyle(Style.FILL);
        mPaintSideButton.setColor(COLOR_SIDE_MENU_GENERAL);

        mBackGroundColor = new Color();

        mPaintDragTrace.setStyle(Style.STROKE);
        mPaintDragTrace.setStrokeWidth(TRACE_THICKNESS);
        mPaintDragTrace.setAntiAlias(true);
        mPaintDragTrace.setColor(COLOR_TRACE_LINE);

        mPaintDragStartPosition.setStyle(Style.FILL);
        mPaintDragStartPosition.setAntiAlias(true);
        mPaintDragStartPosition.setColor(COLOR_TRACE_START);
    }

    /**
     * Must be set before a long press on a key whose popup character is 漢, since onLongPress reads
     * the text before the cursor through it.
     */
    public void setInputConnection(InputConnection ic) {
        mInputConnection = ic;
    }

    /**
     * May stay null. onLongPress then ignores the voice popup key.
     */
    public void setVoiceRecognitionTrigger(VoiceRecognitionTrigger voiceRecognitionTrigger) {
        mVoiceRecognitionTrigger = voiceRecognitionTrigger;
    }

    /**
     * Makes onDraw show the letter keys a to z in upper case. It does not change which code a key
     * sends.
     */
    public void SettingShifted(boolean shift) {
        mShift = shift;
    }

    /**
     * Chooses the caps-lock shift icon instead of the plain one.
     */
    public void SettingCaps(boolean caps) {
        mCaps = caps;
    }

    public void SetCurrentKeyboard(CustomKeyboard.eKeyboardType keyboardType) {
        mCurrentKeyboard = keyboardType;
    }

    public void SetTheme(int theme) {
        mTheme = theme;
    }
    public void SetKorKey(int key){
        mKorKey = key;
    }

    /**
     * Stored only to choose the enter key icon in onDraw.
     */
    public void SetInputType(int flag, int variation) {
        mFlag = flag;
        mVariation = variation;
    }

    /**
     * The value is used as the horizontal text scale of labels and hints.
     */
    public void SetHeightScale(double scale) {
        mScaleHeight = scale;
    }

    /**
     * Draws in three passes: background and theme colours, then per key a background shape, a
     * label or icon and an optional popup hint, then the finger trace on top. Rounded rectangles
     * are used from Lollipop on and plain rectangles below it. The key whose code equals
     * downkeyCode is painted with the press paint.
     */
    @Override
    public void onDraw(Canvas canvas) {
        Bitmap mImage = null;
        int bottom_margin;
        int top_margin;
        boolean bKeyDraw;
        // Only the gray and yellow themes set the sky-blue paint. The blue and green themes never
        // draw with it, because the code that uses it checks the theme too.
        switch (mTheme) {
            case THEME_GRAY:
                canvas.drawColor(COLOR_BACK_GRAY); //키보드배경색
                mPaintMenuButton.setColor(COLOR_MENU_GRAY); //메뉴버튼색깔
                mPaintNormalText.setColor(COLOR_TEXT_GRAY); //글자색
                mPaintNormalSkyBlueText.setColor(COLOR_TEXT_SKYBLUE); //글자색2(스카이블루)
                mPaintNormalButton.setColor(COLOR_BUTTON_GRAY); //키버튼색
                mPaintSideButton.setColor(COLOR_MENU_GRAY); //사이드버튼색
                mPaintDownButton.setColor(COLOR_PRESS_GRAY); //버튼색2(눌려졌을때)


                break;

            case THEME_BLUE:
                canvas.drawColor(COLOR_BACK_BLUE);
                mPaintMenuButton.setColor(COLOR_MENU_BLUE);
                mPaintNormalText.setColor(COLOR_TEXT_BLUE);
                mPaintNormalButton.setColor(COLOR_BUTTON_BLUE);
                mPaintSideButton.setColor(COLOR_MENU_BLUE);
                mPaintDownButton.setColor(COLOR_PRESS_BLUE);


                break;

            case THEME_GREEN:
                canvas.drawColor(COLOR_BACK_GREEN);
                mPaintMenuButton.setColor(COLOR_MENU_GREEN);
                mPaintNormalText.setColor(COLOR_TEXT_GREEN);
                mPaintNormalButton.setColor(COLOR_BUTTON_GREEN);
                mPaintSideButton.setColor(COLOR_MENU_GREEN);
                mPaintDownButton.setColor(COLOR_PRESS_GREEN);

                break;
            // The yellow case has no break and falls into default, which only breaks, so its
            // result is the same.
            case THEME_YELLOW: //yellow
                canvas.drawColor(COLOR_BACK_YELLOW);
                mPaintMenuButton.setColor(COLOR_MENU_YELLOW);
                mPaintNormalText.setColor(COLOR_TEXT_YELLOW);
                mPaintNormalSkyBlueText.setColor(COLOR_TEXT_SKYBLUE);
                mPaintNormalButton.setColor(COLOR_BUTTON_YELLOW);
                mPaintSideButton.setColor(COLOR_MENU_YELLOW);
                mPaintDownButton.setColor(COLOR_PRESS_YELLOW);
            default:
                break;
        }

        // Must be reset here because the branch below raises it for one layout and the field keeps
        // its value between draws.
        ROUND_ANGLE = 10;
        double dMarginRatio = 0.005;
        if ((mKorKey == 0 || mKorKey == 4) && mCurrentKeyboard == CustomKeyboard.eKeyboardType.CJIH) {
            dMarginRatio = 0.01;
            ROUND_ANGLE = 30; //round
        }
        // All three insets are the same fraction of the keyboard height. For an 800 px keyboard:
        // 800 × 0.005 × 1.5 = 6 px normally, and 800 × 0.01 × 1.5 = 12 px for CJIH variant 0 or 4.
        int side_margin = (int) (getKeyboard().getHeight() * dMarginRatio * 1.5);
        top_margin = (int) (getKeyboard().getHeight() * dMarginRatio * 1.5);

        bottom_margin = (int) (getKeyboard().getHeight() * dMarginRatio * 1.5);


        // Each key gets its background first, then its label or icon, then its popup hint, so text
        // always lies over its own key.
        for (Key key : getKeyboard().getKeys()) {
            bKeyDraw = false;
            if(mCurrentKeyboard == CustomKeyboard.eKeyboardType.CJIH) {
                // These codes are drawn as menu keys with the menu paint, or the press paint while
                // held. Every other code falls to the default branch and gets the normal key
                // treatment below.
                switch (key.codes[0]) {
                    case -10001:
                    case -1030:
                    case -1021:
                    case -1011:
                    case Keyboard.KEYCODE_SHIFT:
                    case 46:
                    case -1041:
                    case -1040:
                    case Keyboard.KEYCODE_DELETE:
                    case Keyboard.KEYCODE_DONE:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            canvas.drawRoundRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, ROUND_ANGLE, ROUND_ANGLE, (key.codes[0] == downkeyCode) ? mPaintDownButton : mPaintMenuButton);
                        } else {
                            canvas.drawRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, (key.codes[0] == downkeyCode) ? mPaintDownButton : mPaintMenuButton);
                        }
                        break;
                    default:
                        bKeyDraw = true;
                }
                // Layout variants 2 and 3 hide the background of some letter keys and widen others
                // to a fixed share of the screen width. For a 1080 px screen that is (int)(1080 ×
                // 0.33) = 356 px or (int)(1080 × 0.34) = 367 px. Codes not listed keep their own
                // width and are drawn.
                if (bKeyDraw) {
                    int Keywidth = key.width;
                    if(mKorKey == 2) {
                        switch (key.codes[0]) {
                            case 12601:
                            case 12609:
                            case 12618:
                            case 12619:
                            case 12620:
                            case 12621:
                            case 12622:
                                bKeyDraw = false;
                                break;
                            case 12593:
                            case 12596:
                            case 12613:
                            case 12615:
                            case 12610:
                                Keywidth = (int)(screenWidth * 0.33);
                                bKeyDraw = true;
                                break;
                            case 12599:
                            case 12616:
                                Keywidth = (int)(screenWidth * 0.34);
                                bKeyDraw = true;
                                break;
                        }
                    }else if (mKorKey == 3) {
                        switch (key.codes[0]) {
                            case 12596:
                            case 12601:
                            case 12610:
                            case 12615:
                            case 12620:
                            case 12618:
                            case 12622:
                                 bKeyDraw = false;
                                break;
                            case 12593:
                            case 12613:
                            case 12609:
                            case 12619:
                            case 12621:
                                Keywidth = (int)(screenWidth * 0.33);
                                bKeyDraw = true;
                                break;
                            case 12599:
                            case 12616:
                                Keywidth = (int)(screenWidth * 0.34);
                                bKeyDraw = true;
                                break;
                        }
                    }
                    if(bKeyDraw) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            canvas.drawRoundRect(key.x + side_margin, key.y + top_margin, key.x + Keywidth - side_margin, key.y + key.height - bottom_margin, ROUND_ANGLE, ROUND_ANGLE, mPaintNormalButton);
                        } else {
                            canvas.drawRect(key.x + side_margin, key.y + top_margin, key.x + Keywidth - side_margin, key.y + key.height - bottom_margin, mPaintNormalButton);
                        }
                    }
                    // The press overlay uses the key's own width, not the widened one. It is drawn
                    // even when the background above was skipped.
                    if (key.codes[0] == downkeyCode) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            canvas.drawRoundRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, ROUND_ANGLE, ROUND_ANGLE, mPaintDownButton);
                        } else {
                            canvas.drawRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, mPaintDownButton);

                        }

                    }
                }

            }else if(mCurrentKeyboard == CustomKeyboard.eKeyboardType.ENG_QWERTY){
                // In ENG_QWERTY the listed codes get the menu paint, code 0 gets no background,
                // and all others get the normal key paint.
                switch (key.codes[0]) {
                    case -10001:
                    case -1030:
                    case -1021:
                    case -1011:
                    case Keyboard.KEYCODE_DELETE:
                    case Keyboard.KEYCODE_DONE:
                    case Keyboard.KEYCODE_SHIFT:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            canvas.drawRoundRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, ROUND_ANGLE, ROUND_ANGLE, (key.codes[0] == downkeyCode) ? mPaintDownButton : mPaintMenuButton);
                        } else {
                            canvas.drawRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, (key.codes[0] == downkeyCode) ? mPaintDownButton : mPaintMenuButton);
                        }
                        break;
                    case 0:
                        break;
                    default:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            canvas.drawRoundRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, ROUND_ANGLE, ROUND_ANGLE, (key.codes[0] == downkeyCode) ? mPaintDownButton : mPaintNormalButton);
                        } else {
                            canvas.drawRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, (key.codes[0] == downkeyCode) ? mPaintDownButton : mPaintNormalButton);
                        }
                    }
            } else {
                // The other keyboard types use three groups: menu-coloured keys, side-coloured
                // keys, and normal keys. In a Java switch the position of default does not matter,
                // so -7777 still reaches its own case below.
                switch (key.codes[0]) {
                    case -1021:
                    case -1011:
                    case CustomKeyboardIME.KEYCODE_SPACE: //space
                    case Keyboard.KEYCODE_DELETE:
                    case Keyboard.KEYCODE_DONE:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                canvas.drawRoundRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, ROUND_ANGLE, ROUND_ANGLE, (key.codes[0] == downkeyCode) ? mPaintDownButton : mPaintMenuButton);
                            } else {
                                canvas.drawRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, (key.codes[0] == downkeyCode) ? mPaintDownButton : mPaintMenuButton);
                            }
                        break;
                    case -1044:
                    case -1043:
                    case -1042:
                    case -1041:
                    case -1040:
                    case -1031:
                    case -1032:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            canvas.drawRoundRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, ROUND_ANGLE, ROUND_ANGLE, (key.codes[0] == downkeyCode) ? mPaintDownButton : mPaintSideButton);
                        } else {
                            canvas.drawRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, (key.codes[0] == downkeyCode) ? mPaintDownButton : mPaintSideButton);
                        }
                        break;
                    default:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            canvas.drawRoundRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, ROUND_ANGLE, ROUND_ANGLE, (key.codes[0] == downkeyCode) ? mPaintDownButton : mPaintNormalButton);
                        } else {
                            canvas.drawRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, (key.codes[0] == downkeyCode) ? mPaintDownButton : mPaintNormalButton);
                        }
                        break;
                    // Several keys can share code -7777, so code alone cannot tell which one is
                    // held. The label saved on touch down is compared instead. The key labelled
                    // ^_^ uses the side colour and the rest use the normal colour.
                    case -7777: // multi-character key, pressed state compared by label
                        if (key.label.equals("^_^")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                canvas.drawRoundRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, ROUND_ANGLE, ROUND_ANGLE, (key.label.equals(downkeyLabel) ? mPaintDownButton : mPaintSideButton));
                            } else {
                                canvas.drawRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, (key.label.equals(downkeyLabel) ? mPaintDownButton : mPaintSideButton));
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                canvas.drawRoundRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, ROUND_ANGLE, ROUND_ANGLE, (key.label.equals(downkeyLabel) ? mPaintDownButton : mPaintNormalButton));
                            } else {
                                canvas.drawRect(key.x + side_margin, key.y + top_margin, key.x + key.width - side_margin, key.y + key.height - bottom_margin, (key.label.equals(downkeyLabel) ? mPaintDownButton : mPaintNormalButton));
                            }
                        }
                        break;
                }
            }

            // Letter codes a to z ignore key.label and take their case from mShift: code 'q' with
            // shift on shows "Q". A key with no codes or no label gets an empty string and draws
            // no text.
            String label;
            if (key.codes.length > 0) {
                if (key.codes[0] >= 'a' && key.codes[0] <= 'z') {
                    if (mShift) {
                        label = String.valueOf((char) Character.toUpperCase(key.codes[0]));
                    } else {
                        label = String.valueOf((char) Character.toLowerCase(key.codes[0]));
                    }
                } else if (key.label != null) {
                    label = key.label.toString();
                } else {
                    label = "";
                }

            } else {
                label = "";
            }

            // The label switch runs only for a non-empty label, which in turn requires at least
            // one code, so key.codes[0] is always present there.
            boolean bImageDraw = false;
            if (label.length() > 0) {
                // Delete, enter, shift and space are drawn as icons further down rather than as
                // text. Most text baselines sit at the key centre plus a fraction of its height:
                // for a 120 px key, y + 60 + 20 = y + 80.
                switch (key.codes[0]) {
                    case Keyboard.KEYCODE_DELETE: // backspace
                    case Keyboard.KEYCODE_DONE: //enter
                    case Keyboard.KEYCODE_SHIFT:
                    case CustomKeyboardIME.KEYCODE_SPACE: // space
                        bImageDraw = true;
                        break;
                    // Turns bold off on the shared paint. The later branches set it back to true
                    // before drawing.
                    case -9999:
                        mPaintNormalText.setFakeBoldText(false);
                        mPaintNormalText.setTextSize(key.height / 4);
                        canvas.drawText(label, key.x + (key.width / 2), key.y + (key.height / 2) + (key.height / 6), mPaintNormalText);
                        break;
                    // On the HANJA keyboard the label is drawn a little above centre, and
                    // key.text, if set, is drawn below it in the menu paint. That text is cut with
                    // an ellipsis to the key width.
                    case -7777:
                        if (key.label.equals("^_^")) {
                            mPaintMenuText.setTextSize((float)(key.height * 0.35));
                            canvas.drawText(label, key.x + (key.width / 2), key.y + (key.height / 2) + (key.height / 6), mPaintMenuText);
                        } else {
                            if(mCurrentKeyboard == CustomKeyboard.eKeyboardType.HANJA) {
                                mPaintNormalText.setFakeBoldText(true);
                                mPaintNormalText.setTextSize((float)(key.height * 0.4));
                                canvas.drawText(label, key.x + (key.width / 2), key.y + (key.height / 2) + (key.height / 20), mPaintNormalText);
                                if (key.text != null) {
                                    mPaintMenuText.setTextSize(key.height / 4);
                                    TextPaint tp = new TextPaint(mPaintMenuText);
                                    CharSequence ellipsizedText = TextUtils.ellipsize(key.text, tp, key.width, TruncateAt.END);
                                    canvas.drawText(ellipsizedText.toString(), key.x + (key.width / 2), key.y + (key.height / 2) + (key.height / 3), mPaintMenuText);
                                }
                            } else {
                                mPaintNormalText.setFakeBoldText(true);
                                mPaintNormalText.setTextSize((float)(key.height * 0.4));
                                canvas.drawText(label, key.x + (key.width / 2), key.y + (key.height / 2) + (key.height / 6), mPaintNormalText);
                            }
                        }
                        break;
                    // Menu and side keys: label at 30 percent of key height in the menu text
                    // paint.
                    case -10001:
                    case -1044:
                    case -1043:
                    case -1042:
                    case -1041:
                    case -1040:
                    case -1032:
                    case -1031:
                    case -1030:
                    case -1021:
                    case -1011:
                        mPaintMenuText.setFakeBoldText(true);
                        mPaintMenuText.setTextSize((float)(key.height * 0.3));
                        canvas.drawText(label, key.x + (key.width / 2), key.y + (key.height / 2) + (key.height / 6), mPaintMenuText);
                        break;
                    // The period key uses normal text colour on ENG_QWERTY, where it has a normal
                    // background. Elsewhere it uses menu text, because there it has a menu
                    // background.
                    case 46:
                        if (mCurrentKeyboard == CustomKeyboard.eKeyboardType.ENG_QWERTY) {
                            mPaintNormalText.setFakeBoldText(true);
                            mPaintNormalText.setTextSize(key.height / 2);
                            canvas.drawText(label, key.x + (key.width / 2), key.y + (key.height / 2) + (key.height / 6), mPaintNormalText);
                        } else {
                            mPaintMenuText.setFakeBoldText(true);
                            mPaintMenuText.setTextSize(key.height / 2);
                            canvas.drawText(label, key.x + (key.width / 2), key.y + (key.height / 2) + (key.height / 6), mPaintMenuText);
                        }
                        break;
                    // These two codes use a much larger glyph with a lower baseline (centre + 35
                    // percent of height). Code 12623 uses sky blue on the gray and yellow themes.
                    case 12627:
                        mPaintNormalText.setFakeBoldText(true);
                        mPaintNormalText.setTextSize((float)(key.height * 0.75));
                        canvas.drawText(label, key.x + (key.width / 2), key.y + (key.height / 2) + (float)(key.height * 0.35), mPaintNormalText);
                        break;
                    case 12623:
                        mPaintNormalText.setFakeBoldText(true);
                        mPaintNormalText.setTextSize((float)(key.height * 0.8));
                        mPaintNormalSkyBlueText.setFakeBoldText(true);
                        mPaintNormalSkyBlueText.setTextSize((float)(key.height * 0.8));
                        canvas.drawText(label, key.x + (key.width / 2), key.y + (key.height / 2) + (float)(key.height * 0.35), (mTheme == THEME_GRAY || mTheme == THEME_YELLOW) ? mPaintNormalSkyBlueText : mPaintNormalText);

                        break;
                    // Under layout variants 2 and 3 some of these codes have no background drawn,
                    // yet their label is still drawn here.
                    case 12641:
                    case 12643:
                    case 12618:
                    case 12619:
                    case 12620:
                    case 12621:
                    case 12622:
                    case 12601:
                    case 12613:
                    case 12596:
                    case 12593:
                    case 12599:
                    case 12616:
                    case 12615:
                    case 12610:
                    case 12609:
                        mPaintNormalText.setFakeBoldText(true);
                        mPaintNormalText.setTextSize((float)(key.height * 0.4));
                        canvas.drawText(label, key.x + (key.width / 2), key.y + (key.height / 2) + (key.height / 5), mPaintNormalText);
                        break;
                    default:

                        mPaintNormalText.setFakeBoldText(true);
                        mPaintNormalText.setTextSize((float)(key.height * 0.3));
                        // The X scale stays set on the shared paint for every key drawn after this
                        // one, in this pass and in later ones.
                        mPaintNormalText.setTextScaleX((float) mScaleHeight);
                        canvas.drawText(label, key.x + (key.width / 2), key.y + (key.height / 2) + (key.height / 6), mPaintNormalText);
                        break;
                }
            }

            // The menu text paint is the default for icons. Only the space key on SPECIAL or HANJA
            // uses the normal text paint.
            if (bImageDraw) {
                Paint imagePaint = mPaintMenuText;

                if (key.codes[0] == CustomKeyboardIME.KEYCODE_SPACE) { // spacebar
                    imagePaint = mPaintNormalText;
                    // SPECIAL and HANJA always use the white space icon. Other keyboards pick the
                    // icon by theme.
                    if (mCurrentKeyboard == CustomKeyboard.eKeyboardType.SPECIAL || mCurrentKeyboard == CustomKeyboard.eKeyboardType.HANJA) {
                        mImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_space_white_1);
                    } else {
                        imagePaint = mPaintMenuText;
                        // Each of the four themes chooses its own space icon. Any other theme value
                        // leaves mImage null.
                        if(mTheme == THEME_GRAY){
                            mImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_space_white_1);
                        } else if(mTheme == THEME_BLUE){
                            mImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_space_blue_1);
                        } else if(mTheme == THEME_GREEN){
                            mImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_space_green_1);
                        }else if(mTheme == THEME_YELLOW){
                            mImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_space_black_1);
                        }
                    }
                } else if (key.codes[0] == Keyboard.KEYCODE_DELETE) { //backspace
                    mImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_backspace);
                } else if (key.codes[0] == Keyboard.KEYCODE_DONE ) { //enter
                    UL.e("enter image", "mVariation:"+mVariation, "mFlag:"+mFlag);

                    // The first enter icon is used unless the field's variation is web edit text
                    // (with a flag other than 180224), web password or URI, or its flag equals the
                    // no-suggestions flag.
                    if ((mVariation != InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT || mFlag == 180224)
                            && mVariation != InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                            && mVariation != InputType.TYPE_TEXT_VARIATION_URI
                            && mFlag != InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) {
                        mImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_enter_new);
                    } else {
                        mImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_enter_search_red);
                    }
                } else if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {
                    mImage = BitmapFactory.decodeResource(getResources(), mCaps ? R.drawable.ic_shift_caps : R.drawable.ic_shift);
                }

                Rect texBounds;

                // The delete icon box is the key's middle half, stretched 40 px up and down. For a
                // 200×120 key at the origin: left 50, top 30 − 40 = −10, right 150, bottom 90 + 40
                // = 130. It grows 20 px on each side in ENG_QWERTY, and by height/30 for CJIH
                // variant 4.
                if(key.codes[0] == Keyboard.KEYCODE_DELETE){
                    texBounds = new Rect(key.x + (key.width / 4), key.y + (key.height / 4) - 40, key.x
                            + (key.width / 4) * 3, key.y + (key.height / 4) * 3 + 40);
                    if(mCurrentKeyboard == CustomKeyboard.eKeyboardType.ENG_QWERTY){
                        texBounds.left -= 20;
                        texBounds.top -= 20;
                        texBounds.right += 20;
                        texBounds.bottom += 20;
                    }
                    if(mCurrentKeyboard == CustomKeyboard.eKeyboardType.CJIH && mKorKey == 4){
                        int iMargin = key.height / 30;
                        texBounds.left = texBounds.left - iMargin;
                        texBounds.top = texBounds.top - iMargin;
                        texBounds.right = texBounds.right + iMargin;
                        texBounds.bottom = texBounds.bottom + iMargin;
                    }
                }
                else if(key.codes[0] == Keyboard.KEYCODE_DONE){
                    texBounds = new Rect(key.x + (key.width / 4), key.y + (key.height / 4) - 40, key.x
                            + (key.width / 4) * 3, key.y + (key.height / 4) * 3 + 40);
                    //ENTER 아미지 사이즈 조절
                    if(mCurrentKeyboard == CustomKeyboard.eKeyboardType.CJIH && (mKorKey ==0 || mKorKey == 4) && mKorKey != 4){
                        int iMargin = key.height / 10;
                        texBounds.left = texBounds.left + iMargin;
                        texBounds.top = texBounds.top + iMargin;
                        texBounds.right = texBounds.right - iMargin;
                        texBounds.bottom = texBounds.bottom - iMargin;
                    }

                } else if(key.codes[0] == CustomKeyboardIME.KEYCODE_SPACE){
                    // The space icon box spans the middle three quarters of the key width. The
                    // other icons use the middle half.
                    texBounds = new Rect(key.x + (key.width / 8), key.y + (key.height / 4), key.x
                            + (key.width / 8) * 7, key.y + (key.height / 4) * 3 + 40);
                } else{
                    texBounds = new Rect(key.x + (key.width / 4), key.y + (key.height / 4), key.x
                            + (key.width / 4) * 3, key.y + (key.height / 4) * 3 + 40);
                }

                // Scales the bitmap to fit the box, keeping its aspect ratio, and centres it.
                DrawImageInRectangle(canvas, mImage, texBounds, imagePaint);
            }

            // Popup hints are small marks in the key's upper right corner. Widths are divided as
            // integers before multiplying: a 140 px key gives 140/7 = 20, then 20 × 5.5 = 110 px
            // from the key's left edge.
            if (key.popupCharacters != null) {

                if ((key.codes[0] >= 'a' && key.codes[0] <= 'z')) {


                    mPaintNormalText.setTextScaleX((float) mScaleHeight);
                    mPaintNormalText.setTextSize(key.height / 8);

                    canvas.drawText(key.popupCharacters.toString(), (key.x + (key.width / 7) * 5.5f), (key.y + ((key.height / 7) * 1.5f)), mPaintNormalText);
                } else  {


                    // These two codes draw a fixed hint glyph, whatever their popup text is,
                    // before the chains below run.
                    if(key.codes[0] == 12627){
                        mPaintNormalText.setTextSize(key.height / 3);
                        mPaintNormalText.setTextScaleX((float) mScaleHeight);
                        canvas.drawText("ㅓ", (key.x + (key.width / 8) * 6.3f), (key.y + ((key.height / 4) * 1.5f)), mPaintNormalText);

                    } else if(key.codes[0] == 12623){
                        mPaintNormalText.setTextSize(key.height / 3);
                        mPaintNormalText.setTextScaleX((float) mScaleHeight);
                        canvas.drawText("ㅏ", (key.x + (key.width / 8) * 7), (key.y + ((key.height / 4) * 2)), mPaintNormalText);

                    }

                  // Menu keys show their hint at height/6 on ENG_QWERTY or for code -1030, and at
                  // height/5 otherwise.
                  if (key.codes[0] == -10001 || key.codes[0] == -1030 || key.codes[0] == -1021 || key.codes[0] == -1011) {
                        boolean keyupper = false;

                        if (mCurrentKeyboard == CustomKeyboard.eKeyboardType.ENG_QWERTY) {
                            keyupper = true;
                        }

                        if (key.codes[0] == -1030) {
                            keyupper = true;
                        }
                            mPaintMenuText.setTextSize(key.height / ((keyupper) ? 6 : 5));
                        mPaintMenuText.setTextScaleX((float) mScaleHeight);
                        canvas.drawText(key.popupCharacters.toString(), (key.x + (key.width / 8) * 6.5f), (key.y + ((key.height / 7) * 2f)), mPaintMenuText);

                    } else if (key.codes[0] == Keyboard.KEYCODE_DONE) { // long press starts voice input

                        // The enter key shows a mic icon as its hint. It is sized at height/4.5,
                        // which is about 26 px for a 120 px key.
                        mImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mic);

                        int left_pos = (int) (key.x + (key.width / 8) * 5.9f);
                        int top_pos = (int) (key.y + ((key.height / 7) * 2.3f));
                        int icon_size = (int) (key.height / 4.5f);

                        Rect texBounds = new Rect(left_pos, top_pos, left_pos + icon_size, top_pos - icon_size);
                        DrawImageInRectangle(canvas, mImage, texBounds, mPaintMenuText);

                    } else if (key.codes[0] == 46 && mCurrentKeyboard != CustomKeyboard.eKeyboardType.ENG_QWERTY) {
                            mPaintMenuText.setTextSize(key.height / 8);
                            mPaintMenuText.setTextScaleX((float) mScaleHeight);

                            canvas.drawText(key.popupCharacters.toString(), (key.x + (key.width / 8) * 6.5f), (key.y + ((key.height / 7) * 1.5f)), mPaintMenuText);
                    } else {
                           // A hint of "-" is drawn as a heavy bar at height/10. Other hints use
                           // height/8, and the period keeps its own position.
                           boolean  bSub = "-".equals(key.popupCharacters.toString());
                            mPaintNormalText.setTextSize(key.height / ((bSub)? 10 : 8 ));
                            mPaintNormalText.setTextScaleX((float) mScaleHeight);
                            if (key.codes[0] == 46) //dot
                                canvas.drawText(key.popupCharacters.toString(), (key.x + (key.width / 8) * 6.5f), (key.y + ((key.height / 7) * 1.5f)), mPaintNormalText);
                            else
                                canvas.drawText((bSub)? "━" : key.popupCharacters.toString(), (key.x + (key.width / 8) * 7.0f), (key.y + ((key.height / 7) * 1.5f)), mPaintNormalText);
                    }



                }

            }
        }


        // Drawn after the key loop so the trace stays above every key.
        canvas.drawPath(mPathTrace, mPaintDragTrace); //draw Trace line
        canvas.drawPath(mPathTraceStartPosition, mPaintDragStartPosition); //draw Trace startposition line


        // Stored from the view's measured height on each draw.
        keyboardHeight = getHeight();
    }



    /**
     * Handles any key with popup characters and returns true, so the default popup does not open.
     * For 漢 it looks up the character before the cursor: a count of zero shows a toast quoting
     * that character, and any other count sends code -1012. For "voice" it starts recognition when
     * a trigger is set and enabled. For anything else it sends the first popup character as a key
     * code.
     */
    @Override
    protected boolean onLongPress(final Key popupKey) {
        if (popupKey.popupCharacters != null) {
            if ("漢".equals(popupKey.popupCharacters)) {
                CharSequence cs = mInputConnection.getTextBeforeCursor(1, 0);
                // With no text before the cursor nothing is sent, but the press still counts as
                // handled.
                if (!TextUtils.isEmpty(cs)) {
                    int count = HanjaDB.getInstance().getList(cs.toString());
                    UL.e("漢", cs, count);
                    if (count == 0) {
                        Toast.makeText(getContext(), "'" + cs + "'에 해당하는 한자가 없습니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        getOnKeyboardActionListener().onKey(-1012, null);
                    }
                }
            } else if ("voice".equals(popupKey.popupCharacters)) {
                if(mVoiceRecognitionTrigger != null){
                    if(mVoiceRecognitionTrigger.isEnabled())
                        mVoiceRecognitionTrigger.startVoiceRecognition();
                }
            } else {
                getOnKeyboardActionListener().onKey(popupKey.popupCharacters.charAt(0), null);
            }
            return true;
        } else {
            return super.onLongPress(popupKey);
        }
    }



    /**
     * Code of the key under the finger at touch down, or 0 when nothing is pressed. onDraw reads
     * it to paint the press state. The label is kept only for -7777 keys.
     */
    private int downkeyCode = 0;
    private CharSequence downkeyLabel = "";

    /**
     * Down, move and release are handled here and return without calling KeyboardView's handler.
     * Only cancel and other actions reach it, after the redraw at the end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {

        int emX = (int) me.getX();
        int emY = (int) me.getY();
        int iAction = me.getAction();
        int iCjihKeyboardCode;


        switch (iAction) {
            case MotionEvent.ACTION_DOWN:
                // Always reports code 0 as the pressed key, whatever key is under the finger.
                getOnKeyboardActionListener().onPress(0);
                // Starts a new subpath at the touch point and marks it with a 30 px circle. Both
                // paths are emptied again on release or cancel.
                mPathTrace.moveTo(emX, emY);

                mPathTraceStartPosition.moveTo(emX, emY);
                mPathTraceStartPosition.addCircle(emX, emY, 30, Path.Direction.CW);

                iCjihKeyboardCode = getKeyCodeInArea(emX, emY);
                downkeyCode = iCjihKeyboardCode;
                if(downkeyCode == -7777) {
                    downkeyLabel = getKeyLabelInArea(emX, emY);
                }
                // Adds the first key to the code list when MainLogic.IsCjik_Moum accepts it, so a
                // gesture that never moves still has its start key recorded.
                if (mPreMoveKeyCode != iCjihKeyboardCode) {

                    mPreMoveKeyCode = iCjihKeyboardCode;
                    if (MainLogic.IsCjik_Moum((char) iCjihKeyboardCode)) {
                        mlstCjicMoumKeyCodeEvent.add(String.valueOf((char) iCjihKeyboardCode));
                    }
                }

                // A touch outside every key returns before any delayed message is scheduled.
                if (getKeyInArea(emX, emY) == null) {
                    return true;
                }
                // The message id is the key code, which is how both handlers find the key again
                // and how removeMessages cancels them. A long press fires after 500 ms and the
                // first repeat after 200 ms.
                if (getKeyInArea(emX, emY).popupCharacters != null) {
                    mLongPressHandler.sendEmptyMessageDelayed(iCjihKeyboardCode, mLongPressTimeout);
                }
                if (getKeyRepeatAbleInArea(emX, emY)) {
                    mRepeatHandler.sendEmptyMessageDelayed(iCjihKeyboardCode, mRepeatTime);
                }

                postInvalidate();
                return true;

            // Extends the trace. The key logic runs only when the finger crosses onto a different
            // key, including moving off all keys (code -1).
            case MotionEvent.ACTION_MOVE:
                mPathTrace.lineTo(emX, emY);

                iCjihKeyboardCode = getKeyCodeInArea(emX, emY);
                // Pending long-press and repeat messages for the key just left are cancelled
                // before the pair checks.
                if (mPreMoveKeyCode != iCjihKeyboardCode) {
                    mLongPressHandler.removeMessages(mPreMoveKeyCode);
                    mRepeatHandler.removeMessages(mPreMoveKeyCode);
                    // dragging from one key onto another enters a combined code
                    if (mPreMoveKeyCode == 12593 && iCjihKeyboardCode == 12610
                       || (mKorKey == 3 && (mPreMoveKeyCode == 12593 && iCjihKeyboardCode == 12609))) {


                        // A combined code is sent at once while the finger is still down. The key
                        // now under the finger joins the ignore list, so lifting there sends
                        // nothing more. Which pairs combine depends on layout variant 2 or 3.
                        getOnKeyboardActionListener().onKey(12594, null);
                        mlstIgnoreKey.add(getKeyInArea(emX, emY));
                    } else if (mPreMoveKeyCode == 12610 && iCjihKeyboardCode == 12593) {
                        // Some reverse drags only mark the target key ignored, sending nothing, so
                        // the gesture enters neither key.
                        mlstIgnoreKey.add(getKeyInArea(emX, emY));
                    } else if ((!(mKorKey == 3) && mPreMoveKeyCode == 12610 && iCjihKeyboardCode == 12613)
                            || (mKorKey == 3 && mPreMoveKeyCode == 12610 && iCjihKeyboardCode == 12620)) {

                        getOnKeyboardActionListener().onKey(12611, null);
                        mlstIgnoreKey.add(getKeyInArea(emX, emY));
                    } else if ((!(mKorKey == 3) && mPreMoveKeyCode == 12610 && iCjihKeyboardCode == 12596)
                            || (mKorKey == 2 && mPreMoveKeyCode == 12610 && iCjihKeyboardCode == 12621)
                            || (mKorKey == 3 && mPreMoveKeyCode == 12610 && iCjihKeyboardCode == 12613)
                            ) {
                        getOnKeyboardActionListener().onKey(1000000001, null);
                        mlstIgnoreKey.add(getKeyInArea(emX, emY));
                    } else if ((!(mKorKey == 3) && mPreMoveKeyCode == 12613 && iCjihKeyboardCode == 12610)
                            || (mKorKey == 3 && mPreMoveKeyCode == 12613 && iCjihKeyboardCode == 12621)) {

                        getOnKeyboardActionListener().onKey(12614, null);
                        mlstIgnoreKey.add(getKeyInArea(emX, emY));
                    } else if ((mPreMoveKeyCode == 12613 && iCjihKeyboardCode == 12615) ||

                            (mKorKey == 2 && mPreMoveKeyCode == 12613 && iCjihKeyboardCode == 12622)) {
                        getOnKeyboardActionListener().onKey(1000000002, null);
                        mlstIgnoreKey.add(getKeyInArea(emX, emY));
                    } else if ((mPreMoveKeyCode == 12613 && iCjihKeyboardCode == -1)) {

                        // Dragging from 12613 off every key sends the same code as the
                        // 12613-to-12610 pair. The key added to the ignore list here is null.
                        getOnKeyboardActionListener().onKey(12614, null);
                        mlstIgnoreKey.add(getKeyInArea(emX, emY));
                    } else if ((mPreMoveKeyCode == 12599 && iCjihKeyboardCode == 12616)) {

                        getOnKeyboardActionListener().onKey(12600, null);
                        mlstIgnoreKey.add(getKeyInArea(emX, emY));
                    } else if ((mPreMoveKeyCode == 12616 && iCjihKeyboardCode == 12599)) {
                        mlstIgnoreKey.add(getKeyInArea(emX, emY));
                    } else if ((mPreMoveKeyCode == 12616 && iCjihKeyboardCode == CustomKeyboardIME.KEYCODE_SPACE)) {

                        getOnKeyboardActionListener().onKey(12617, null);
                        mlstIgnoreKey.add(getKeyInArea(emX, emY));
                    }


                    // Each key crossed is appended to the code list if accepted, so a path over
                    // several keys can be merged on release.
                    mPreMoveKeyCode = iCjihKeyboardCode;
                    if (MainLogic.IsCjik_Moum((char) iCjihKeyboardCode))
                        mlstCjicMoumKeyCodeEvent.add(String.valueOf((char) iCjihKeyboardCode));
                }
                postInvalidate();
                return true;

            // Clears the press state first so the redraw shows no key held.
            case MotionEvent.ACTION_UP:

                downkeyCode = 0;
                downkeyLabel = "";
                iCjihKeyboardCode = getKeyCodeInArea(emX, emY);

                // A -7777 key sends each character of its label in order. A label "^_^" sends '^',
                // '_', '^'.
                if (iCjihKeyboardCode == -7777) {

                    //multi input
                    CharSequence keyOutputText = getKeyInArea(emX, emY).label;
                    for (int i = 0; i < keyOutputText.length(); i++) {
                        getOnKeyboardActionListener().onKey(keyOutputText.charAt(i), null);
                    }
                } else {
                    // The release key is recorded if it differs from the last one, so the list
                    // ends with the key under the finger.
                    if (mPreMoveKeyCode != iCjihKeyboardCode) {
                        mPreMoveKeyCode = iCjihKeyboardCode;
                        if (MainLogic.IsCjik_Moum((char) iCjihKeyboardCode))
                            mlstCjicMoumKeyCodeEvent.add(String.valueOf((char) iCjihKeyboardCode));
                    }

                    // With two or more recorded codes, the merged text's last character replaces
                    // the code to send, or its only character if it has one. With fewer than two,
                    // the key's own code is used.
                    if (mlstCjicMoumKeyCodeEvent.size() > 1) {
                        CharSequence keyOutputText = MainLogic.CombineMoum(mlstCjicMoumKeyCodeEvent);
                        if (keyOutputText.length() > 1)
                            iCjihKeyboardCode = keyOutputText.charAt(keyOutputText.length() - 1);
                        else
                            iCjihKeyboardCode = keyOutputText.charAt(0);
                    }
                    // Nothing is sent when the finger lifts outside every key. Messages are
                    // cancelled by the final code, which can differ from the pressed key's code
                    // after merging.
                    if (getKeyInArea(emX, emY) != null) {
                        if (getKeyInArea(emX, emY).popupCharacters != null) {

                            mLongPressHandler.removeMessages(iCjihKeyboardCode);
                        }
                        if (getKeyRepeatAbleInArea(emX, emY)) {
                            mRepeatHandler.removeMessages(iCjihKeyboardCode);
                        }
                        // A key marked by a long press, a repeat or a drag pair only leaves the
                        // ignore list here. Any other key sends the final code.
                        if (mlstIgnoreKey.contains(getKeyInArea(emX, emY))) {

                            mlstIgnoreKey.remove(getKeyInArea(emX, emY));
                        } else {
                            getOnKeyboardActionListener().onKey(iCjihKeyboardCode, null);
                        }
                    }
                }
                // Resets all per-gesture state so the next touch starts with empty lists and no
                // previous key.
                mlstCjicMoumKeyCodeEvent.clear();  //next input
                mlstIgnoreKey.clear();
                mPreMoveKeyCode = -1;
                mPathTrace.reset();
                mPathTraceStartPosition.reset();

                postInvalidate();
                // Returns false and skips KeyboardView's own release handling.
                return false;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture enters nothing, but its pending long press and repeat stop and
                // its per-gesture state is reset as on release.
                downkeyCode = 0;
                downkeyLabel = "";
                // Cancels by the last key touched, which is the key the messages were scheduled or
                // rescheduled under.
                mLongPressHandler.removeMessages(mPreMoveKeyCode);
                mRepeatHandler.removeMessages(mPreMoveKeyCode);
                mlstCjicMoumKeyCodeEvent.clear();
                mlstIgnoreKey.clear();
                mPreMoveKeyCode = -1;
                mPathTrace.reset();
                mPathTraceStartPosition.reset();
                break;
        }


        // Any other action, such as a pointer change, and a cancel after its reset above, is passed
        // on to KeyboardView after a redraw.
        postInvalidate();
        return super.onTouchEvent(me);
    }

    /**
     * Each lookup scans the keys in order and uses the first one whose isInside accepts the point.
     * Codes come from codes[0], and -1 means no key.
     */
    private int getKeyCodeInArea(int x, int y) {
        for (Key k : getKeyboard().getKeys()) {
            if (k.isInside(x, y)) {
                return k.codes[0];
            }
        }
        return -1;
    }

    /**
     * Returns an empty string when no key is under the point, and null for a key without a label.
     */
    private CharSequence getKeyLabelInArea(int x, int y) {
        for (Key k : getKeyboard().getKeys()) {
            if (k.isInside(x, y)) {
                return k.label;
            }
        }
        return "";
    }

    private boolean getKeyRepeatAbleInArea(int x, int y) {
        for (Key k : getKeyboard().getKeys()) {
            if (k.isInside(x, y)) {
                return k.repeatable;
            }
        }
        return false;
    }

    private Key getKeyInArea(int x, int y) {
        for (Key k : getKeyboard().getKeys()) {
            if (k.isInside(x, y)) {
                return k;
            }
        }
        return null;
    }

    /**
     * Delay in milliseconds before a long press or the first repeat fires. Later repeats are sent
     * every 100 ms.
     */
    private static int mLongPressTimeout = 500;
    private static int mRepeatTime = 200;

    /**
     * Finds the first key whose primary code matches the message id. It then runs the long-press
     * action and marks the key ignored, so lifting the finger afterwards sends nothing. With no
     * matching key, onLongPress receives null.
     */
    Handler mLongPressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Key longKey = null;
            for (Key k : getKeyboard().getKeys()) {
                if (k.codes[0] == msg.what) {
                    longKey = k;
                    break;
                }
            }
            onLongPress(longKey);

            mlstIgnoreKey.add(longKey);
        }
    };

    /**
     * Each message sends the key code once, marks the key ignored so release adds no extra press,
     * and reschedules itself. Repeating stops only when a move, release or cancel removes the
     * messages for that code.
     */
    Handler mRepeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getOnKeyboardActionListener().onKey(msg.what, null);

            Key repeatKey = null;
            for (Key k : getKeyboard().getKeys()) {
                if (k.codes[0] == msg.what) {
                    repeatKey = k;
                    break;
                }
            }
            if (!mlstIgnoreKey.contains(repeatKey)) {
                mlstIgnoreKey.add(repeatKey);
            }
            // keep repeating until the key is released
            sendEmptyMessageDelayed(msg.what, 100);
        }
    };

    /**
     * Fits the bitmap inside the box at its own aspect ratio and centres it. For a 100×50 bitmap
     * in an 80×80 box, the ratio 2 is greater than 1, so height becomes 80 / 2 = 40, and the image
     * sits at top offset (80 − 40) / 2 = 20.
     */
    void DrawImageInRectangle(Canvas canvas, Bitmap bitmap, Rect destinationRectangle, Paint paint) {
        int dstWidth = destinationRectangle.right - destinationRectangle.left;
        int dstHeight = destinationRectangle.bottom - destinationRectangle.top;

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();


        if ((double) srcWidth / srcHeight > (double) dstWidth / dstHeight) { // Width more extreme than height
            dstHeight = (int) (dstWidth / ((double) srcWidth / srcHeight));
        } else {
            dstWidth = (int) (dstHeight * ((double) srcWidth / srcHeight));
        }


        int dstLeft = destinationRectangle.left + ((destinationRectangle.right - destinationRectangle.left) - dstWidth) / 2;
        int dstTop = destinationRectangle.top + ((destinationRectangle.bottom - destinationRectangle.top) - dstHeight) / 2;
        canvas.drawBitmap(bitmap, null, new Rect(dstLeft, dstTop, dstLeft + dstWidth, dstTop + dstHeight), paint);
    }

    /**
     * Fits and centres like DrawImageInRectangle, then moves the corner by scaling its absolute
     * coordinates and draws the bitmap rotated by iAngle degrees.
     */
    void DrawImageInRectangleAngle(Canvas canvas, Bitmap bitmap, Rect destinationRectangle, Paint paint,int iAngle) {
        int dstWidth = destinationRectangle.right - destinationRectangle.left;
        int dstHeight = destinationRectangle.bottom - destinationRectangle.top;

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();


        if ((double) srcWidth / srcHeight > (double) dstWidth / dstHeight) { // Width more extreme than height
            dstHeight = (int) (dstWidth / ((double) srcWidth / srcHeight));
        } else {
            dstWidth = (int) (dstHeight * ((double) srcWidth / srcHeight));
        }


        int dstLeft = destinationRectangle.left + ((destinationRectangle.right - destinationRectangle.left) - dstWidth) / 2;
        int dstTop = destinationRectangle.top + ((destinationRectangle.bottom - destinationRectangle.top) - dstHeight) / 2;
        // The shift grows with the position on the canvas. A left of 200 becomes 194 and a top of
        // 100 becomes 106.
        dstLeft = (int)(dstLeft * 0.97f);
        dstTop = (int)(dstTop * 1.06f);
        Rect r = new Rect(dstLeft, dstTop, dstLeft + dstWidth, dstTop + dstHeight);



        // save and restore keep the rotation from affecting anything drawn after this call.
        canvas.save();
        canvas.rotate(iAngle, dstLeft, dstTop);

        // draws the bitmap rotated by iAngle around its top-left corner
        canvas.drawBitmap(bitmap, null, r, paint);

        canvas.restore();
    }
}
