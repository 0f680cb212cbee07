/*
 * Stand-in for the permission library's fragment (not served): a plain platform Fragment, whose
 * requestPermissions(String[], int) is what ApiModelOutline forwards to.
 */
package com.hjq.permissions;

import android.app.Fragment;

public class PermissionFragment extends Fragment {
}
