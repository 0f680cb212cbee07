/*
 * Stand-in for the reader library io.dcloud.plugin.reader (not served): keeps the close callback
 * set last and calls it when notified.
 */
package io.dcloud.plugin.reader.callback;

public class CloseTbsCallbackManager {
    private static final CloseTbsCallbackManager INSTANCE = new CloseTbsCallbackManager();
    private CloseTbsCallback mCloseTbsCallback;

    public static CloseTbsCallbackManager getInstance() {
        return INSTANCE;
    }

    public void setCloseTbsCallback(CloseTbsCallback closeTbsCallback) {
        mCloseTbsCallback = closeTbsCallback;
    }

    public void notifyObserver() {
        if (mCloseTbsCallback != null) {
            mCloseTbsCallback.onClose();
        }
    }
}
