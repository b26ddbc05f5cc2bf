/*
 * Stand-in for the Baidu OCR SDK's camera screen (a device). It takes the picture the run hands it
 * in `picture`, writes it to the outputFilePath extra and returns the contentType extra; with no
 * picture it is cancelled.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.FileOutputStream;

public class CameraActivity extends Activity {
    public static byte[] picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        if (picture != null) {
            try (FileOutputStream out = new FileOutputStream(getIntent().getStringExtra("outputFilePath"))) {
                out.write(picture);
                setResult(RESULT_OK, new Intent().putExtra("contentType", getIntent().getStringExtra("contentType")));
            } catch (Exception ignored) {
            }
        }
        finish();
    }
}
