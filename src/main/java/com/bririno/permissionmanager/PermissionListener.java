/*
 * Callback for a permission request: one call on success, or the list of denied permissions.
 */
package com.bririno.permissionmanager;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();
    void onPermissionDenied(List<String> deniedPermissions);
}
