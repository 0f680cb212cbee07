/*
 * Stand-in for the reader library io.dcloud.plugin.reader (not served): told when a preview
 * closes.
 */
package io.dcloud.plugin.reader.callback;

public interface CloseTbsCallback {
    void onClose();
}
