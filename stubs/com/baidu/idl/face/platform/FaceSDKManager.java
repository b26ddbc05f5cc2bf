/*
 * Stand-in for the Baidu face SDK (FaceSDKManager of com.baidu.idl.face.platform): holds the
 * liveness configuration; initialisation succeeds when a licence id is given.
 */
package com.baidu.idl.face.platform;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        if (TextUtils.isEmpty(licenseId)) {
            callback.initFailure(-1, "license id is empty");
        } else {
            callback.initSuccess();
        }
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
