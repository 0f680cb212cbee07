/*
 * Stand-in for the uni-app host SDK (not served): the app hook that the host calls when the app
 * or one of its sub-processes starts.
 */
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
