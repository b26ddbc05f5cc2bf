/*
 * Stand-in for EasyPermissions of pub.devrel:easypermissions (the served 3.x is built for androidx;
 * this app uses android.support): the called members, a small working copy on Android's own
 * permission calls (ContextCompat, ActivityCompat, support Fragment).
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class EasyPermissions {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, @NonNull List<String> perms);

        void onPermissionsDenied(int requestCode, @NonNull List<String> perms);
    }

    public static boolean hasPermissions(Context context, @NonNull String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(@NonNull Activity host, @NonNull String rationale, int requestCode,
                                          @NonNull String... perms) {
        requestPermissions(new PermissionRequest.Builder(host, requestCode, perms).setRationale(rationale).build());
    }

    /** Asks for the permissions, first showing the rationale where Android says to; when all are held, the host hears so at once. */
    public static void requestPermissions(PermissionRequest request) {
        if (hasPermissions(request.getContext(), request.getPerms())) {
            request.notifyAllGranted();
        } else if (request.shouldShowRationale()) {
            request.showRationale();
        } else {
            request.request();
        }
    }

    /** Splits the result into granted and denied and hands them to each receiver that takes PermissionCallbacks. */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, @NonNull Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    /** True when one of the denied permissions was denied with "don't ask again": Android shows no rationale for it. */
    public static boolean somePermissionPermanentlyDenied(@NonNull Activity host, @NonNull List<String> deniedPermissions) {
        for (String perm : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
                return true;
            }
        }
        return false;
    }
}
