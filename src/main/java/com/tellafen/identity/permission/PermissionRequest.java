/*
 * Immutable wrapper around a library PermissionRequest that can only be made through its Builder.
 * The Builder forwards each setter to the library builder, and EasyPermissions reads the wrapped
 * request through the package-private field.
 */
package com.tellafen.identity.permission;

import android.app.Activity;

/**
 * 一次权限申请：页面、请求码、权限及说明弹窗的文字
 */
public final class PermissionRequest {
    final pub.devrel.easypermissions.PermissionRequest request;

    private PermissionRequest(pub.devrel.easypermissions.PermissionRequest request) {
        this.request = request;
    }

    public static final class Builder {
        private final pub.devrel.easypermissions.PermissionRequest.Builder builder;

        public Builder(Activity activity, int requestCode, String... perms) {
            // Button texts default to 确定 and 取消; the later setters overwrite them.
            builder = new pub.devrel.easypermissions.PermissionRequest.Builder(activity, requestCode, perms)
                    .setPositiveButtonText("确定").setNegativeButtonText("取消");
        }

        public Builder setRationale(String rationale) {
            // The rationale is the text the library shows in its explanation dialog before it asks
            // again.
            builder.setRationale(rationale);
            return this;
        }

        public Builder setPositiveButtonText(String positiveButtonText) {
            builder.setPositiveButtonText(positiveButtonText);
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            builder.setNegativeButtonText(negativeButtonText);
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(builder.build());
        }
    }
}
