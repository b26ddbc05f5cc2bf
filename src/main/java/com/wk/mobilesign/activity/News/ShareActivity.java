/*
 * Receives a document shared or opened from another app, works out its file path and hands it to
 * the main or splash screen. Startup waits for storage and phone-state permissions. Once they are
 * granted, receiveIntent accepts PDFs directly and uploads .doc/.docx files for conversion, then
 * downloads the resulting PDF into the "yizhengqian" folder on external storage. Both routes end
 * in addLog, whose callbacks call next whether the log request succeeds or fails. next may record
 * the file in a per-user list kept in SPUtils, then finishes the activity. srcFilePath is shared
 * state: it is set from the incoming Uri and replaced with the downloaded PDF's path for converted
 * files.
 */
package com.wk.mobilesign.activity.News;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mobilesign.zzq.R;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.activity.SplashActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.bean.DocToPdfBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.DownloadUtil;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.LocalFileInfoBean;
import com.wk.mobilesignaar.i.Setting;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ShareActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * All three permissions are requested together, and hasPermission and onPermissionsGranted
     * compare against the array as a whole.
     */
    private final static String[] PERMISSION_ARRAY = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    private static final int PERMISSION_CODE_START = 102;

    /**
     * Filled by filesList from the stored JSON string, with one object per recorded file.
     */
    private JSONArray jsonArray;
    private String fileJsonArrayString = "";
    /**
     * Beans parsed from jsonArray, used only to look for an entry with the same path.
     */
    private List<LocalFileInfoBean> list = new ArrayList<>();
    private boolean isSameFile = false;
    /**
     * Path of the file being handled: empty until receiveIntent resolves it, and overwritten with
     * the download path after a conversion.
     */
    private String srcFilePath = "";

    @Override
    public int intiLayout() {
        return R.layout.activity_share;
    }

    @Override
    public void initView() {
        // The dialog created here is shown by addLog, convertFile and downloadFile and hidden in
        // their callbacks.
        createMyDialog("正在转换PDF文档，请稍候···");
    }

    @Override
    public void initData() {

        // Without all permissions, processing waits for onPermissionsGranted, or for the return
        // from the settings screen in onActivityResult.
        if (hasPermission()) {
            receiveIntent(getIntent());
        } else {
            EasyPermissions.requestPermissions(this, "需要相关权限", PERMISSION_CODE_START, PERMISSION_ARRAY);
        }
    }

    private boolean hasPermission() {
        return EasyPermissions.hasPermissions(this, PERMISSION_ARRAY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result so EasyPermissions calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Proceeds only when every requested permission is in the granted list. If only one or two
        // of the three are granted, nothing happens here.
        if (perms.size() == PERMISSION_ARRAY.length) {
            receiveIntent(getIntent());
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        // Permanently denied permissions cannot be requested again through a dialog, so the user
        // is sent to the app settings. Their return is handled in onActivityResult.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("权限被禁止 需手动设置")
                    .build()
                    .show();
        } else {
            SyncUtils.showShortToast(this, "申请权限被拒绝");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Return from the settings screen opened by AppSettingsDialog. Permissions are checked
        // again because the user may have left them off.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (hasPermission()) {
                receiveIntent(getIntent());
            } else {
                SyncUtils.showShortToast(this, "申请权限被拒绝");
                finish();
            }
        }
    }

    /**
     * 接收intent数据并处理
     *
     * @param intent
     */
    private void receiveIntent(Intent intent) {

        String action = intent.getAction();
        String type = intent.getType();
        Uri stream = null;
        // ACTION_SEND carries the file as EXTRA_STREAM, and ACTION_VIEW carries it as the intent
        // data. Both require a MIME type; otherwise stream stays null and the activity closes with
        // the null-Uri toast.
        if (Intent.ACTION_SEND.equals(action) && (type != null)) {
            stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } else if (Intent.ACTION_VIEW.equals(action) && (type != null)) {
            stream = intent.getData();
            try {
                // This lookup only tests whether the Uri resolves; its result is discarded and the
                // lookup repeats below. If it throws, the stream is copied through
                // SyncUtils.saveSharedStream and the returned Uri is used instead.
                WKUtils.getPathFromUri(getApplicationContext(), stream);
            } catch (Exception e) {
                //尝试重新解析Uri获取文件路径
                try {
                    Uri file = SyncUtils.saveSharedStream(getApplicationContext(), stream);
                    if (file != null) {
                        stream = file;
                    } else {
                        Toast.makeText(getApplicationContext(), "文件路径获取失败", Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                } catch (Exception ioe) {
                    Toast.makeText(getApplicationContext(), "文件路径获取失败", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
        }
        //取得Uri后，解析文件路径并处理
        if (stream != null) {
            try {
                srcFilePath = WKUtils.getPathFromUri(this, stream);
                Log.e("wk", "srcFilePath==" + srcFilePath);
                if (TextUtils.isEmpty(srcFilePath)) {
                    Log.e("wk", "文件路径获取失败");
                    Toast.makeText(this, "文件路径获取失败", Toast.LENGTH_LONG).show();
                    finish();
                } else {

                    // For example, "/sdcard/Download/report.docx" gives srcFileName "report.docx".
                    String srcFileName = srcFilePath.substring(srcFilePath.lastIndexOf("/") + 1);
                    File sourceFile = new File(srcFilePath);
                    if (sourceFile.exists()) {
                        // Suffixes match in any case, so "a.PDF" is a PDF.
                        if (srcFileName.toLowerCase().endsWith(".pdf")) {
                            addLog(srcFileName);
                        } else if (srcFileName.toLowerCase().endsWith(".doc") || srcFileName.toLowerCase().endsWith(".docx")) {
                            // lastIndexOf finds a dot here because the name ends in ".doc" or
                            // ".docx", so "a.b.docx" becomes "a.b.pdf".
                            String pdfFileName = srcFileName.substring(0, srcFileName.lastIndexOf(".")) + ".pdf";
                            convertFile(pdfFileName, srcFilePath);
                        } else {
                            Toast.makeText(this, "不支持的文件类型", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            } catch (Exception e) {
                Log.e("wkException", e.toString());
                Toast.makeText(this, "打开文件失败", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            Toast.makeText(this, "接收文件Uri为null", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending download message so handleMessage does not run addLog after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Records a "接收文件" log entry for the file name, using the stored passCode. next runs in both
     * callbacks, so a failed log request never stops the file from being opened.
     */
    private void addLog(String Name) {
        showMyDialog();

        String passCode = SPUtils.getString("passCode", "");
        String type = "接收文件";
        String content = Name;
        String fileType = "1";
        String filePath = "";
        String addressOrDeviceInfo = "";

        SendRequest.addLog(passCode, type, content, fileType, filePath, addressOrDeviceInfo, new MOkCallBack() {
            @Override
            public void onSuccess(String msJson) {
                hideMyDialog();
                next();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                next();
            }
        });
    }

    /**
     * 设置文件列表添加
     */
    public void filesList() {

        try {
            String userId = SPUtils.getString("userId", "");
            // Each user's list lives under its own key; for example, userId "7" reads
            // "fileJsonArray7". An empty value starts a new array.
            fileJsonArrayString = SPUtils.getString("fileJsonArray" + userId, "");
            if (TextUtils.isEmpty(fileJsonArrayString)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(fileJsonArrayString);

            }
            LocalFileInfoBean mBean;
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each stored entry is parsed with fastjson into a LocalFileInfoBean so that its
                // filePath can be compared.
                mBean = JSON.parseObject(jsonArray.get(i).toString(), LocalFileInfoBean.class);
                list.add(mBean);
            }
            for (int j = 0; j < list.size(); j++) {
                // Duplicates are found by exact path string, so the same file reached by a
                // different path is added again.
                if (list.get(j).getFilePath().equals(srcFilePath)) {
                    Log.e("wk", "文件列表中已存在该文件");
                    isSameFile = true;
                }
            }
            if (!isSameFile) {
                Log.e("wk", "文件列表中不存在该文件");
                File file = new File(srcFilePath);
                String fileSize = WKUtils.getFileSize(file);
                // New entries start with isSign "false", the receive time in epoch milliseconds
                // and the size text from WKUtils.getFileSize.
                JSONObject obj1 = new JSONObject();
                obj1.put("isSign", "false");  //是否签章
                obj1.put("filePath", srcFilePath);  //文件路径
                obj1.put("receiveTime", System.currentTimeMillis());  //接收时间
                obj1.put("fileSize", fileSize);  //文件大小
                jsonArray.put(obj1);
                //将jsonArray字符串存入SP
                SPUtils.setString("fileJsonArray" + userId, jsonArray.toString());
            }
        } catch (Exception e) {
            // Parse or storage errors are only logged; next goes on to launch the next screen.
            Log.e("wkException", e.toString());
        }
    }

    private void next() {
        // The file list is updated only when the "fileType" setting, read through the
        // mobilesignaar SPUtils, is "0", which is also its default.
        String fileType = com.wk.mobilesignaar.utils.SPUtils.getString("fileType", "0");
        if (fileType.equals("0")) {
            filesList();
        }
        // A logged-in user goes straight to MainActivity with a "ShareActivity" flag; otherwise
        // SplashActivity is started. Both receive srcFilePath, which is the downloaded PDF for
        // converted documents.
        if (((MyApplication) getApplication()).isLogin()) {
            startActivity(new Intent(ShareActivity.this, MainActivity.class)
                            .putExtra("ShareActivity", 1)
                            .putExtra("srcFilePath", srcFilePath)
            );
        } else {
            startActivity(new Intent(ShareActivity.this, SplashActivity.class)
                    .putExtra("srcFilePath", srcFilePath));
        }
        finish();
    }

    private void convertFile(String PDFfileName, String srcFilePath) {
        showMyDialog();
        List<File> sourceFileList = new ArrayList<>();
        File sourceFile = new File(srcFilePath);
        sourceFileList.add(sourceFile);
        // Uploads the single source file; the response must parse as a DocToPdfBean.
        SendRequest.uploadFiles(getApplicationContext(), sourceFileList, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                DocToPdfBean mDocToPdfBean = JSON.parseObject(response, DocToPdfBean.class);
                // Code 1 means the conversion succeeded. The download address is the "d2pUrl"
                // setting followed directly by the response message, with no separator added.
                if (mDocToPdfBean.getCode() == 1) {
                    String DownUrl = Setting.getSetting(getApplicationContext(), "d2pUrl") + mDocToPdfBean.getMessage();
                    downloadFile(PDFfileName, DownUrl);
                } else {
                    Toast.makeText(ShareActivity.this, "pdf转换失败!", Toast.LENGTH_LONG).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideMyDialog();
                Log.e("wkFailure", throwable.toString());
                Toast.makeText(ShareActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Created with the activity, so its messages are handled on the main thread. Message 0 carries
     * the downloaded PDF's file name.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String fileName = (String) msg.obj;
                    hideMyDialog();
                    // Must match the "yizhengqian" directory given to download, under the
                    // external storage root, or srcFilePath will not point at the downloaded PDF.
                    String path = Environment.getExternalStorageDirectory().getPath() + "/" + "yizhengqian" + "/";// 设置路径
                    // For example, fileName "report.pdf" gives "<external
                    // root>/yizhengqian/report.pdf", which becomes srcFilePath for addLog and
                    // next.
                    srcFilePath = path + fileName;
                    addLog(fileName);
                    break;
                default:
                    break;
            }
        }
    };

    private void downloadFile(String PDFfileName, String PDFpath) {
        showMyDialog();
        // Passes the "yizhengqian" folder and PDFfileName to the downloader; the handler rebuilds
        // the saved path from the same two values.
        DownloadUtil.get().download(PDFpath, "yizhengqian", new DownloadUtil.OnDownloadListener() {

            @Override
            public void onDownloadSuccess() {
                //下载成功
                Message msg = new Message();
                // Success is passed to the handler, which updates srcFilePath and calls addLog on
                // the main thread.
                msg.what = 0;
                msg.obj = PDFfileName;
                handler.sendMessage(msg);
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                //下载异常进行相关提示操作
                hideMyDialog();
                // A failed download ends the flow and closes the activity.
                Toast.makeText(ShareActivity.this, "下载pdf文件失败!", Toast.LENGTH_LONG).show();
                finish();
            }
        }, PDFfileName);
    }
}
