/*
 * Sorts a file extension into picture, audio or video by lowercasing it and looking it up in fixed
 * lists; every public check goes through one shared lookup.
 */
package com.elrario.uniplugin.reader.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells a file's kind by its extension (the text after the last dot), whatever its case.
 */
public class WpsFileUtils {
    private static final List<String> PIC = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "aac", "amr", "m4a", "ogg", "flac", "wma");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "flv", "wmv", "webm", "m4v", "rmvb");

    public static boolean isPicFile(String prefix) {
        return is(PIC, prefix);
    }

    public static boolean isAudioFile(String prefix) {
        return is(AUDIO, prefix);
    }

    public static boolean isVideoFile(String prefix) {
        return is(VIDEO, prefix);
    }

    private static boolean is(List<String> extensions, String prefix) {
        // A null extension never matches, and Locale.ROOT makes the lowercasing the same whatever
        // the device language, so "JPG" matches "jpg". The argument is compared whole, so it must
        // be the bare extension: ".jpg" or "photo.jpg" is not found.
        return prefix != null && extensions.contains(prefix.toLowerCase(Locale.ROOT));
    }
}
