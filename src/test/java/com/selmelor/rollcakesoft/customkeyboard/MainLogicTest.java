/*
 * Checks MainLogic's Korean composition helpers by giving a character already in the field plus a
 * newly typed jamo, or a drag path of vowels, and comparing the text that comes back. Each test
 * builds its own inputs, so no state passes between them.
 */
package com.selmelor.rollcakesoft.customkeyboard;

import static org.junit.Assert.assertEquals;

import com.selmelor.rollcakesoft.customkeyboard.MainLogic.eUnicodeCategory;

import org.junit.Test;

import java.util.Arrays;

public class MainLogicTest {
    /**
     * The existing character is classified first because KorMakeProcess takes its category
     * alongside it. A two-character result means the input started a new syllable after the
     * replaced one.
     */
    private static String make(int layout, char exist, char input) {
        return MainLogic.KorMakeProcess(layout, MainLogic.GetUnicodeCategory(exist), exist, input).toString();
    }

    @Test
    public void repeatedConsonantsConvertOnlyWhereTheLayoutAllowsIt() {
        // The same pair is merged, replaced or kept apart depending on the layout index. For
        // example, ㄱ+ㄱ gives ㅋ under layout 0 but ㄱㄱ under layout 2.
        assertEquals("ㅋ", make(0, 'ㄱ', 'ㄱ'));
        assertEquals("ㄲ", make(4, 'ㅋ', 'ㄱ'));
        assertEquals("ㄱㄱ", make(2, 'ㄱ', 'ㄱ'));
        assertEquals("갘", make(1, '각', 'ㄱ'));
        assertEquals("각ㄱ", make(3, '각', 'ㄱ'));
        assertEquals("ㄱㄴ", make(0, 'ㄱ', 'ㄴ'));
    }

    @Test
    public void finalsAndVowelsCombineOrMoveOn() {
        assertEquals("가", make(0, 'ㄱ', 'ㅏ'));
        assertEquals("각", make(0, '가', 'ㄱ'));
        // A vowel after a final consonant takes that consonant with it: 각+ㅏ becomes 가 followed by
        // 가.
        assertEquals("가가", make(0, '각', 'ㅏ'));
        assertEquals("갃", make(0, '각', 'ㅅ'));
        // From a compound final, only the last consonant moves: 갃+ㅏ keeps ㄱ and starts 사.
        assertEquals("각사", make(0, '갃', 'ㅏ'));
        assertEquals("구", make(2, '그', 'ㅏ'));
        assertEquals("ㅘ", make(0, 'ㅓ', 'ㅏ'));
        assertEquals("ㅑ", make(0, 'ㅏ', 'ㅏ'));
        assertEquals("ㅏㅓ", make(0, 'ㅏ', 'ㅓ'));
    }

    @Test
    public void backspaceRemovesTheLastJamo() {
        // Each backspace strips only the last jamo, so a compound vowel or final loses one part. A
        // lone jamo leaves an empty result.
        assertEquals("고", MainLogic.KorDeleteProcess('과').toString());
        assertEquals("갑", MainLogic.KorDeleteProcess('값').toString());
        assertEquals("가", MainLogic.KorDeleteProcess('각').toString());
        assertEquals("ㄱ", MainLogic.KorDeleteProcess('가').toString());
        assertEquals("", MainLogic.KorDeleteProcess('ㄱ').toString());
    }

    @Test
    public void dragsAcrossVowelsCombineInOrder() {
        // The list order is the drag path: ㅓ then ㅡ gives ㅗ, while ㅡ then ㅏ gives ㅜ.
        assertEquals("ㅗ", MainLogic.CombineMoum(Arrays.asList("ㅓ", "ㅡ")).toString());
        assertEquals("ㅜ", MainLogic.CombineMoum(Arrays.asList("ㅡ", "ㅏ")).toString());
        assertEquals("ㅘ", MainLogic.CombineMoum(Arrays.asList("ㅓ", "ㅡ", "ㅏ")).toString());
        assertEquals("ㅐ", MainLogic.CombineMoum(Arrays.asList("ㅏ", "ㅣ")).toString());
        assertEquals(eUnicodeCategory.NOT_KOR, MainLogic.GetUnicodeCategory('a'));
    }
}
