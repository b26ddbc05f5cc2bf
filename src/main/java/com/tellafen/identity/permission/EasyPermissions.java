/*
 * Thin pass-through to the pub.devrel EasyPermissions library, so callers in this SDK use the
 * SDK's own types; each method forwards its arguments unchanged.
 */
package com.tellafen.identity.permission;

import android.content.Context;

/**
 * 运行时权限：检查、申请（需要时先弹出说明），结果分为已授予和被拒绝两组回调；交给 pub.devrel 的 EasyPermissions 处理
 */
public class EasyPermissions {

    public interface PermissionCallbacks extends pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        return pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, perms);
    }

    public static void requestPermissions(PermissionRequest request) {
        // Unwraps the package-private library request built by PermissionRequest.Builder.
        pub.devrel.easypermissions.EasyPermissions.requestPermissions(request.request);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        // Must be called from the Activity's own onRequestPermissionsResult; receivers that
        // implement PermissionCallbacks then get the granted and denied lists.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, receivers);
    }
}
