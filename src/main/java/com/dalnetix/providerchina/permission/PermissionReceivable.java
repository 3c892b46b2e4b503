/*
 * Exactly one of these is called for each answer passed to MSupport.onRequestPermissionsResult.
 */
package com.dalnetix.providerchina.permission;

public interface PermissionReceivable {
    void onAllGranted();

    void onAllDenied();

    void onSomeDenied(Object[] deniedPermissions);
}
