/*
 * Plays back a recorded video in a loop and, on submit, uploads it with the record id received
 * from the recording screen. The upload reply supplies secondVerifyCode. When ITT_TYPE is 2, the
 * activity then sends a second request, authCompany, which packs ID-card data from
 * PublicStaticData and the CorpInfoModel extra into an encrypted, MAC-signed body; only a verified
 * reply with returnCode 1002 moves on from there. Both paths end in nextActivity, which forwards
 * type, model and code to ManualAuditMsgActivity and closes this screen.
 */
package com.tellafen.identity.wk.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import com.tellafen.identity.R;
import com.tellafen.identity.config.HbTxConfig;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.util.DES;
import com.tellafen.identity.util.LogUtil;
import com.tellafen.identity.util.SHA256;
import com.tellafen.identity.wk.http.HttpUtils;
import com.tellafen.identity.wk.utils.PublicStaticData;
import com.tellafen.identity.wk.utils.WKUtils;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckVideoActivity extends WKBaseActivity implements View.OnClickListener {
  /**
   * Flow selector from the ITT_TYPE extra, default 0. Only the value 2 carries a CorpInfoModel and
   * triggers authCompany.
   */
  private int type;
  /**
   * Filled in onResume from the intent and later from the upload and auth replies.
   * secondVerifyCode is the value nextActivity passes on.
   */
  private String videoFilePath = "", recordId = "", secondVerifyCode = "";
  private VideoView videoView;
  private Button btnRecord, btnSubmit;
  private ProgressDialog progressDialog;
  private CorpInfoModel corpInfoModel;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_check_video);

    videoView = findViewById(R.id.vv_check_video);
    btnRecord = findViewById(R.id.btn_check_video_record);
    btnSubmit = findViewById(R.id.btn_check_video_submit);

    btnRecord.setOnClickListener(this);
    btnSubmit.setOnClickListener(this);

    type = getIntent().getIntExtra("ITT_TYPE", 0);
    // The model is read only for type 2, so corpInfoModel stays null in every other flow.
    if (type == 2) corpInfoModel = (CorpInfoModel) getIntent().getSerializableExtra("ITT_MODEL");

    initProgressDialog();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Read on every resume rather than once in onCreate, so playback restarts from the same intent
    // extras each time the screen comes back to the foreground.
    videoFilePath = getIntent().getStringExtra("videoFilePath");
    recordId = getIntent().getStringExtra("id");

    videoView.setVideoPath(videoFilePath);
    videoView.start();
    // When the first play ends, the listener restarts playback and turns on looping, so the video
    // repeats until the user leaves.
    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        mediaPlayer.setLooping(true);
      }
    });
    // A playback error shows a toast and finishes, which returns the user to the recording
    // activity underneath.
    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        Toast.makeText(CheckVideoActivity.this, "视频播放失败", Toast.LENGTH_LONG).show();
        finish();
        return false;
      }
    });
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    // The record button only finishes. ManualAuditActivity stays on the back stack and reopens its
    // camera and fetches a new number in onResume.
    if (viewId == R.id.btn_check_video_record) {
      finish();
    } else if (viewId == R.id.btn_check_video_submit) {
      // The dialog is not cancelable, so it blocks further taps until one of the upload callbacks
      // cancels it.
      progressDialog.show();
      uploadVideo();
    }
  }

  private void initProgressDialog() {
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("请稍候...");
    progressDialog.setCancelable(false);
  }

  private void uploadVideo() {
    String url = getResources().getString(R.string.interface_url_base);
    // Keeps the base URL up to the last occurrence of interface and appends the upload path. For
    // example, a base ending in app/interface/x becomes app/rgAuth/uploadVideo.
    url = url.substring(0, url.lastIndexOf("interface")) + "rgAuth/uploadVideo";

    // Multipart form with the record id issued by getRandom on the recording screen, plus the
    // recorded file under the part name video.
    Map<String, String> stringMap = new HashMap<>();
    stringMap.put("id", recordId);
    Map<String, File> fileMap = new HashMap<>();
    fileMap.put("video", new File(videoFilePath));

    HttpUtils.doPostWithFile(url, stringMap, fileMap, new HttpUtils.SuccessCallback() {
      @Override
      public void onSuccess(String result) {
        progressDialog.cancel();
        LogUtil.e("wk", "onSuccess==" + result);

        try {
          JSONObject jsonObject = new JSONObject(result);
          // A reply without secondVerifyCode throws here and lands in the catch, which only shows
          // the exception text and leaves the user on this screen to submit again.
          secondVerifyCode = jsonObject.getString("secondVerifyCode");

          if (type == 2) {
            // The dialog is shown again for the second request, and authCompany's callbacks cancel
            // it.
            progressDialog.show();

            // authCompany is started on a new worker thread, so its request building and
            // encryption happen off the UI thread.
            new Thread(new Runnable() {
              @Override
              public void run() {
                authCompany();
              }
            }).start();
          } else {
            nextActivity();
          }
        } catch (Exception exception) {
          LogUtil.e("wkException", exception.toString());
          Toast.makeText(CheckVideoActivity.this, exception.toString(), Toast.LENGTH_LONG).show();
        }
      }
    }, new HttpUtils.FailCallback() {
      @Override
      public void onFail(String result) {
        progressDialog.cancel();
        LogUtil.e("wk", "onFail==" + result);
        Toast.makeText(CheckVideoActivity.this, result, Toast.LENGTH_LONG).show();
      }
    });
  }

  /**
   * Builds the company request in two layers. An inner JSON of person and company fields is
   * URL-encoded and DES-encrypted, and an outer JSON carries that ciphertext with appId, interface
   * code, codeType and a MAC computed over the ciphertext.
   */
  public void authCompany() {
    try {
      String url = getResources().getString(R.string.interface_url_base);

      JSONObject jsonObject = new JSONObject();
      jsonObject.put("verifyModel", "50001");
      jsonObject.put("fullName", PublicStaticData.idcardName);
      jsonObject.put("cardNumber", PublicStaticData.idcardNumber);
      jsonObject.put("idCardStartDate", PublicStaticData.idcardSignDate);
      jsonObject.put("idCardEndDate", PublicStaticData.idcardExpiryDate);
      jsonObject.put("zjPicData", PublicStaticData.idcardFront);
      jsonObject.put("idPicTail", PublicStaticData.idcardBack);
      jsonObject.put("picData", PublicStaticData.livingPhoto);

      jsonObject.put("corpname", corpInfoModel.getCorpname());
      jsonObject.put("uscc", corpInfoModel.getUscc());
      jsonObject.put("occ", corpInfoModel.getOcc());
      jsonObject.put("bankaccount", corpInfoModel.getBankaccount());
      jsonObject.put("accountname", corpInfoModel.getAccountname());
      jsonObject.put("bankType", corpInfoModel.getBanktype());
      if (!TextUtils.isEmpty(corpInfoModel.getLicense())) {
        jsonObject.put("license", "50001");
      }
      // The code returned by the video upload links this request to the uploaded recording.
      jsonObject.put("secondVerifyCode", secondVerifyCode);

      // Encryption is applied to the URL-encoded form of the inner JSON, so the reply is undone in
      // reverse order below: decrypt, then URL-decode.
      String data = DES.encrypt(WKUtils.urlEncoderEncodeJson(jsonObject), "aGViY2E=");

      // Held in a final local so the success callback can recompute the reply MAC with the same
      // key.
      final String macKey = getAppKey();
      // Lowercased here, and the reply check lowercases its own value too, so the comparison does
      // not depend on hex case.
      String macValue = SHA256.getHmacMd5Str(macKey, data).toLowerCase();

      JSONObject requestObject = new JSONObject();
      requestObject.put("data", data);
      requestObject.put("appId", getAppId());
      requestObject.put("interfaceCode", "50001");
      requestObject.put("codeType", HbTxConfig.codeType);
      requestObject.put("macValue", macValue);
      // license is added to the outer object only when the model has one.
      if (!TextUtils.isEmpty(corpInfoModel.getLicense())) {
        requestObject.put("license", corpInfoModel.getLicense());
      }

      String request = WKUtils.urlEncoderEncodeJson(requestObject);

      // Posts the URL-encoded outer JSON to the unmodified base URL, unlike the upload, which
      // rewrites the path.
      HttpUtils.doPost(url, request, new HttpUtils.SuccessCallback() {
        @Override
        public void onSuccess(String result) {
          progressDialog.cancel();
          LogUtil.e("wk", "onSuccess==" + result);

          try {
            JSONObject returnJson = new JSONObject(result);
            String macValue = returnJson.getString("macValue");
            // Recomputes the MAC over the returned ciphertext. The data is decrypted only when
            // this value equals the server's macValue.
            final String returnZy = SHA256.getHmacMd5Str(macKey, returnJson.getString("data")).toLowerCase();

            if (returnZy.equals(macValue)) {
              try {
                String decodeData = DES.decrypt(returnJson.getString("data"), "aGViY2E=");
                decodeData = URLDecoder.decode(decodeData, "utf-8");
                LogUtil.e("wk", "decodeData==" + decodeData);

                JSONObject backJson = new JSONObject(decodeData);

                // Only returnCode 1002 counts as success, and it replaces secondVerifyCode with
                // the one from this reply before moving on. Any other code shows returnMessage and
                // closes the screen.
                if (backJson.getString("returnCode").equals("1002")) {
                  secondVerifyCode = backJson.getString("secondVerifyCode");

                  nextActivity();
                } else {
                  Toast.makeText(CheckVideoActivity.this, backJson.getString("returnMessage"), Toast.LENGTH_LONG).show();
                  finish();
                }
              } catch (Exception exception) {
                // Decryption, URL-decoding or parse failures, or a missing field, close the screen
                // without a toast.
                LogUtil.e("wkException", exception.toString());
                finish();
              }
            }
          } catch (Exception exception) {
            LogUtil.e("wkException", exception.toString());
            finish();
          }
        }
      }, new HttpUtils.FailCallback() {
        @Override
        public void onFail(String result) {
          progressDialog.cancel();
          LogUtil.e("wk", "onFail==" + result);
          finish();
        }
      });
    } catch (Exception exception) {
      // A failure while building the request, such as a null corpInfoModel or an encryption error,
      // cancels the dialog and closes the screen.
      progressDialog.cancel();
      LogUtil.e("wkException", exception.toString());
      finish();
    }
  }

  /**
   * Passes type, the model for type 2, and the latest secondVerifyCode to the message screen. It
   * then finishes, so back navigation from there skips this playback screen.
   */
  private void nextActivity() {
    Intent intent = new Intent(this, ManualAuditMsgActivity.class);
    intent.putExtra("ITT_TYPE", type);
    if (type == 2) intent.putExtra("ITT_MODEL", corpInfoModel);
    intent.putExtra("secondVerifyCode", secondVerifyCode);
    startActivity(intent);
    finish();
  }
}
