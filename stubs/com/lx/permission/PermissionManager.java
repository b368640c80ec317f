/*
 * Stand-in for the permission helper com.lx.permission.PermissionManager (not served by any
 * registry). Written for this project with the members BleUtil calls; it hands the request on to
 * the framework through the activity's result registry and answers the callback once the user
 * has answered. Permissions already held are answered at once.
 */
package com.lx.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

public final class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();

    private IPermissionCallback callback;
    private int callbackId;
    private int requestCount;

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void setIPermissionCallback(IPermissionCallback callback, int callbackId) {
        this.callback = callback;
        this.callbackId = callbackId;
    }

    /**
     * Asks for the permissions not yet held. Only an activity can ask the user; from any other
     * context the answer is what is held now.
     */
    public void requestPermission(Context context, String[] permissions) {
        IPermissionCallback target = callback;
        int id = callbackId;
        if (allGranted(context, permissions) || !(context instanceof ComponentActivity)) {
            answer(target, id, allGranted(context, permissions));
            return;
        }
        ComponentActivity activity = (ComponentActivity) context;
        String key = "com.lx.permission#" + (++requestCount);
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    answer(target, id, !result.isEmpty() && !result.containsValue(false));
                });
        launcher[0].launch(permissions);
    }

    private static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static void answer(IPermissionCallback target, int id, boolean granted) {
        if (target != null) {
            target.onPermissionResult(id, granted);
        }
    }
}
