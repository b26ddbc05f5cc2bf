/*
 * Stand-in for the Baidu face SDK's liveness screen (a camera device). The camera sees the picture
 * the run hands it in `picture`; after the configured actions the screen reports it as the best
 * image, or a time-out when there is no picture.
 */
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    public static byte[] picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (picture == null || FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList().isEmpty()) {
                    onLivenessCompletion(FaceStatusNewEnum.DetectRemindCodeTimeout, "活体检测超时", null);
                    return;
                }
                HashMap<String, ImageInfo> images = new HashMap<>();
                images.put("bestImage0", new ImageInfo(Base64.encodeToString(picture, Base64.NO_WRAP)));
                onLivenessCompletion(FaceStatusNewEnum.OK, "活体检测成功", images);
            }
        });
    }

    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageMap) {
    }
}
