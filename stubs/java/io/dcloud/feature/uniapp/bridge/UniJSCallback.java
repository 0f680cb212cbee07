/*
 * Stand-in for the uni-app host SDK (not served): a callback that hands data back to the page.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
