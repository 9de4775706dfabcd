/*
 * Checks three helper rules under Robolectric: UserInfoHelper and SPUtils read and write the same
 * preference keys, EmojiUtils converts text and converts it back, and EmptyUtils treats a boxed
 * zero as not empty but null and an empty string as empty.
 */
package com.callevex.x6game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void spUtilsAndUserInfoHelperShareOneStore() {
        Context context = RuntimeEnvironment.getApplication();
        UserInfoHelper.saveUserId(context, "42");
        assertEquals("42", SPUtils.get(context, "userid", ""));
        SPUtils.put(context, "headName", "1500000000000.png");
        assertEquals("1500000000000.png", UserInfoHelper.getHeadName(context));
    }

    @Test
    public void emojiRoundTripsAndPlainTextPassesUnchanged() throws Exception {
        String plain = "好玩的游戏 [[x]] 100%";
        // Text without emoji, brackets and percent sign included, comes back unchanged both ways.
        assertEquals(plain, EmojiUtils.emojiConvert(plain));
        assertEquals(plain, EmojiUtils.emojiRecovery(plain));

        String converted = EmojiUtils.emojiConvert("赞😀!");
        // 0xD800 to 0xDFFF are UTF-16 surrogate units; 😀 is stored as a pair of them, so none left
        // means the emoji was encoded.
        assertTrue(converted.chars().allMatch(c -> c < 0xD800 || c > 0xDFFF));
        assertEquals("赞😀!", EmojiUtils.emojiRecovery(converted));
    }

    @Test
    public void boxedZeroIsNotEmptyButNullAndBlankStringAre() {
        assertTrue(EmptyUtils.isNotEmpty(0));
        assertFalse(EmptyUtils.isNotEmpty(null));
        assertFalse(EmptyUtils.isNotEmpty(""));
    }
}
