/*
 * Stand-in for the HaiXin liveness screen. The SDK checks the licence key it is handed before
 * it opens the camera; the app holds only a placeholder, so the key it is handed is
 * refused, always: the result carries errorCode 2 (initialisation failed, as the SDK numbers
 * its errors) and its message.
 */
package com.hisign.ivs.easy.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LiveDetectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle result = new Bundle();
        result.putInt("errorCode", 2);
        result.putString("errorMessage", "初始化失败：授权校验未通过");
        setResult(RESULT_OK, new Intent().putExtra("result", result));
        finish();
    }
}
