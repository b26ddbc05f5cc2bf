/*
 * Stand-in for PermissionRequest of pub.devrel:easypermissions (the served 3.x is built for
 * androidx): a permission request from an Activity or a support Fragment, with the rationale dialog
 * shown before asking again.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.Arrays;

public final class PermissionRequest {

    private final Object host;
    private final Context context;
    private final int requestCode;
    private final String[] perms;
    private final String rationale;
    private final String positiveButtonText;
    private final String negativeButtonText;

    private PermissionRequest(Builder builder) {
        host = builder.host;
        context = builder.context;
        requestCode = builder.requestCode;
        perms = builder.perms;
        rationale = builder.rationale;
        positiveButtonText = builder.positiveButtonText != null ? builder.positiveButtonText : context.getString(android.R.string.ok);
        negativeButtonText = builder.negativeButtonText != null ? builder.negativeButtonText : context.getString(android.R.string.cancel);
    }

    Context getContext() {
        return context;
    }

    int getRequestCode() {
        return requestCode;
    }

    String[] getPerms() {
        return perms;
    }

    boolean shouldShowRationale() {
        for (String perm : perms) {
            boolean show = host instanceof Fragment ? ((Fragment) host).shouldShowRequestPermissionRationale(perm)
                    : ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, perm);
            if (show) {
                return true;
            }
        }
        return false;
    }

    /** The host's own onRequestPermissionsResult, told that every permission is granted. */
    void notifyAllGranted() {
        int[] granted = new int[perms.length];
        // The library passes the all-granted result straight into
        // EasyPermissions.onRequestPermissionsResult for the host. Here the PermissionCallbacks
        // hear it only if the host's own onRequestPermissionsResult forwards it, and a host that
        // is neither a support Fragment nor an OnRequestPermissionsResultCallback hears nothing.
        if (host instanceof Fragment) {
            ((Fragment) host).onRequestPermissionsResult(requestCode, perms, granted);
        } else if (host instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
            ((ActivityCompat.OnRequestPermissionsResultCallback) host).onRequestPermissionsResult(requestCode, perms, granted);
        }
    }

    void request() {
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        }
    }

    /** The rationale; its positive button asks for the permissions, its negative one denies them all. An empty text shows no button. */
    void showRationale() {
        new AlertDialog.Builder(context)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (host instanceof EasyPermissions.PermissionCallbacks) {
                            ((EasyPermissions.PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
                        }
                    }
                })
                .show();
    }

    public static final class Builder {
        private final Object host;
        private final Context context;
        private final int requestCode;
        private final String[] perms;
        /**
         * Without setRationale this stub shows an empty message, while the library's builder falls
         * back to its own default rationale text.
         */
        private String rationale = "";
        private String positiveButtonText;
        private String negativeButtonText;

        public Builder(@NonNull Activity activity, int requestCode, @NonNull String... perms) {
            this(activity, activity, requestCode, perms);
        }

        public Builder(@NonNull Fragment fragment, int requestCode, @NonNull String... perms) {
            this(fragment, fragment.getContext(), requestCode, perms);
        }

        private Builder(Object host, Context context, int requestCode, String[] perms) {
            this.host = host;
            this.context = context;
            this.requestCode = requestCode;
            this.perms = perms.clone();
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
