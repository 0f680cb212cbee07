/*
 * Stand-in for the reader library io.dcloud.plugin.reader (not served): reports how the reader
 * engine's start went.
 */
package io.dcloud.plugin.reader.callback;

public interface ITbsReaderCallback {
    void initResult(int result, String errMsg);
}
