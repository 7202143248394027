/*
 * Removes emoji-like code points from a string and keeps everything else in order.
 */
package com.zenronex.tomato.common;

public class StringUtils {

    /**
     * 去掉昵称中的表情符号（辅助平面字符、杂项符号与装饰符号）
     */
    public static String filterEmoji(String source) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < source.length()) {
            int cp = source.codePointAt(i);
            // Steps by code point, so a surrogate pair is read as one character and removed whole.
            i += Character.charCount(cp);
            // 0x200D is the zero-width joiner and FE00-FE0F are the variation selectors that join
            // or style emoji sequences.
            boolean emoji = cp > 0xFFFF
                    || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0xFE00 && cp <= 0xFE0F)
                    || cp == 0x200D;
            if (!emoji) {
                sb.appendCodePoint(cp);
            }
        }
        return sb.toString();
    }
}
