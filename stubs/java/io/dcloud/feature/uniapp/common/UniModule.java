/*
 * Stand-in for the uni-app host SDK (not served): the base of a module; the host sets the page
 * instance before it calls the module's methods.
 */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mWXSDKInstance;
}
