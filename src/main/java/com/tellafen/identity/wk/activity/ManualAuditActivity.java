/*
 * Records a front-camera video of the user reading a server-issued random number. Each resume
 * reopens the front camera after a delay, picks a recording quality, and calls getRandom, which
 * posts ID-card data from PublicStaticData plus the mobile extra and gets back the number to read
 * and a record id. Pressing the CircleProgressBar starts a MediaRecorder on the unlocked camera.
 * Releasing it either keeps the take and opens CheckVideoActivity with the file path and record
 * id, or, for a short take, drops the recorder and shows a retry dialog. onPause and onDestroy
 * tear down the recorder and camera.
 */
package com.tellafen.identity.wk.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.widget.Toast;

import com.tellafen.identity.R;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.LogUtil;
import com.tellafen.identity.wk.http.HttpUtils;
import com.tellafen.identity.wk.utils.PublicStaticData;
import com.tellafen.identity.wk.utils.WKUtils;
import com.tellafen.identity.wk.utils.view.CircleProgressBar;
import com.tellafen.identity.wk.utils.view.CustomDialog;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ManualAuditActivity extends WKBaseActivity {
  private Camera camera;
  private SurfaceHolder surfaceHolder;
  private MediaRecorder mediaRecorder;
  private int type;
  private SurfaceView surfaceView;
  private TextView tvRandom;
  private ProgressDialog progressDialog;
  /**
   * readNum and recordId come from the getRandom reply. videoFilePath is fixed in onCreate, so
   * every take writes to the same a.mp4.
   */
  private String mobile = "", readNum = "", recordId = "", videoFilePath;
  /**
   * CamcorderProfile quality constant chosen in onResume and read by startRecord.
   */
  private int recorderQuality;
  private CircleProgressBar circleProgressBar;
  private CorpInfoModel corpInfoModel;

  @SuppressLint("ClickableViewAccessibility")
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The context is only available once the activity is attached
    videoFilePath = getExternalFilesDir("identity").getAbsolutePath() + File.separator + "quasadex" + File.separator + "identity" + File.separator + "a.mp4";
    setContentView(R.layout.activity_manual_audit);

    tvRandom = findViewById(R.id.tv_manual_audit_random);
    surfaceView = findViewById(R.id.sv_manual_audit);
    circleProgressBar = findViewById(R.id.cpb_manual_audit);

    type = getIntent().getIntExtra("ITT_TYPE", 0);
    if (type == 2) corpInfoModel = (CorpInfoModel) getIntent().getSerializableExtra("ITT_MODEL");

    circleProgressBar.setDownListener(new CircleProgressBar.DownListener() {
      @Override
      public void down() {
        startRecord();
      }
    });
    circleProgressBar.setUpListener(new CircleProgressBar.UpListener() {
      @Override
      public void up(boolean isEnd) {
        if (isEnd) {
          stopRecord();
          releaseRecord();
          freeCameraResource();

          nextActivity();
        } else {
          CustomDialog dialog = new CustomDialog(ManualAuditActivity.this);
          dialog.setCancelable(false);
          dialog.setTitle("提示");
          dialog.setMessage("拍摄时间过短，请重新拍摄");
          dialog.setCancel("取消", new CustomDialog.IOnCancelListener() {
            @Override
            public void onCancel(CustomDialog dialog) {

            }
          });
          dialog.setConfirm("确认", new CustomDialog.IOnConfirmListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {

            }
          });
          dialog.show();

          // On a short take only the recorder is stopped and released. The camera and its preview
          // stay open so the user can record again.
          stopRecord();
          releaseRecord();
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Opening is posted 500 ms later on the main thread, so it runs after onResume returns. Any
    // failure, including having no front camera, is only logged and leaves camera null, and then
    // startRecord fails at camera.unlock and closes the screen.
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          surfaceHolder = surfaceView.getHolder();
          camera = Camera.open(FindFrontCamera());
          // Rotates the on-screen preview 90 degrees for portrait display. The rotation stored in
          // the recording is set separately in startRecord.
          camera.setDisplayOrientation(90);
          camera.setPreviewDisplay(surfaceHolder);
          camera.startPreview();
        } catch (Exception exception) {
          LogUtil.e("wk", "==" + exception.toString());
        }
      }
    }, 500);

    // A new dialog is created and shown on every resume, and getRandom's callbacks cancel it.
    initProgressDialog();
    progressDialog.show();

    // If the extra is absent, mobile keeps its empty default and is sent as an empty value.
    if (getIntent().hasExtra("mobile")) mobile = getIntent().getStringExtra("mobile");

    // A fresh number and record id are fetched on each resume, so returning from the playback
    // screen means reading a new number.
    getRandom();

    // Uses the 1080p profile when the device offers it, otherwise the lowest profile.
    if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P))
      recorderQuality = CamcorderProfile.QUALITY_1080P;
    else
      recorderQuality = CamcorderProfile.QUALITY_LOW;
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Teardown runs here and again in onDestroy. Each helper checks for null and clears its field,
    // so the second pass does nothing.
    stopRecord();
    releaseRecord();
    freeCameraResource();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    stopRecord();
    releaseRecord();
    freeCameraResource();
  }

  private void getRandom() {
    try {
      String url = getResources().getString(R.string.interface_url_base);
      // Same path rewrite as the upload: everything before the last interface, plus
      // rgAuth/getRandom. A base without interface makes substring throw, and the outer catch
      // shows the failure toast and closes the screen.
      url = url.substring(0, url.lastIndexOf("interface")) + "rgAuth/getRandom";
      // Hand-built form body. Only the two image fields are URL-encoded; name, card number and
      // mobile are inserted as they are.
      String request = "verifyModel=10100&appId=" + getAppId() + "&fullName=" + PublicStaticData.idcardName + "&cardNumber=" + PublicStaticData.idcardNumber + "&address=无&zjPicData=" + URLEncoder.encode(PublicStaticData.idcardFront, "utf-8") + "&picData=" + URLEncoder.encode(PublicStaticData.livingPhoto, "utf-8") + "&mobile=" + mobile;

      HttpUtils.doPost(url, request, new HttpUtils.SuccessCallback() {
        @Override
        public void onSuccess(String result) {
          progressDialog.cancel();
          LogUtil.e("wk", "onSuccess==" + result);

          try {
            JSONObject jsonObject = new JSONObject(result);
            // A reply missing readNum or id throws here and closes the screen with the retry
            // message.
            readNum = jsonObject.getString("readNum");
            recordId = jsonObject.getString("id");

            // The number is shown through WKUtils.insertCharacter with a space as the inserted
            // text.
            tvRandom.setText(WKUtils.insertCharacter(readNum, " "));
          } catch (Exception exception) {
            LogUtil.e("wkException", exception.toString());
            Toast.makeText(ManualAuditActivity.this, "获取随机数失败，请重新打开", Toast.LENGTH_LONG).show();
            finish();
          }
        }
      }, new HttpUtils.FailCallback() {
        @Override
        public void onFail(String result) {
          progressDialog.cancel();
          LogUtil.e("wk", "onFail==" + result);
          Toast.makeText(ManualAuditActivity.this, "获取随机数失败，请重新打开", Toast.LENGTH_LONG).show();
          finish();
        }
      });
    } catch (Exception exception) {
      progressDialog.cancel();
      LogUtil.e("wkException", exception.toString());
      Toast.makeText(this, "获取随机数失败，请重新打开", Toast.LENGTH_LONG).show();
      finish();
    }
  }

  private void initProgressDialog() {
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("请稍候...");
    progressDialog.setCancelable(false);
  }

  /**
   * Returns the index of the first front-facing camera, or -1 when the device has none.
   */
  private int FindFrontCamera() {
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    int cameraCount = Camera.getNumberOfCameras();

    for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
      Camera.getCameraInfo(camIdx, cameraInfo);

      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return camIdx;
    }

    return -1;
  }

  /**
   * 开始录制
   */
  private void startRecord() {
    try {
      File file = new File(videoFilePath);
      // Parent directories are created first. createNewFile does nothing when an earlier take
      // already left the file in place.
      file.getParentFile().mkdirs();
      file.createNewFile();
      // The camera must be unlocked before setCamera hands it to MediaRecorder. freeCameraResource
      // locks it again before releasing it.
      camera.unlock();
      mediaRecorder = new MediaRecorder();
      mediaRecorder.reset();
      mediaRecorder.setCamera(camera);
      // Sources are set before setProfile, and the profile, output file and preview surface are
      // set before prepare, the order MediaRecorder requires.
      mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
      mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
      CamcorderProfile cProfile = CamcorderProfile.get(recorderQuality);
      mediaRecorder.setProfile(cProfile);
      // Writes a 270-degree rotation hint into the output file for players to apply.
      mediaRecorder.setOrientationHint(270);
      mediaRecorder.setOutputFile(videoFilePath);
      mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
      mediaRecorder.prepare();
      mediaRecorder.start();
    } catch (Exception exception) {
      // Any setup failure, including a null camera, shows a toast and closes the screen.
      LogUtil.e("wk", "==" + exception.toString());
      Toast.makeText(this, "视频录制失败", Toast.LENGTH_LONG).show();
      finish();
    }
  }

  /**
   * 停止录制
   */
  private void stopRecord() {
    if (mediaRecorder != null) {
      mediaRecorder.setOnErrorListener(null);
      try {
        // stop throws when no valid data was recorded, as with a very short press. The exception
        // is swallowed so that release can still run.
        mediaRecorder.stop();
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      mediaRecorder.setPreviewDisplay(null);
    }
  }

  /**
   * 释放录制资源
   */
  private void releaseRecord() {
    if (mediaRecorder != null) {
      mediaRecorder.setOnErrorListener(null);
      try {
        mediaRecorder.release();
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }

    // Set to null in every case, so later stop and release calls skip it.
    mediaRecorder = null;
  }

  /**
   * 释放相机资源
   */
  private void freeCameraResource() {
    if (camera != null) {
      camera.setPreviewCallback(null);
      camera.stopPreview();
      // Relocks the camera that startRecord unlocked before releasing it. Setting the field to
      // null makes repeat calls do nothing.
      camera.lock();
      camera.release();
      camera = null;
    }
  }

  private void nextActivity() {
    Intent intent = new Intent(this, CheckVideoActivity.class);
    intent.putExtra("ITT_TYPE", type);
    if (type == 2) intent.putExtra("ITT_MODEL", corpInfoModel);
    intent.putExtra("videoFilePath", videoFilePath);
    intent.putExtra("id", recordId);
    // This activity is not finished, so the playback screen's record button returns here.
    startActivity(intent);
  }
}
