// Stand-in for the Grant library's PermissionsResultAction: the callback of one permission request.
// PermissionsManager keeps it until every permission it waits for is granted (onGranted) or one is
// denied (onDenied with that permission).
package com.anthonycr.grant;

import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public abstract class PermissionsResultAction {

    final Set<String> waiting = new HashSet<>();

    public abstract void onGranted();

    public abstract void onDenied(String permission);

    /** Takes a batch of results; returns true once this action has been answered. */
    boolean onResult(String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            if (!waiting.contains(permissions[i])) {
                continue;
            }
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                waiting.remove(permissions[i]);
            } else {
                onDenied(permissions[i]);
                return true;
            }
        }
        if (waiting.isEmpty()) {
            onGranted();
            return true;
        }
        return false;
    }
}
