/*
 * Composes and decomposes Hangul text one keystroke at a time for a custom keyboard, working on
 * compatibility jamo and precomposed syllables. GetUnicodeCategory sorts a code point into
 * syllable, jamo or other, and KorMakeProcess uses that category to pick a path. That path either
 * joins two jamo into a syllable, a compound vowel or a different consonant, or adds a jamo to an
 * existing syllable. KorDeleteProcess strips the last component from a syllable. Both work by
 * arithmetic on syllable codes using three index tables, and MergeJaso turns table indexes back
 * into a syllable. One static flag, isReul, carries state from one KorMakeProcess call to the
 * next.
 */
package com.selmelor.rollcakesoft.customkeyboard;

import java.util.List;

public class MainLogic {

    ///////////////////////////////////////////////////////////////////////////
    // Public Enum Type
    ///////////////////////////////////////////////////////////////////////////
    public enum eUnicodeCategory {
        /**
         * Returned for any code point outside both ranges that GetUnicodeCategory tests.
         */
        NOT_KOR,
        /**
         * Precomposed syllables from 0xAC00 to 0xD7A3, which both processing methods split into
         * table indexes by arithmetic.
         */
        KOR_WANSUNG,
        /**
         * Compatibility jamo in 0x3130..0x318F, the block that every character in the three jamo
         * tables comes from.
         */
        KOR_JAMO
    }

    ///////////////////////////////////////////////////////////////////////////
    // private Constant
    ///////////////////////////////////////////////////////////////////////////
    private static final int ㄱ = 0;
    /**
     * Each constant equals its consonant's position in m_ChoSungTbl: ㄱ above is 0, this ㄲ is 1,
     * and ㅎ is 18, the last of 19 initials.
     */
    private static final int ㄲ = 1;
    private static final int ㄴ = 2;
    private static final int ㄷ = 3;
    private static final int ㄸ = 4;
    private static final int ㄹ = 5;
    private static final int ㅁ = 6;
    private static final int ㅂ = 7;
    private static final int ㅃ = 8;
    private static final int ㅅ = 9;
    private static final int ㅆ =10;
    private static final int ㅇ =11;
    private static final int ㅈ =12;
    private static final int ㅉ =13;
    private static final int ㅊ =14;
    private static final int ㅋ =15;
    private static final int ㅌ =16;
    private static final int ㅍ =17;
    private static final int ㅎ =18;

    ///////////////////////////////////////////////////////////////////////////
    // private variable
    ///////////////////////////////////////////////////////////////////////////
    private static String m_ChoSungTbl = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";   // 초성
    /**
     * Holds 28 entries whose index 0 is a space that stands for no final consonant, so the
     * positions match Unicode final numbering, e.g. ㄺ is 9 and ㅎ is 27.
     */
    private static String m_JongSungTbl = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ"; // 종성
    /**
     * Holds 21 medial vowels in Unicode order, from ㅏ at 0 to ㅣ at 20; the case numbers in the
     * vowel switches below are these positions.
     */
    private static String m_JungSungTbl = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";  // 중성
    private static int m_UniCodeHangulJamoBase = 0x3130;                // 한글 호환 자모 unicode 영역 시작
    private static int m_UniCodeHangulJamoLast = 0x318F;                // 한글 호환 자모 unicode 영역 끝
    /**
     * Every syllable equals this base plus (initial*21 + medial)*28 + final; 19*21*28 = 11172
     * codes end exactly at the last value below.
     */
    private static int m_UniCodeHangulWansungBase = 0xac00;             // 완성형 한글 unicode 첫코드: 가
    private static int m_UniCodeHangulWansungLast = 0xD7A3;             // 완성형 한글 unicode 끝코드: 힣

    /**
     * Static, so one value is shared by every caller and persists between calls; only the jamo ㄹ +
     * ㄴ case in KorMakeProcess reads or changes it.
     */
    private static boolean isReul = false;

    // 입력받은 UNICODE 가 완성 또는 자모 인지의 여부 반환
    public static eUnicodeCategory GetUnicodeCategory(int uniCode)
    {
        // The two ranges do not overlap, so the order of the checks does not change the result;
        // the bounds are inclusive at both ends.
        if(uniCode >= m_UniCodeHangulWansungBase && uniCode <= m_UniCodeHangulWansungLast)
            return eUnicodeCategory.KOR_WANSUNG;
        else if(uniCode >= m_UniCodeHangulJamoBase && uniCode <= m_UniCodeHangulJamoLast)
            return eUnicodeCategory.KOR_JAMO;

        return  eUnicodeCategory.NOT_KOR;
    }

    // 완성형 글자에서 마지막 자소 하나 제거
    public static CharSequence KorDeleteProcess(char inputCode)
    {
        // Stays empty for any input that is not a precomposed syllable, so callers get "" for
        // jamo, Latin letters and digits.
        CharSequence s = "";

        int nUniCode;
        int nCharPos;

        String strJongsung;
        String strChosung;
        String strJungsung;

        int nJungsung;
        int nJongsung;
        int nChosung;

        eUnicodeCategory UniCategory;

        // The char widens to int here, so the same range test serves both this method and
        // KorMakeProcess.
        UniCategory = GetUnicodeCategory(inputCode);

        if(UniCategory == eUnicodeCategory.KOR_WANSUNG)
        {
            // 완성형 한글일 경우에만 처리
            nUniCode = inputCode - m_UniCodeHangulWansungBase;
            // Splits the offset from the base: 588 (21*28) codes per initial, then 28 per medial.
            // For '과', offset 252 gives initial 0, nCharPos 252, medial 9 (ㅘ) and final 0.
            nChosung = nUniCode /  (21*28);
            nCharPos = nUniCode % (21*28);
            nJungsung = nCharPos / 28;
            nJongsung = nCharPos % 28;

            String strTemp = "";

            // These lookups are safe for any syllable, because the decomposed indexes are always
            // within 0..18, 0..20 and 0..27.
            strChosung = String.valueOf(m_ChoSungTbl.charAt(nChosung));
            strJungsung = String.valueOf(m_JungSungTbl.charAt(nJungsung));
            strJongsung = String.valueOf(m_JongSungTbl.charAt(nJongsung));

            // With no final, the vowel is the last thing typed, so the vowel shrinks or goes away;
            // otherwise only the final changes and the vowel is kept.
            if(nJongsung == 0)
            {
                //종성이 없을경우, 겹모음은 앞 모음으로 변환, 홑모음은 제거
                switch(nJungsung)
                {
                    // Each compound vowel keeps only its first part, so '과' (medial 9) becomes
                    // '고'.
                    case 9:  // ㅘ -> ㅗ
                    case 10: // ㅙ -> ㅗ
                    case 11: // ㅚ -> ㅗ
                        strTemp = "ㅗ";
                        break;

                    case 14: // ㅝ -> ㅜ
                    case 15: // ㅞ -> ㅜ
                    case 16: // ㅟ -> ㅜ
                        strTemp = "ㅜ";
                        break;

                    case 19: // ㅢ -> ㅡ
                        strTemp = "ㅡ";
                        break;
                }
                strJungsung = strTemp;
            }
            else
            {
                //종성이 있을경우, 겹받침은 앞 자음으로 변환, 홑받침은 제거
                switch(nJongsung)
                {
                    // ㄲ counts as two ㄱ strokes, so deleting one leaves a single ㄱ final, just
                    // like ㄳ.
                    case 2: // ㄲ
                    case 3: // ㄳ
                        strJongsung = "ㄱ";
                        break;

                    case 5: // ㄵ
                    case 6: // ㄶ
                        strJongsung = "ㄴ";
                        break;

                    case 9:  // ㄺ
                    case 10: // ㄻ
                    case 11: // ㄼ
                    case 12: // ㄽ
                    case 13: // ㄾ
                    case 14: // ㄿ
                    case 15: // ㅀ
                        // Every ㄹ-led compound final drops its second consonant, so '닭' (final 9)
                        // becomes '달'.
                        strJongsung = "ㄹ";
                        break;

                    case 18: // ㅄ
                        strJongsung = "ㅂ";
                        break;

                    default:
                        // The space is index 0 of m_JongSungTbl, so a simple final is removed
                        // entirely: '각' becomes '가'.
                        strJongsung = " ";//공백
                        break;
                }
            }

            // Only reached empty from the no-final branch, since the final branch leaves
            // strJungsung as the table character.
            if(strJungsung.length() ==0)
            {
                s = strChosung; //중성이 없으면 초성만 반환
            }
            else
            {
                // Looking the kept characters back up gives their new indexes; in the final branch
                // the medial index is unchanged.
                nJungsung = m_JungSungTbl.indexOf(strJungsung);
                nJongsung = m_JongSungTbl.indexOf(strJongsung);
                // Rebuilds the code from the same initial: '닭' is 0xAC00+1773 with nCharPos 9, and
                // the new final ㄹ (8) gives 0xAC00+1764+8, which is '달'.
                nUniCode = inputCode - nCharPos + (nJungsung*28) + nJongsung;
                s = String.valueOf((char)nUniCode);
            }
        }

        return s;
    }

    /**
     * The nKorKey of -1 makes bDefaultCheckEnable false, so the repeated-consonant conversions (ㄱ
     * + ㄱ => ㅋ and so on) stay active.
     */
    public static CharSequence KorMakeProcess(eUnicodeCategory CharCategory, char ExistCode, char InputCode)
    {
        // The result is whatever the four-argument form returns, including its two-character
        // fallback when no rule applies.
        return KorMakeProcess(-1, CharCategory, ExistCode,InputCode);
    }

    // 입력받은 자모를 완성형으로 조합
    public static CharSequence KorMakeProcess(int nKorKey, eUnicodeCategory CharCategory, char ExistCode , char InputCode)
    {
        int nExistCharPos;

        String strExistJongsung;
        String strExistChosung;
        String strExistJungsung;

        int nExistJungsung;
        int nExistJongsung;
        int nExistChosung;
        int nInputJungsung;
        int nInputChosung;

        int temp;

        // nKorKey 이 1보다 크고 4가 아니면 같은 자음 반복 입력에 의한 변환을 대부분 하지 않음
        boolean bDefaultCheckEnable = ( (nKorKey > 1) && (nKorKey != 4) );

        // Left empty whenever no rule matches; the check at the end then returns both characters
        // side by side.
        CharSequence s = "";

        // Both characters are loose jamo; each is looked up as initial and as vowel to find out
        // which kind it is.
        if(CharCategory == eUnicodeCategory.KOR_JAMO) {
            // indexOf returns -1 for a character missing from a table, so a consonant gives cho >=
            // 0 and jung -1, and a vowel the reverse; compound finals such as ㄳ are in neither.
            nExistChosung = m_ChoSungTbl.indexOf(ExistCode);
            nExistJungsung = m_JungSungTbl.indexOf(ExistCode);

            nInputChosung = m_ChoSungTbl.indexOf(InputCode);
            nInputJungsung = m_JungSungTbl.indexOf(InputCode);

            // True unless both are initials, so consonant + consonant goes to the else branch and
            // every other pairing is tested here.
            if( (nExistChosung < 0) || (nInputChosung < 0) )
            {
                // Consonant then vowel makes an open syllable: ㄱ (0) + ㅏ (0) gives 0xAC00, '가'.
                if ((nExistChosung >= 0) && (nInputJungsung >= 0)) { // [초성 + 중성] 의 처리
                    s = MergeJaso(String.valueOf(ExistCode), String.valueOf(InputCode), "");
                } else if ((nExistJungsung >= 0) && (nInputJungsung >= 0)) {
                    CharSequence chJamo = "";   // 중성 + 중성 인 경우의 겹 모음 처리
                    switch (nExistJungsung) {
                        case 0:     // ㅏ
                            if (nInputJungsung == 0)    // ㅏ + ㅏ => ㅑ
                                chJamo = "ㅑ";
                            else if (nInputJungsung == 1 || nInputJungsung == 16)    // ㅏ + ㅐ, ㅏ + ㅟ => ㅒ
                                chJamo = "ㅒ";
                            else if (nInputJungsung == 20)    // ㅏ + ㅣ => ㅐ
                                chJamo = "ㅐ";
                            break;
                        case 1:     // ㅐ
                            if (nInputJungsung == 0)    // ㅐ + ㅏ => ㅒ
                                chJamo = "ㅒ";
                            break;
                        case 2:     // ㅑ
                            if (nInputJungsung == 18)    // ㅑ + ㅡ => ㅠ
                                chJamo = "ㅠ";
                            else if (nInputJungsung == 20)    // ㅑ + ㅣ => ㅒ
                                chJamo = "ㅒ";
                            break;
                        case 4:     // ㅓ
                            if (nInputJungsung == 0)    // ㅓ + ㅏ => ㅘ
                                chJamo = "ㅘ";
                            else if (nInputJungsung == 8)    // ㅓ + ㅗ => ㅛ
                                chJamo = "ㅛ";
                            else if (nInputJungsung == 18)    // ㅓ + ㅡ => ㅗ
                                chJamo = "ㅗ";
                            else if (nInputJungsung == 20)    // ㅓ + ㅣ => ㅔ
                                chJamo = "ㅔ";
                            else if (nInputJungsung == 4)    // ㅓ + ㅓ => ㅕ
                                chJamo = "ㅕ";
                            else if (nInputJungsung == 5)    // ㅓ + ㅔ => ㅖ
                                chJamo = "ㅖ";
                            break;
                        case 5:     // ㅔ
                            if (nInputJungsung == 4)    // ㅔ + ㅓ => ㅖ
                                chJamo = "ㅖ";
                            break;
                        case 6:     // ㅕ
                            if (nInputJungsung == 18)    // ㅕ + ㅡ => ㅛ
                                chJamo = "ㅛ";
                            else if (nInputJungsung == 20)    // ㅕ + ㅣ => ㅖ
                                chJamo = "ㅖ";
                            break;
                        case 8:     // ㅗ
                            if (nInputJungsung == 0)  // ㅗ + ㅏ => ㅘ
                                chJamo = "ㅘ";
                            else if (nInputJungsung == 1) // ㅗ + ㅐ => ㅙ
                                chJamo = "ㅙ";
                            else if (nInputJungsung == 4) // ㅗ + ㅓ => ㅛ
                                chJamo = "ㅛ";
                            else if (nInputJungsung == 16) // ㅗ + ㅟ => ㅙ
                                chJamo = "ㅙ";
                            else if (nInputJungsung == 20) // ㅗ + ㅣ => ㅚ
                                chJamo = "ㅚ";
                            break;
                        case 9:     // ㅘ
                            if (nInputJungsung == 20) // ㅘ + ㅣ => ㅙ
                                chJamo = "ㅙ";
                            break;
                        case 11:    // ㅚ
                            if (nInputJungsung == 0) // ㅚ + ㅏ => ㅙ
                                chJamo = "ㅙ";
                            break;
                        case 13:    // ㅜ
                            if (nInputJungsung == 0) // ㅜ + ㅏ => ㅠ
                                chJamo = "ㅠ";
                            else if (nInputJungsung == 4) // ㅜ + ㅓ => ㅝ
                                chJamo = "ㅝ";
                            else if (nInputJungsung == 20) // ㅜ + ㅣ => ㅟ
                                chJamo = "ㅟ";
                            break;
                        case 14:    // ㅝ
                            if (nInputJungsung == 20) // ㅝ + ㅣ => ㅞ
                                chJamo = "ㅞ";
                            break;
                        case 16:    // ㅟ
                            if (nInputJungsung == 4) // ㅟ + ㅓ => ㅞ
                                chJamo = "ㅞ";
                            break;
                        case 18:    // ㅡ
                            if (nInputJungsung == 0) // ㅡ + ㅏ => ㅜ
                                chJamo = "ㅜ";
                            else if (nInputJungsung == 4) // ㅡ + ㅓ => ㅗ
                                chJamo = "ㅗ";
                            else if (nInputJungsung == 18) // ㅡ + ㅡ => ㅞ
                                chJamo = "ㅞ";
                            else if (nInputJungsung == 20) // ㅡ + ㅣ => ㅢ
                                chJamo = "ㅢ";
                            break;
                        case 20:    // ㅣ
                            if (nInputJungsung == 0) // ㅣ + ㅏ => ㅐ
                                chJamo = "ㅐ";
                            else if (nInputJungsung == 4) // ㅣ + ㅓ => ㅔ
                                chJamo = "ㅔ";
                            else if (nInputJungsung == 18) // ㅣ + ㅡ => ㅢ
                                chJamo = "ㅢ";
                            else if (nInputJungsung == 20) // ㅣ + ㅣ => ㅖ
                                chJamo = "ㅖ";
                            break;
                        // Vowels with no rule, such as ㅒ or ㅖ, leave chJamo empty, so the pair
                        // comes back concatenated.
                        default:
                            break;
                    }//end-switch
                    // Pairings handled by neither branch, such as vowel then consonant, also leave
                    // s empty and fall to the concatenation at the end.
                    s = chJamo;
                }
            }
            else
            {
                // 초성 + 초성 : 같은 자음 반복 입력으로 다른 자음 만들기
                CharSequence InputString = "";
                CharSequence ret = "";

                // Switches on the character itself, not a table index; the cases map one repeated
                // key press to another consonant, and the second half of each cycle (ㅋ+ㄱ, ㅌ+ㄷ and
                // so on) gives the tense form.
                switch (ExistCode) {
                    case 'ㄱ':
                        if (InputCode == 'ㄱ') // ㄱ + ㄱ => ㅋ
                        {
                            // Only the default mode (flag false, as with nKorKey -1) converts;
                            // otherwise ret stays empty and the result is "ㄱㄱ".
                            if (!bDefaultCheckEnable)
                                ret = "ㅋ";
                        }
                        break;

                    case 'ㄴ':
                        if (InputCode == 'ㄴ') // ㄴ + ㄴ => ㄹ
                        {
                            // With the flag set, both paths leave ret empty, so the result is the
                            // plain pair "ㄴㄴ".
                            if (bDefaultCheckEnable) InputString = "";
                            else InputString = "ㄹ";
                            ret = InputString;
                        }
                        break;

                    case 'ㄷ':
                        if (InputCode == 'ㄷ') // ㄷ + ㄷ => ㅌ
                        {
                            if (!bDefaultCheckEnable)
                                ret = "ㅌ";
                        }
                        break;

                    case 'ㄹ':
                        if (InputCode == 'ㄴ') // ㄹ + ㄴ => ㄹㄹ
                        {
                            // Alternates between calls: the first ㄹ + ㄴ returns "ㄹㄹ" and sets the
                            // flag, and the next one clears it and returns "ㄹㄴ" through the
                            // fallback.
                            if (isReul) // 직전에 ㄹㄹ 로 변환한 경우
                            {
                                isReul = false;
                                // InputString is still empty here, so ret is empty and the
                                // concatenation at the end supplies the result.
                                ret = InputString;
                            } else
                            {
                                if (!bDefaultCheckEnable)
                                    InputString = "ㄹㄹ";
                                // Set even when bDefaultCheckEnable left InputString empty, so the
                                // next ㄹ + ㄴ call takes the reset path whatever the mode.
                                isReul = true;
                                ret = InputString;
                            }
                        }
                        break;

                    case 'ㅂ':
                        if (InputCode == 'ㅂ') // ㅂ + ㅂ => ㅍ
                        {
                            if (!bDefaultCheckEnable)
                                ret = "ㅍ";
                        }
                        break;

                    case 'ㅅ':
                        if (InputCode == 'ㅅ') // ㅅ + ㅅ => ㅎ
                        {
                            if (bDefaultCheckEnable) InputString = "";
                            else InputString = "ㅎ";
                            ret = InputString;
                        }
                        break;

                    case 'ㅇ':
                        if (InputCode == 'ㅇ') // ㅇ + ㅇ => ㅁ
                        {
                            if (!bDefaultCheckEnable)
                                ret = "ㅁ";
                        }
                        break;

                    case 'ㅈ':
                        if (InputCode == 'ㅈ') // ㅈ + ㅈ => ㅊ
                        {
                            if (!bDefaultCheckEnable)
                                ret = "ㅊ";
                        }
                        break;

                    case 'ㅊ':
                        if (InputCode == 'ㅈ') // ㅊ + ㅈ => ㅉ
                        {
                            if (!bDefaultCheckEnable)
                                ret = "ㅉ";
                        }
                        break;

                    case 'ㅋ':
                        if (InputCode == 'ㄱ') // ㅋ + ㄱ => ㄲ
                        {
                            if (!bDefaultCheckEnable)
                                ret = "ㄲ";
                        }
                        break;

                    case 'ㅌ':
                        if (InputCode == 'ㄷ') // ㅌ + ㄷ => ㄸ
                        {
                            if (!bDefaultCheckEnable)
                                ret = "ㄸ";
                        }
                        break;

                    case 'ㅍ':
                        if (InputCode == 'ㅂ') // ㅍ + ㅂ => ㅃ
                        {
                            if (!bDefaultCheckEnable)
                                ret = "ㅃ";
                        }
                        break;

                    case 'ㅎ':
                        if (InputCode == 'ㅅ') // ㅎ + ㅅ => ㅆ
                        {
                            if (!bDefaultCheckEnable)
                                ret = "ㅆ";
                        }
                        break;
                }//end-switch

                // May be empty, in which case the fallback joins the two jamo.
                s = ret;
            }//end-if
        }
        else	// 완성형 글자에 자모를 추가하는 경우의 처리
        {
            // Any category other than KOR_JAMO comes here, and the code decomposes ExistCode as a
            // syllable the same way KorDeleteProcess does.
            nExistCharPos = ExistCode - m_UniCodeHangulWansungBase;
            nExistChosung = nExistCharPos / (21*28);
            temp = nExistCharPos % (21*28);
            nExistJungsung = temp / 28;
            nExistJongsung = temp % 28;

            boolean bResult = false;        // 현재 글자에 합치고 끝냄
            boolean isDirectAdd= false;     // 현재 글자 뒤에 strInput 을 붙임

            // Holds the text appended after the rebuilt syllable when isDirectAdd is set.
            String strInput="";
            // These strings are edited in place by the rules below and then handed to MergeJaso as
            // the new syllable.
            strExistChosung = String.valueOf(m_ChoSungTbl.charAt(nExistChosung));
            strExistJungsung = String.valueOf(m_JungSungTbl.charAt(nExistJungsung));
            strExistJongsung = String.valueOf(m_JongSungTbl.charAt(nExistJongsung));

            // No final yet: a vowel may extend the medial, and a consonant may become the final.
            if(nExistJongsung == 0)
            {
                // 중성 + 중성 으로 겹모음 만들기
                bResult = true;
                // Each matched case sets bResult true and edits only the medial, e.g. '가' + 'ㅣ'
                // gives '개'.
                switch(nExistJungsung)
                {
                    case 0:     // ㅏ
                        if(InputCode =='ㅏ')
                            strExistJungsung = "ㅑ";
                        else if (InputCode =='ㅣ')
                            strExistJungsung = "ㅐ";
                        else if (InputCode =='ㅐ' || InputCode =='ㅟ')
                            strExistJungsung = "ㅒ";
                        else
                            bResult = false;
                        break;

                    case 1:     // ㅐ + ㅏ => ㅒ
                        if(InputCode =='ㅏ')
                            strExistJungsung = "ㅒ";
                        else
                            bResult = false;
                        break;

                    case 2:     // ㅑ + ㅣ => ㅒ , ㅑ + ㅡ => ㅠ
                        if(InputCode =='ㅣ')
                            strExistJungsung = "ㅒ";
                        else if (InputCode =='ㅡ')
                            strExistJungsung = "ㅠ";
                        else
                            bResult = false;
                        break;

                    case 4:     // ㅓ
                        if(InputCode =='ㅏ')
                            strExistJungsung = "ㅘ";
                        else if(InputCode =='ㅓ')
                            strExistJungsung = "ㅕ";
                        else if (InputCode =='ㅗ')
                            strExistJungsung = "ㅛ";
                        else if (InputCode =='ㅡ')
                            strExistJungsung = "ㅗ";
                        else if (InputCode =='ㅣ')
                            strExistJungsung = "ㅔ";
                        else if (InputCode =='ㅔ')
                            strExistJungsung = "ㅖ";
                        else
                            bResult = false;
                        break;

                    case 5:     // ㅔ + ㅓ => ㅖ
                        if(InputCode =='ㅓ')
                            strExistJungsung = "ㅖ";
                        else
                            bResult = false;
                        break;

                    case 6:     // ㅕ + ㅣ => ㅖ, ㅕ + ㅡ => ㅛ
                        if(InputCode =='ㅣ')
                            strExistJungsung = "ㅖ";
                        else if (InputCode =='ㅡ')
                            strExistJungsung = "ㅛ";
                        else
                            bResult = false;
                        break;

                    case 8:     // ㅗ + ㅏ => ㅘ , ㅗ + ㅣ => ㅚ , ㅗ + ㅓ => ㅛ , ㅗ + ㅐ => ㅙ , ㅗ + ㅟ => ㅙ
                        if(InputCode =='ㅏ')
                            strExistJungsung = "ㅘ";
                        else if (InputCode =='ㅣ')
                            strExistJungsung = "ㅚ";
                        else if (InputCode =='ㅓ')
                            strExistJungsung = "ㅛ";
                        else if (InputCode =='ㅐ' || InputCode =='ㅟ')
                            strExistJungsung = "ㅙ";
                        else
                            bResult = false;
                        break;

                    case 9:     // ㅘ + ㅣ => ㅙ
                        if (InputCode == 'ㅣ')
                            strExistJungsung = "ㅙ";
                        else
                            bResult = false;
                        break;

                    case 11:    // ㅚ + ㅏ => ㅙ
                        if (InputCode == 'ㅏ')
                            strExistJungsung = "ㅙ";
                        else
                            bResult = false;
                        break;

                    case 13:    // ㅜ + ㅓ => ㅝ, ㅜ + ㅣ => ㅟ, ㅜ + ㅏ => ㅠ
                        if (InputCode == 'ㅓ')
                            strExistJungsung = "ㅝ";
                        else if (InputCode == 'ㅣ')
                            strExistJungsung = "ㅟ";
                        else if (InputCode == 'ㅏ')
                            strExistJungsung = "ㅠ";
                        else
                            bResult = false;
                        break;

                    case 14:    // ㅝ + ㅣ => ㅞ
                        if (InputCode == 'ㅣ')
                            strExistJungsung = "ㅞ";
                        else
                            bResult = false;
                        break;

                    case 16:    // ㅟ + ㅓ => ㅞ
                        if (InputCode == 'ㅓ')
                            strExistJungsung = "ㅞ";
                        else
                            bResult = false;
                        break;

                    case 18:    // ㅡ + ㅏ => ㅜ, ㅡ + ㅓ => ㅗ, ㅡ + ㅡ => ㅞ, ㅡ + ㅣ => ㅢ
                        if (InputCode == 'ㅏ')
                            strExistJungsung = "ㅜ";
                        else if (InputCode == 'ㅓ')
                            strExistJungsung = "ㅗ";
                        else if (InputCode == 'ㅡ')
                            strExistJungsung = "ㅞ";
                        else if (InputCode == 'ㅣ')
                            strExistJungsung = "ㅢ";
                        else
                            bResult = false;
                        break;

                    case 20:    // ㅣ + ㅏ => ㅐ, ㅣ + ㅓ => ㅔ, ㅣ + ㅡ => ㅢ, ㅣ + ㅣ => ㅖ
                        if (InputCode == 'ㅏ')
                            strExistJungsung = "ㅐ";
                        else if (InputCode == 'ㅓ')
                            strExistJungsung = "ㅔ";
                        else if (InputCode == 'ㅡ')
                            strExistJungsung = "ㅢ";
                        else if (InputCode == 'ㅣ')
                            strExistJungsung = "ㅖ";
                        else
                            bResult = false;
                        break;

                    default:
                        // Medials with no extension, such as ㅛ or ㅢ, also clear bResult, so a
                        // vowel typed after them is concatenated.
                        bResult = false;
                        break;
                }

                // 종성으로 쓸 수 있는 글자이면 받침으로 붙임
                if((m_JongSungTbl.indexOf(InputCode)) != -1)
                {
                    // Runs after the vowel switch, so '가' + 'ㄱ' gives '각'. Tense consonants ㄸ, ㅃ
                    // and ㅉ are missing from m_JongSungTbl, so '가' + 'ㄸ' falls back to "가ㄸ".
                    strExistJongsung = String.valueOf(InputCode);
                    bResult = true;
                }
            }
            else		//종성 있는 상태
            {
                // -1 means the input is a consonant (or not a vowel at all), which keeps it in the
                // compound-final rules below.
                nInputJungsung = m_JungSungTbl.indexOf(InputCode);
                // Defaults to the input itself, which the vowel branch feeds to MergeJaso as the
                // new syllable's medial.
                strInput = String.valueOf(InputCode);

                if(nInputJungsung == -1)	//입력 글자가 중성이 아니면
                {
                    // 종성 자음 + 자음 처리
                    switch(nExistJongsung)
                    {
                        // Cases are final indexes in m_JongSungTbl. Rules that set bResult fold
                        // the input into one syllable, and rules that set isDirectAdd rebuild the
                        // syllable and append strInput.
                        case 1:     // ㄱ + ㄱ => ㅋ, ㄱ + ㅅ => ㄳ
                            // Only the repeat-to-convert rules check the flag; ㄱ + ㅅ into ㄳ
                            // applies in every mode.
                            if(InputCode == 'ㄱ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㅋ";
                                bResult = true;
                            } else if(InputCode == 'ㅅ') {
                                strExistJongsung = "ㄳ";
                                bResult = true;
                            }
                            break;

                        case 3:     // ㄳ + ㅅ => ㄱ + ㅎ
                            // Splits the syllable: '낛' + ㅅ gives '낙' followed by the loose jamo ㅎ.
                            if(InputCode == 'ㅅ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㄱ";
                                strInput = "ㅎ";
                                isDirectAdd = true;
                            }
                            break;

                        case 4:     // ㄴ + ㄴ => ㄹ, ㄴ + ㅈ => ㄵ, ㄴ + ㅎ => ㄶ
                            if(InputCode == 'ㄴ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㄹ";
                                bResult = true;
                            } else if(InputCode == 'ㅈ') {
                                strExistJongsung = "ㄵ";
                                bResult = true;
                            } else if(InputCode == 'ㅎ') {
                                strExistJongsung = "ㄶ";
                                bResult = true;
                            }
                            break;

                        case 5:     // ㄵ + ㅈ => ㄴ + ㅊ
                            if(InputCode == 'ㅈ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㄴ";
                                strInput = "ㅊ";
                                isDirectAdd = true;
                            }
                            break;

                        case 6:     // ㄶ + ㅅ => ㄴ + ㅆ
                            if(InputCode == 'ㅅ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㄴ";
                                strInput = "ㅆ";
                                isDirectAdd = true;
                            }
                            break;

                        case 7:     // ㄷ + ㄷ => ㅌ
                            if(InputCode == 'ㄷ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㅌ";
                                bResult = true;
                            }
                            break;

                        case 8:     // ㄹ + ㄱ => ㄺ, ㄹ + ㄴ => ㄹ + ㄹ, ㄹ + ㅁ => ㄻ, ㄹ + ㅂ => ㄼ
                                    // ㄹ + ㅅ => ㄽ, ㄹ + ㅌ => ㄾ, ㄹ + ㅎ => ㅀ
                            if(InputCode == 'ㄱ') {
                                strExistJongsung = "ㄺ";
                                bResult = true;
                            } else if(InputCode == 'ㄴ') {
                                // Applies in every mode: '갈' + ㄴ gives '갈' followed by ㄹ.
                                strExistJongsung = "ㄹ";
                                strInput = "ㄹ";
                                isDirectAdd = true;
                            } else if(InputCode == 'ㅁ') {
                                strExistJongsung = "ㄻ";
                                bResult = true;
                            } else if(InputCode == 'ㅂ') {
                                strExistJongsung = "ㄼ";
                                bResult = true;
                            } else if(InputCode == 'ㅅ') {
                                strExistJongsung = "ㄽ";
                                bResult = true;
                            } else if(InputCode == 'ㅌ') {
                                strExistJongsung = "ㄾ";
                                bResult = true;
                            } else if(InputCode == 'ㅎ') {
                                strExistJongsung = "ㅀ";
                                bResult = true;
                            }
                            break;

                        case 9:     // ㄺ + ㄱ => ㄹ + ㅋ
                            if(InputCode == 'ㄱ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㄹ";
                                strInput = "ㅋ";
                                isDirectAdd = true;
                            }
                            break;

                        case 11:    // ㄼ + ㅂ => ㄿ
                            if(InputCode == 'ㅂ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㄿ";
                                bResult = true;
                            }
                            break;

                        case 12:    // ㄽ + ㅅ => ㅀ
                            if(InputCode == 'ㅅ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㅀ";
                                bResult = true;
                            }
                            break;

                        case 13:    // ㄾ + ㄷ => ㄹ + ㄸ
                            if(InputCode == 'ㄷ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㄹ";
                                strInput = "ㄸ";
                                isDirectAdd = true;
                            }
                            break;

                        case 14:    // ㄿ + ㅂ => ㄹ + ㅃ
                            if(InputCode == 'ㅂ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㄹ";
                                strInput = "ㅃ";
                                isDirectAdd = true;
                            }
                            break;

                        case 15:    // ㅀ + ㅅ => ㄹ + ㅆ
                            if(InputCode == 'ㅅ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㄹ";
                                strInput = "ㅆ";
                                isDirectAdd = true;
                            }
                            break;

                        case 17:    // ㅂ + ㅂ => ㅍ, ㅂ + ㅅ => ㅄ
                            if(InputCode == 'ㅂ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㅍ";
                                bResult = true;
                            } else if(InputCode == 'ㅅ') {
                                strExistJongsung = "ㅄ";
                                bResult = true;
                            }
                            break;

                        case 18:    // ㅄ + ㅅ => ㅂ + ㅎ
                            if(InputCode == 'ㅅ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㅂ";
                                strInput = "ㅎ";
                                isDirectAdd = true;
                            }
                            break;

                        case 19:    // ㅅ + ㅅ => ㅎ
                            if(InputCode == 'ㅅ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㅎ";
                                bResult = true;
                            }
                            break;

                        case 21:    // ㅇ + ㅇ => ㅁ
                            if(InputCode == 'ㅇ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㅁ";
                                bResult = true;
                            }
                            break;

                        case 22:    // ㅈ + ㅈ => ㅊ
                            if(InputCode == 'ㅈ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㅊ";
                                bResult = true;
                            }
                            break;

                        case 23:    // ㅊ + ㅈ => 받침 없이 + ㅉ
                            if(InputCode == 'ㅈ' && !bDefaultCheckEnable) {
                                // An empty final string maps to index 0 in MergeJaso, because
                                // String.indexOf("") returns 0, so '갗' + ㅈ gives '가' followed by
                                // ㅉ.
                                strExistJongsung = "";
                                strInput = "ㅉ";
                                isDirectAdd = true;
                            }
                            break;

                        case 24:    // ㅋ + ㄱ => ㄲ
                            if(InputCode == 'ㄱ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㄲ";
                                bResult = true;
                            }
                            break;

                        case 25:    // ㅌ + ㄷ => 받침 없이 + ㄸ
                            if(InputCode == 'ㄷ' && !bDefaultCheckEnable) {
                                strExistJongsung = "";
                                strInput = "ㄸ";
                                isDirectAdd = true;
                            }
                            break;

                        case 26:    // ㅍ + ㅂ => 받침 없이 + ㅃ
                            if(InputCode == 'ㅂ' && !bDefaultCheckEnable) {
                                strExistJongsung = "";
                                strInput = "ㅃ";
                                isDirectAdd = true;
                            }
                            break;

                        case 27:    // ㅎ + ㅅ => ㅆ
                            if(InputCode == 'ㅅ' && !bDefaultCheckEnable) {
                                strExistJongsung = "ㅆ";
                                bResult = true;
                            }
                            break;

                        // Finals with no rule for this input leave both flags false, so '각' + 'ㄴ'
                        // comes back as "각ㄴ".
                        default:
                            break;
                    }
                }
                else
                {
                    // 종성 + 중성 : 종성(겹받침은 뒤 자음)을 다음 글자의 초성으로 옮김
                    isDirectAdd = true;
                    switch( nExistJongsung )
                    {
                        case 3:     // ㄳ
                            strInput = MergeJaso("ㅅ", strInput, "");
                            strExistJongsung = "ㄱ";
                            break;

                        case 5:     // ㄵ
                            strInput = MergeJaso("ㅈ", strInput, "");
                            strExistJongsung = "ㄴ";
                            break;

                        case 6:     // ㄶ
                            strInput = MergeJaso("ㅎ", strInput, "");
                            strExistJongsung = "ㄴ";
                            break;

                        // '닭' + 'ㅏ' keeps ㄹ as the final and moves ㄱ ahead of the vowel, giving
                        // "달가".
                        case 9:     // ㄺ
                            strInput = MergeJaso("ㄱ", strInput, "");
                            strExistJongsung = "ㄹ";
                            break;

                        case 10:    // ㄻ
                            strInput = MergeJaso("ㅁ", strInput, "");
                            strExistJongsung = "ㄹ";
                            break;

                        case 11:    // ㄼ
                            strInput = MergeJaso("ㅂ", strInput, "");
                            strExistJongsung = "ㄹ";
                            break;

                        case 12:    // ㄽ
                            strInput = MergeJaso("ㅅ", strInput, "");
                            strExistJongsung = "ㄹ";
                            break;

                        case 13:    // ㄾ
                            strInput = MergeJaso("ㅌ", strInput, "");
                            strExistJongsung = "ㄹ";
                            break;

                        case 14:    // ㄿ
                            strInput = MergeJaso("ㅍ", strInput, "");
                            strExistJongsung = "ㄹ";
                            break;

                        case 15:    // ㅀ
                            strInput = MergeJaso("ㅎ", strInput, "");
                            strExistJongsung = "ㄹ";
                            break;

                        case 18:    // ㅄ
                            strInput = MergeJaso("ㅅ", strInput, "");
                            strExistJongsung = "ㅂ";
                            break;

                        default:    // 홑받침은 그대로 다음 글자의 초성이 됨
                            // Every simple final also appears in m_ChoSungTbl, so it can start the
                            // new syllable: '각' + 'ㅏ' gives "가가".
                            strInput = MergeJaso(strExistJongsung, strInput, "");
                            strExistJongsung = "";
                            break;
                    }
                }

            }

            // bResult is tested first; the branches above set at most one of the two flags, so the
            // order only matters if a rule sets both.
            if(bResult)
                s = MergeJaso(strExistChosung, strExistJungsung, strExistJongsung);
            else if(isDirectAdd)
                s = MergeJaso(strExistChosung, strExistJungsung, strExistJongsung) + strInput;
        }

        // Covers every case no rule matched in either branch, so the caller still gets both
        // characters, e.g. "가ㄸ".
        if(s.length() == 0) {
            s = String.valueOf(ExistCode) + String.valueOf(InputCode);
        }

        return s;
    }

    // 문자 정보를 한글 문자로 조합하여 반환
    private static String MergeJaso( String chosung, String jungsung, String jongsung )
    {
        String s;

        int UniCode;

        // All three are string lookups; the initial and medial must be in their tables, or the -1
        // index yields an unrelated code.
        int nChoSungCode = m_ChoSungTbl.indexOf(chosung);
        int nJungSungCode = m_JungSungTbl.indexOf(jungsung);
        // "" and " " both give index 0, meaning no final, since String.indexOf("") returns 0.
        int nJongSungCode = m_JongSungTbl.indexOf(jongsung);

        // Inverts the split done elsewhere: ㄷ (3), ㅏ (0) and ㄹ (8) give ((3*21+0)*28+8) + 0xAC00,
        // which is '달'.
        UniCode = ( ( ((nChoSungCode*21)+nJungSungCode) * 28 ) + nJongSungCode ) + m_UniCodeHangulWansungBase;

        s = String.valueOf((char)UniCode);

        return s;
    }

    // 자소 리스트를 받아 앞에서부터 차례로 결합한 결과 반환
    // - 주로 모음 리스트 처리용
    public static CharSequence CombineMoum(List<String> _strlist)
    {
        // get(0) runs outside the try, so callers must pass a non-empty list; an empty one throws
        // to the caller.
        CharSequence s = _strlist.get(0);

        int i;

        // Covers charAt(0) on an empty element and any exception from KorMakeProcess; the loop
        // stops and the result so far is returned.
        try {		// 한글이 아닌 글자로 인한 오류는 무시하고 그때까지의 결과 반환
            // Folds left, one jamo at a time: ["ㅗ","ㅏ","ㅣ"] gives ㅘ and then ㅙ. A pair that does
            // not combine gives two characters, and the next step reads only the first of them.
            for(i = 1; i < _strlist.size(); i++)
                s = KorMakeProcess(eUnicodeCategory.KOR_JAMO, s.charAt(0), _strlist.get(i).charAt(0));
        } catch (Exception e) {
        }

        return s;
    }

    /**
     * Consonants for the three-key layout named in the trailing comment, listed as a
     * comma-separated string.
     */
    private static String m_cjicJaum = "ㄱ,ㄷ,ㅂ,ㄴ,ㅈ,ㅅ,ㅇ"; 	// 천지인
    /**
     * Vowel keys for the same layout; the two checks below search this string with indexOf.
     */
    private static String m_cjicMoum = "ㅏ,ㅓ,ㅡ,ㅣ";				// 천지인

    // 천지인형 모음여부 반환
    public static Boolean IsCjik_Moum( char uValue )
    {
        // True when the character occurs anywhere in m_cjicMoum.
        if(m_cjicMoum.indexOf(uValue) >= 0)
            return  true;
        return false;
    }

    // 천지인형 모음여부 반환 (IsCjik_Moum 과 같은 검사)
    public static Boolean IsCjik_Double(char uValue )
    {
        // Searches the same vowel string as IsCjik_Moum, so both return the same answer for any
        // input.
        if(m_cjicMoum.indexOf(uValue) >= 0)
            return  true;
        return false;
    }
}
