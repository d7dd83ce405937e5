/*
 * Static helpers shared by the gauges: a division that yields 0 for a zero divisor, a per-second
 * rate from milliseconds, and tag-value cleanup.
 */
package com.alibaba.metrics.eagleeye;

public class Utils {
    /**
     * Matches every character outside letters, digits, -, _, . and /.
     */
    private static final String DISALLOWED_CHARS = "[^a-zA-Z0-9-_./]";

    public static double divideAndNormalizeData(long data, long divisor) {
        return divisor == 0 ? 0 : 1.0 * data / divisor;
    }

    public static double getTimedResult(long data, long duration) {
        // For example, 30 over 1500 ms gives 20.0; a zero duration gives 0.
        return duration == 0 ? 0 : ((double) data * 1000) / duration;
    }

    /**
     * Each disallowed character is replaced by _, so "a b:c" becomes "a_b_c".
     */
    public static String normalizeTagValue(String tagValue) {
        // tag的value里面字符只能有字母数字 - _ . / 这几个，其余字符替换为 _
        return tagValue.replaceAll(DISALLOWED_CHARS, "_");
    }

}
