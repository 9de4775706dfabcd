package com.callevex.x6game.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text is sent to the server with each emoji (a character outside the Basic Multilingual Plane)
 * written as "[[%F0%9F%98%80]]", its URL-encoded UTF-8 bytes, and turned back before display.
 * Other text passes unchanged.
 */
public class EmojiUtils {

    private static final Pattern EMOJI = Pattern.compile("[\\x{10000}-\\x{10FFFF}]");
    private static final Pattern CONVERTED = Pattern.compile("\\[\\[((?:%[0-9A-F]{2})+)\\]\\]");

    private EmojiUtils() {
    }

    public static String emojiConvert(String str) throws UnsupportedEncodingException {
        Matcher matcher = EMOJI.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String encoded = "[[" + URLEncoder.encode(matcher.group(), "UTF-8") + "]]";
            matcher.appendReplacement(sb, Matcher.quoteReplacement(encoded));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static String emojiRecovery(String str) throws UnsupportedEncodingException {
        Matcher matcher = CONVERTED.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String decoded = URLDecoder.decode(matcher.group(1), "UTF-8");
            matcher.appendReplacement(sb, Matcher.quoteReplacement(decoded));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
