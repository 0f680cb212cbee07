/*
 * Stand-in for the uni-app host SDK (not served): the page instance that a module runs in; its
 * context is the page's Activity.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context mContext;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
