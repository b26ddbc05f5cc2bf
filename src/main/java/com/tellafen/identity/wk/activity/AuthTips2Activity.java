/*
 * Shows a pre-capture tips screen and starts one of two face-liveness captures. The path is chosen
 * by getLiveType() or by an options extra. The HaiXin path launches LiveDetectActivity for a
 * result with a random action list. onActivityResult base64-encodes the returned photo, then
 * either hands it back through Singleton's callback or opens ConfirmLivingPhotoActivity; failures
 * end in a toast or a retry dialog. The other path sets up FaceSDKManager here, and
 * mIsInitSuccess, set from its asynchronous init callback, decides whether BdCapture may start
 * FaceLivenessExpActivity. Every onward intent forwards ITT_TYPE and identity_config, plus
 * ITT_MODEL and identity_company_config when type is 2.
 */
package com.tellafen.identity.wk.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.tellafen.identity.R;
import com.tellafen.identity.model.CorpInfoModel;
import com.tellafen.identity.permission.EasyPermissions;
import com.tellafen.identity.permission.PermissionRequest;
import com.tellafen.identity.util.LogUtil;
import com.tellafen.identity.util.QualityConfig;
import com.tellafen.identity.util.QualityConfigManager;
import com.tellafen.identity.util.SPUtils;
import com.tellafen.identity.util.Singleton;
import com.tellafen.identity.v1.i.Mthd;
import com.tellafen.identity.wk.utils.PublicStaticData;
import com.tellafen.identity.wk.utils.view.CustomDialog;
import com.hisign.ivs.easy.app.LiveDetectActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**说明：其它活体接口 & baidu*/
public class AuthTips2Activity extends WKBaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code for the permission prompt; onRequestPermissionsResult forwards every code to
     * EasyPermissions without checking this one.
     */
    private static final int PERMISSION = 101;
    /**
     * Read from the intent only when type is 2 and forwarded only when type is 2, so it is never
     * sent while still null.
     */
    private CorpInfoModel corpInfoModel;

    /**
     * Comes from the ITT_TYPE extra and defaults to 0; the value 2 turns on forwarding of the
     * company model and company config to every next screen.
     */
    private int type;

    /**
     * Actions copied into the SDK config by setFaceConfig, so setLiveList must fill it first, as
     * initBd does.
     */
    private List<LivenessTypeEnum> livenessList = new ArrayList<>();
    /**
     * The granted and denied callbacks compare their list sizes with this array's length, 4, to
     * tell a full result from a partial one.
     */
    private String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Stays false until the SDK's initSuccess callback runs; BdCapture checks it, so a tap before
     * initialization finishes shows a toast instead of opening the capture screen.
     */
    private boolean mIsInitSuccess;

    private final int NORMAL = 0;
    private final int STRICT = 2;
    /**
     * 请使用随便一个没有被使用过的请求码
     */
    private final int EASY_REQUEST_CODE = 1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_tips2);

        // The same condition is checked again in the click handler, and both must match or a
        // screen prepared for one capture path would launch the other.
        if ("1".equals(getLiveType()) || useHaiXinLive()) {
            SPUtils.setValue(this, "step", "60");
            initHaiXin();
        } else {
            initBd();
        }

        // type and corpInfoModel are set before the button listener is attached, so every
        // forwarding intent built later can read them.
        type = getIntent().getIntExtra("ITT_TYPE", 0);

        if (type == 2) {
            corpInfoModel = (CorpInfoModel) getIntent().getSerializableExtra("ITT_MODEL");
        }

        // The request runs without blocking the rest of setup, so the button is wired whether or
        // not the permissions are granted yet.
        getPermissions();

        Button btnConfirm = findViewById(R.id.btn_auth_tips2_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ("1".equals(getLiveType()) || useHaiXinLive()) {
                    HaiXinCapture();
                } else {
                    BdCapture();
                }
            }
        });
    }

    /**开始采集--海信活体*/
    private void HaiXinCapture() {

        SPUtils.setValue(this, "step", "61");
        // With no key the launch stops and the toast shows code 2002; the key is read a second
        // time below for the signKey extra.
        if (TextUtils.isEmpty(Mthd.getHaiXinKey(this))) {

            Toast.makeText(this, "初始化失败,请检查配置文件(2002)", Toast.LENGTH_LONG).show();
            return;
        }

        SPUtils.setValue(this, "step", "62");
        Intent intent = new Intent(this, LiveDetectActivity.class);
        // Two distinct digits from 2345 in random order, then 1 appended; for example "42" becomes
        // the actionList "421", so the list always has three characters and ends with 1.
        StringBuilder actionList = randomActions("2345", 2);
        actionList.append("1");
        intent.putExtra("actionList", actionList.toString());

        // In collect-only mode no sign key is sent, reflective light depends on isOpenLight, and
        // actionTimeout is 10000. Otherwise the key is sent and openLightLive is always true.
        if (isZzbCollectFacePhoto()) {
            if (isOpenLight()) {
                intent.putExtra("openLightLive", true);
            }
            intent.putExtra("actionTimeout", 10000);
        } else {
            intent.putExtra("signKey", Mthd.getHaiXinKey(this));
            intent.putExtra("openLightLive", true); // 开启反光活体
        }

        SPUtils.setValue(this, "step", "63");
        // Request code 1 equals EASY_REQUEST_CODE, which is the only code onActivityResult
        // handles.
        startActivityForResult(intent, 1);
    }

    /**
     * Shuffles the digits of s and keeps the first num of them. num must not exceed the number of
     * digits, or System.arraycopy throws.
     */
    private StringBuilder randomActions(String s, int num) {
        int[] resInt = stringToInts(s);

        Random rad = new Random();
        // Each pass swaps slot i with a random slot from 0 to i. For example, with 2345, i = 3 and
        // index = 1, the array becomes 2543, and the last two passes then shuffle only the front.
        for (int i = resInt.length - 1; i >= 0; i--) {
            int index = rad.nextInt(i + 1);
            int temp = resInt[index];
            resInt[index] = resInt[i];
            resInt[i] = temp;
        }
        int[] result = new int[num];
        System.arraycopy(resInt, 0, result, 0, result.length);

        StringBuilder randStr = new StringBuilder();
        for (int r : result) {
            randStr.append(r);
        }

        LogUtil.e("动作", "" + randStr);
        return randStr;
    }

    /**
     * Turns each character into one digit, so "2345" becomes {2, 3, 4, 5}. It returns null for
     * null or empty input, and a non-digit character makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static int[] stringToInts(String s) {
        if (s == null || s.length() <= 0) return null;
        s.trim();
        s.replace(" ", "");

        int len = s.length();
        int[] n = new int[len];

        for (int i = 0; i < len; i++) {
            n[i] = Integer.parseInt(s.substring(i, i + 1));
        }
        return n;
    }

    /**开始采集--百度活体*/
    private void BdCapture() {

        // Init state comes only from the asynchronous callback in init, so this check is the only
        // guard against starting before the SDK is ready.
        if (!mIsInitSuccess) {
            Toast.makeText(this, "初始化失败,请退出当前页面重试！", Toast.LENGTH_LONG).show();
            return;
        }

        // Hands off with the same extras the other transitions forward, then finishes, so this
        // path never comes back through onActivityResult.
        Intent intent = new Intent(AuthTips2Activity.this, FaceLivenessExpActivity.class);
        intent.putExtra("ITT_TYPE", type);
        if (getIntent().hasExtra("identity_config")) {
            intent.putExtra("identity_config", getIntent().getStringExtra("identity_config"));
        }

        if (type == 2) {
            intent.putExtra("ITT_MODEL", corpInfoModel);
            if (getIntent().hasExtra("identity_company_config")) {
                intent.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
            }
        }
        startActivity(intent);
        finish();
    }

    private void initHaiXin() {
    }

    /**
     * setLiveList has to run before init, because setFaceConfig inside init copies livenessList
     * into the SDK config.
     */
    private void initBd() {
        setLiveList();
        init();
    }
    private void init() {
        // setFaceConfig returns true on its only path, so initialization always goes on to the SDK
        // call.
        boolean isSuccess= setFaceConfig();
        if (!isSuccess){
            Toast.makeText(this, "采集初始化失败：", Toast.LENGTH_LONG).show();
            return;
        }

        // Initialization finishes later in a callback. On failure, runOnUiThread shows the toast
        // on the UI thread whatever thread delivers the callback.
        FaceSDKManager.getInstance().initialize(this, getString(R.string.identity_baidu_live_license_id),
                "idl-license.face-android", new IInitCallback() {
                    @Override
                    public void initSuccess() {
                        mIsInitSuccess = true;
                        LogUtil.e("百度", "初始化成功！");
                    }

                    @Override
                    public void initFailure(final int errCode, final String errMsg) {
                        mIsInitSuccess = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.e("百度", "初始化失败 = " + errCode + " " + errMsg);
                                Toast.makeText(AuthTips2Activity.this, "采集初始化失败：" + errMsg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }

    /**
     * Builds a two-action list: Mouth first, then one head turn picked by nextInt(4). For example,
     * i = 2 adds HeadUp. Clearing first keeps repeated calls from growing the list.
     */
    private void setLiveList() {
        livenessList.clear();
        livenessList.add(LivenessTypeEnum.Mouth);  //张张嘴
        Random random = new Random();
        int i = random.nextInt(4);
        if (i == 0) {
            livenessList.add(LivenessTypeEnum.HeadRight);  //向右转头
        } else if (1 == i) {
            livenessList.add(LivenessTypeEnum.HeadLeft);  //向左转头
        } else if (2 == i) {
            livenessList.add(LivenessTypeEnum.HeadUp);  //向上转头
        } else if (3 == i) {
            livenessList.add(LivenessTypeEnum.HeadDown);  //向下转头
        } else {
            livenessList.add(LivenessTypeEnum.Eye);  //眨眨眼
        }


    }
    /**
     * Reads the SDK's current config, changes it in place and writes it back at the end. When
     * readQualityFile yields a config, all its thresholds are used. Otherwise the fallback sets
     * only blur, minimum brightness and the three head angles, leaving the other thresholds as the
     * SDK had them.
     */
    private boolean setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        // SDK初始化已经设置完默认参数（推荐参数），您也根据实际需求进行数值调整
        config.setLivenessTypeList(livenessList);
        // With SDK shuffling off, the pair chosen in setLiveList decides which actions are asked
        // for.
        config.setLivenessRandom(false);

        // 获取质量配置实例
        QualityConfigManager configManager = QualityConfigManager.getInstance();
        // 读取质量配置文件
        configManager.readQualityFile(this, 2);
        // A null config means no quality values were loaded, so the fixed fallback branch is used.
        QualityConfig configData = configManager.getConfig();
        if (configData != null) {
            // 设置模糊度判断阈值
            config.setBlurnessValue(configData.getBlur());
            // 设置最小光照阈值
            config.setBrightnessValue(configData.getMinIllum());
            // 设置最大光照阈值
            config.setBrightnessMaxValue(configData.getMaxIllum());
            // 设置左眼遮挡判断阈值
            config.setOcclusionLeftEyeValue(configData.getLeftEyeOcclusion());
            // 设置右眼遮挡判断阈值
            config.setOcclusionRightEyeValue(configData.getRightEyeOcclusion());
            // 设置鼻子遮挡判断阈值
            config.setOcclusionNoseValue(configData.getNoseOcclusion());
            // 设置嘴巴遮挡判断阈值
            config.setOcclusionMouthValue(configData.getMouseOcclusion());
            // 设置左脸颊遮挡判断阈值
            config.setOcclusionLeftContourValue(configData.getLeftContourOcclusion());
            // 设置右脸颊遮挡判断阈值
            config.setOcclusionRightContourValue(configData.getRightContourOcclusion());
            // 设置下巴遮挡判断阈值
            config.setOcclusionChinValue(configData.getChinOcclusion());
            // 设置头部姿态角阈值
            config.setHeadPitchValue(configData.getPitch());
            config.setHeadYawValue(configData.getYaw());
            config.setHeadRollValue(configData.getRoll());
        } else {
            // Fallback values: blur 0.7, minimum brightness 82, and 8 for each of pitch, roll and
            // yaw.
            config.setBlurnessValue(0.7f);
            config.setBrightnessValue(82);
            config.setHeadPitchValue(8);
            config.setHeadRollValue(8);
            config.setHeadYawValue(8);
        }

        // These settings apply on both branches, for example a crop 480 wide by 640 high, a
        // minimum face size of 200 and 3 cached images.
        config.setCropHeight(640);
        config.setCropWidth(480);
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
        config.setOcclusionValue(0.5f);
        config.setFaceFarRatio(0.4f);
        config.setFaceClosedRatio(1.0f);
        config.setEyeClosedValue(0.7f);
        config.setSecType(0);
        config.setSound(true);
        config.setEnlargeRatio(1.5f);
        config.setCacheImageNum(3);
        config.setTimeDetectModule(15000);

        // Nothing reaches the SDK until this write-back, so the values above have no effect before
        // it.
        FaceSDKManager.getInstance().setFaceConfig(config);
        return true;
    }

    /**
     * Asks only when at least one of the four permissions is missing, so a later call with
     * everything granted shows nothing.
     */
    private void getPermissions() {
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, PERMISSION, permissions)
                    .setRationale("为了确保正常使用，请您同意以下权限")
                    .setPositiveButtonText("我知道了")
                    .setNegativeButtonText("")
                    .build());
        }
    }

    /**
     * EasyPermissions sorts the result and calls back onPermissionsGranted or onPermissionsDenied
     * on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Counts repeat requests made from the granted callback and is never reset, so the cap holds
     * for the activity's whole life.
     */
    int onPermissionsGrantedNumber = 0;
    /**
     * For example, with 3 of 4 granted, the first two callbacks request again and raise the
     * counter to 2, and a third callback does nothing.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // If any permission is still missing, ask again, at most twice.
        if (perms.size() != permissions.length && onPermissionsGrantedNumber < 2) {
            onPermissionsGrantedNumber++;
            getPermissions();
        }
    }
    /**
     * Counts denial callbacks in which all four permissions were refused.
     */
    int onPermissionsDeniedNumber = 0;
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A partial denial is ignored here; only a list holding every requested permission leads
        // to the settings toast and finish().
        if (perms.size() == permissions.length) {
            onPermissionsDeniedNumber++;
            if (onPermissionsDeniedNumber >= 1) {
                Toast.makeText(AuthTips2Activity.this, "为了确保正常使用，请前往设置开启相关权限", Toast.LENGTH_LONG).show();
                finish();
            } else {
                getPermissions();
            }
        }
    }

    /**
     * Acts only on request code 1 with RESULT_OK, so a cancelled capture leaves this screen as it
     * was. A null result bundle, a nonzero errorCode and a missing image each record their own
     * step marker before the failure handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EASY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            SPUtils.setValue(this, "step", "63");
            Bundle result = data.getBundleExtra("result");

            if (result != null) {

                SPUtils.setValue(this, "step", "64");
                int errorCode = result.getInt("errorCode");
                String errorMessage = result.getString("errorMessage");

                // Zero means success. Any other code is turned into text by HandleHaiXinError for
                // the retry dialog.
                if (errorCode == 0) {

                    SPUtils.setValue(this, "step", "65");
                    byte[] bestImg = result.getByteArray("liveImage");
                    if (bestImg != null) {

                        SPUtils.setValue(this, "step", "66");
                        // Base64.DEFAULT breaks lines every 76 characters, so the stored and
                        // returned string contains newline characters.
                        String picBase64 = Base64.encodeToString(bestImg, Base64.DEFAULT);
                        // Stored in the shared static field before the branch, so it is set
                        // whichever way the flow goes next.
                        PublicStaticData.livingPhoto = picBase64;

                        // Collect-only mode returns a map with the photo and a jbResult of
                        // {"returnCode":"0000","returnMessage":"success"} through the registered
                        // callback, then finishes without the confirm screen.
                        if (isZzbCollectFacePhoto()) {
                            Map resultUniapp = new HashMap<>();
                            String jbResult = GetResultJson("0000", "success");
                            resultUniapp.put("livingPhoto", picBase64);
                            resultUniapp.put("jbResult", jbResult);
                            Singleton.getRestCallBack().OnListenerCall(resultUniapp);

                            finish();
                        } else {

                            SPUtils.setValue(this, "step", "67");
                            // Otherwise the confirm screen gets the same forwarded extras as every
                            // other transition, and this activity finishes.
                            Intent intent = new Intent(this, ConfirmLivingPhotoActivity.class);
                            intent.putExtra("ITT_TYPE", type);
                            if (getIntent().hasExtra("identity_config")) {
                                intent.putExtra("identity_config", getIntent().getStringExtra("identity_config"));
                            }

                            if (type == 2) {
                                intent.putExtra("ITT_MODEL", corpInfoModel);
                                if (getIntent().hasExtra("identity_company_config")) {
                                    intent.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
                                }
                            }

                            SPUtils.setValue(this, "step", "68");
                            startActivity(intent);

                            finish();
                        }
                    } else {

                        // No image in a successful result: collect-only mode ends with a toast,
                        // and the normal mode offers a retry through the dialog.
                        SPUtils.setValue(this, "step", "72");
                        if (isZzbCollectFacePhoto()) {
                            Toast.makeText(this, "未采集到活体照片！", Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            ClientErrorNotice("未采集到活体照片！");
                        }
                    }
                } else {

                    SPUtils.setValue(this, "step", "71");
                    // The mapped text goes only to the dialog; the collect-only toast shows the
                    // SDK's own errorMessage. For example, errorCode 4 gives the dialog text
                    // 动作检测超时失败！.
                    String errMsg = HandleHaiXinError(errorCode);
                    if (isZzbCollectFacePhoto()) {
                        Toast.makeText(this, "采集活体照片失败：" + errorMessage, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        ClientErrorNotice(errMsg);
                    }
                }
            } else {

                SPUtils.setValue(this, "step", "70");
                if (isZzbCollectFacePhoto()) {
                    Toast.makeText(this, "活体结果为空！", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    ClientErrorNotice("活体结果为空！");
                }
            }
        }
    }
    /**
     * Builds a two-key JSON string. For example, ("-1", "认证失败：SDK活体结果为空！") gives returnCode -1
     * with that message. If put throws, the error is printed and whatever was already added is
     * still returned.
     */
    private String GetResultJson(String returnCode, String msg) {
        JSONObject jsonObjectNew = new JSONObject();
        try {
            jsonObjectNew.put("returnCode", returnCode);
            jsonObjectNew.put("returnMessage", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObjectNew.toString();
    }

    /**
     * Reached only from the dialog's cancel button. It sends the failure JSON and a fixed
     * PERSON_IDENTITY_TYPE to AuthMsgActivity, then finishes.
     */
    private void GoToResult(String json) {
        Intent intent = new Intent(this, AuthMsgActivity.class);
        intent.putExtra("jbResult", json);
        intent.putExtra("ITT_TYPE", type);
        if (getIntent().hasExtra("identity_config")) {
            intent.putExtra("identity_config", getIntent().getStringExtra("identity_config"));
        }

        if (type == 2) {
            intent.putExtra("ITT_MODEL", corpInfoModel);
            if (getIntent().hasExtra("identity_company_config")) {
                intent.putExtra("identity_company_config", getIntent().getStringExtra("identity_company_config"));
            }
        }
        intent.putExtra("PERSON_IDENTITY_TYPE", "BAIDU");
        startActivity(intent);
        finish();
    }

    /**
     * && binds tighter than ||, so both resource flags must be "1", or onlyCapture() alone is
     * enough. For example, flags "1" and "0" with options {"onlyCapture":"1"} still give true.
     */
    private boolean isZzbCollectFacePhoto() {
        String isZZBCollectPhoto = getResources().getString(R.string.is_zzb_collect_face_photo);
        String isZZQ = getResources().getString(R.string.identity_is_zzq_used);
        return "1".equals(isZZBCollectPhoto)
                && "1".equals(isZZQ)
                || onlyCapture();
    }

    /**
     * Either the resource flag or the options key openLightLive set to "1" turns on reflective
     * light in collect-only mode.
     */
    private boolean isOpenLight() {
        String isOpenLight = getResources().getString(R.string.haixin_LightLive);
        return "1".equals(isOpenLight) || openLightLive();
    }

    /**
     * Parses the options extra again on every call. Malformed JSON is caught and counts as false,
     * and a missing key gives "" from optString, which also counts as false.
     */
    private boolean onlyCapture() {
        if (getIntent().hasExtra("options")) {
            String options = getIntent().getStringExtra("options");
            if (!TextUtils.isEmpty(options)) {
                try {
                    JSONObject jsonObj = new JSONObject(options);
                    String onlyCapture = jsonObj.optString("onlyCapture");
                    if ("1".equals(onlyCapture)) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Same parsing as onlyCapture, but it reads the openLightLive key.
     */
    private boolean openLightLive() {
        if (getIntent().hasExtra("options")) {
            String options = getIntent().getStringExtra("options");
            if (!TextUtils.isEmpty(options)) {
                try {
                    JSONObject jsonObj = new JSONObject(options);
                    String openLightLive = jsonObj.optString("openLightLive");
                    if ("1".equals(openLightLive)) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Reads the liveCaptureType key; only the string "1" selects the HaiXin path, and malformed
     * options fall back to the other SDK.
     */
    private boolean useHaiXinLive() {
        if (getIntent().hasExtra("options")) {     //uniapp传过来的
            String options = getIntent().getStringExtra("options");
            if (!TextUtils.isEmpty(options)) {
                try {
                    JSONObject jsonObj = new JSONObject(options);
                    String openLightLive = jsonObj.optString("liveCaptureType");
                    if ("1".equals(openLightLive)) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Codes 1 to 8 have fixed messages; any other code gets the generic text with the number
     * appended, for example 9 gives 活体检测失败！9.
     */
    private String HandleHaiXinError(int errorCode) {
        String errMsg = "";
        if (errorCode == 1) {
            errMsg = "活体检测失败！";
        } else if (errorCode == 2) {
            errMsg = "初始化失败！";
        } else if (errorCode == 3) {
            errMsg = "摄像头打开失败！";
        } else if (errorCode == 4) {
            errMsg = "动作检测超时失败！";
        } else if (errorCode == 5) {
            errMsg = "检测中人脸异常失败(无人脸/多人脸/换脸)！";
        } else if (errorCode == 6) {
            errMsg = "动作异常失败(不配合动作/恶意攻击行为)！";
        } else if (errorCode == 7) {
            errMsg = "参数设置错误！";
        } else if (errorCode == 8) {
            errMsg = "检测中断退出！";
        } else {
            errMsg = "活体检测失败！" + errorCode;
        }
        return errMsg;
    }

    /**
     * The dialog is not cancelable, so the user must pick a button. Cancel reports failure to
     * AuthMsgActivity with the message prefixed "认证失败：SDK". Confirm starts the capture again.
     */
    private void ClientErrorNotice(String errMsg) {
        // Shown only from the HaiXin result handling. Confirm calls HaiXinCapture directly, so
        // each retry draws a new random action list and checks the key again.
        CustomDialog customDialog = new CustomDialog(this);
        customDialog.setCancelable(false);
        customDialog.setTitle("检测失败");
        customDialog.setMessage(errMsg + "\n\n是否重新检测？");
        customDialog.setCancel("取消", new CustomDialog.IOnCancelListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                GoToResult(GetResultJson("-1", "认证失败：SDK" + errMsg));
            }
        });
        customDialog.setConfirm("确认", new CustomDialog.IOnConfirmListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                HaiXinCapture();
            }
        });
        customDialog.show();
    }
}
