/*
 * Stand-in for the Baidu face SDK (FaceSDKManager of com.baidu.idl.face.platform): holds the
 * liveness configuration. Initialisation needs the licence file the caller names among the app's
 * assets; without it, it fails as the SDK's licence check does (12, LICENSE_LOCAL_FILE_ERROR).
 */
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

import java.io.IOException;

public class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        try {
            context.getAssets().open(licenseFileName).close();
        } catch (IOException e) {
            callback.initFailure(12, "LICENSE_LOCAL_FILE_ERROR 本地文件读取失败：" + licenseFileName);
            return;
        }
        callback.initSuccess();
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }
}
