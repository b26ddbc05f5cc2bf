/*
 * Stand-in for the HaiXin liveness screen (a camera device). The camera sees the picture the run
 * hands it in `picture`; after the actions in actionList it returns that picture as liveImage.
 * Errors as the SDK numbers them: 7 no actions given, 3 the camera gives no picture.
 */
package com.hisign.ivs.easy.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class LiveDetectActivity extends Activity {
    public static byte[] picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle result = new Bundle();
        if (TextUtils.isEmpty(getIntent().getStringExtra("actionList"))) {
            result.putInt("errorCode", 7);
            result.putString("errorMessage", "参数设置错误");
        } else if (picture == null) {
            result.putInt("errorCode", 3);
            result.putString("errorMessage", "摄像头打开失败");
        } else {
            result.putInt("errorCode", 0);
            result.putByteArray("liveImage", picture);
        }
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}
