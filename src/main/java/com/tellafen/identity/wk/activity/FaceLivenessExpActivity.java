/*
 * Extends the face liveness capture screen and stores the first returned image in the shared
 * static data. It then opens the confirmation screen with the same extras it was launched with. If
 * capture fails, it shows a toast with the message instead. It registers with ActivityCollector
 * for its lifetime and closes after every capture attempt.
 */
package com.tellafen.identity.wk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.tellafen.identity.util.ActivityCollector;
import com.tellafen.identity.wk.utils.PublicStaticData;

import java.util.HashMap;

/**
 * 百度活体采集：成功后保存活体照片，进入确认照片页面（带上 ITT_TYPE、ITT_MODEL、
 * identity_config、identity_company_config）
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageMap) {
        super.onLivenessCompletion(status, message, base64ImageMap);
        if (status == FaceStatusNewEnum.OK && base64ImageMap != null && !base64ImageMap.isEmpty()) {
            // Takes whichever image the map's iterator yields first; HashMap gives no fixed order
            // when there are several entries.
            PublicStaticData.livingPhoto = base64ImageMap.values().iterator().next().getBase64();
            Intent intent = new Intent(this, ConfirmLivingPhotoActivity.class);
            // Copies every extra of the launching intent, so the confirmation page receives the
            // same type, model and config values.
            intent.putExtras(getIntent());
            startActivity(intent);
        } else {
            Toast.makeText(this, "采集失败：" + message, Toast.LENGTH_LONG).show();
        }
        // Runs on both the success and the failure path, so this screen never stays on the back
        // stack after a capture attempt.
        finish();
    }
}
