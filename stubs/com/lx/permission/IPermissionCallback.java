/*
 * Stand-in for the permission helper's callback, com.lx.permission (not served by any
 * registry). Written for this project: the answer to one request, told by its callback id.
 */
package com.lx.permission;

public interface IPermissionCallback {
    void onPermissionResult(int callbackId, boolean allGranted);
}
