package com.zenronex.tomato.common;

import java.util.Locale;

public class TimeFormatUtil {

    /**
     * 剩余时间格式化为 mm:ss：不足一秒按一秒计，分钟不折算成小时，负数按 00:00
     */
    public static String formatTime(long millis) {
        // Rounds up to whole seconds: 1 ms gives 00:01, 61 000 ms gives 01:01, and 3 600 000 ms
        // gives 60:00.
        long seconds = (Math.max(0, millis) + 999) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
