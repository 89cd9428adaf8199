// Stand-in for the Grant library's PermissionsManager: real runtime permission requests.
// Missing permissions are asked for with Activity.requestPermissions; the activity forwards
// onRequestPermissionsResult to notifyPermissionsChange, which answers the pending actions.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {

    // A code of its own, so an answer to the app's own requestPermissions calls (1, 4, 11) is not taken for this one.
    private static final int REQUEST_CODE = 42;
    private static PermissionsManager instance;

    private final List<PermissionsResultAction> pending = new ArrayList<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                     PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        if (action != null) {
            action.waiting.addAll(missing);
            pending.add(action);
        }
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        // A copy, so a callback may start a new request while this runs.
        for (PermissionsResultAction action : new ArrayList<>(pending)) {
            if (action.onResult(permissions, results)) {
                pending.remove(action);
            }
        }
    }
}
