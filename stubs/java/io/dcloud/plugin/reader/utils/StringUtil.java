/*
 * Stand-in for the reader library io.dcloud.plugin.reader (not served).
 */
package io.dcloud.plugin.reader.utils;

public class StringUtil {
    public static String getNoNullStr(String str) {
        return str == null ? "" : str;
    }
}
