/*
 * Stand-in for the reader library io.dcloud.plugin.reader (not served).
 */
package io.dcloud.plugin.reader.utils;

public class FileTypeUtil {
    /** The last path segment of a path or URL, without its query or fragment. */
    public static String getFileNameByUrl(String url) {
        String name = StringUtil.getNoNullStr(url);
        int end = name.length();
        for (char c : new char[]{'?', '#'}) {
            int index = name.indexOf(c);
            if (index >= 0 && index < end) {
                end = index;
            }
        }
        name = name.substring(0, end);
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
