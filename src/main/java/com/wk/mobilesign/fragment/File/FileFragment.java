/*
 * Lists the user's PDF files and runs selection, delete, rename, share, open-for-signing and
 * upload actions on them, against either device-stored records or a server file bank depending on
 * a stored mode flag. initView wires the views and list gestures, and initData registers the
 * broadcast receiver, creates the four lists and loads data. A long press turns the list into
 * multi-select, with state held in isLongClick and the selection lists, and cancelCheckBox resets
 * it. Opening, downloading, signing and closing a document are chained through broadcasts this
 * fragment both sends and receives, with temporaryFilePath, fileShowName and fileBankLogId handed
 * between steps through shared preferences. Seal lookups report back through a Handler, and camera
 * access for scanning goes through EasyPermissions.
 */
package com.wk.mobilesign.fragment.File;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.tellafen.identity.asynctask.IDoInBackground;
import com.tellafen.identity.asynctask.IIsViewActive;
import com.tellafen.identity.asynctask.IPostExecute;
import com.tellafen.identity.asynctask.IPreExecute;
import com.tellafen.identity.asynctask.IPublishProgress;
import com.tellafen.identity.asynctask.MyAsyncTask;
import com.quasadex.seseal.ISealParser;
import com.mobilesign.zzq.R;
import com.pelverix.pdf.reader.interf.ISealListListener;
import com.pelverix.pdf.reader.util.GetSeSealByCert;
import com.wk.mobilesign.activity.Guide.ComSealGuideActivity;
import com.wk.mobilesign.activity.Guide.PerSealGuideActivity;
import com.wk.mobilesign.activity.Login.ActivationActivity;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.activity.Login.RegisterSuccess3Activity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.adapter.File.FileAdapter;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.DownloadUtil;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.FileBankListBean;
import com.wk.mobilesignaar.bean.LocalFileInfoBean;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.bean.UserInfoBean;
import com.wk.mobilesignaar.utils.AppUtils;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesignaar.utils.SPUtils;
import com.wk.mobilesignaar.utils.check.SyncUtils;
import com.wk.mobilesign.utils.check.http.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Shows the user's files in one of two modes, chosen by the preference "fileType". "0" means local
 * files, whose records are stored as a JSON array under "fileJsonArray" + userId and held in list
 * and listSelect. Any other value means the server file bank, held in bankFiles and selectedBankFiles. Most
 * flows are chained through the broadcasts registered in initData and handled by
 * broadcastReceiver.
 */
public class FileFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks{

    private ImageView ivFileSelectCancel;
    private TextView tvSelectAll;
    private TextView tvNoData;
    private ListView listView;
    private LinearLayout llFileDelete , llFileRename , llFileShare;
    private LinearLayout llFileOperate;
    /**
     * Local-mode rows in display order, sorted newest first by displayFileData; item click
     * positions index into this list while local mode is active.
     */
    private List<LocalFileInfoBean> list;
    /**
     * Local-mode selection, kept in step with each bean's select flag by the click toggle,
     * select-all and cancelCheckBox.
     */
    private List<LocalFileInfoBean> listSelect;
    /**
     * Bank-mode rows from the last successful list request; the sign and close handlers also
     * search it to match a temporary file name to a server id.
     */
    private List<FileBankListBean.DataBean> bankFiles;
    private List<FileBankListBean.DataBean> selectedBankFiles;
    private FileAdapter fileAdapter;
    /**
     * Parsed copy of the stored local record array as last read by displayFileData; pdfOpen
     * appends to it and writes it back, so it must be loaded before pdfOpen runs.
     */
    private JSONArray jsonArray;
    private String fileJsonArrayString = "";
    /**
     * Scratch output of search(); search only appends, so each caller clears it before scanning.
     */
    private List<String> filesPathList = new ArrayList<>();
    /**
     * True while the list is in multi-select mode; item clicks then toggle selection instead of
     * opening a file.
     */
    private boolean isLongClick = false;
    private boolean isSelectAll = false;
    /**
     * Scratch values used only inside pdfOpen, which resets them to false and 0 after each call.
     */
    private boolean isSameFile = false;
    private int sameFilePosition = 0;
    private TextView tvTitle;

    private ImageView ivScan;

    /**
     * Cached from preferences in initData; isCompany picks the company or personal seal guide, and
     * the com.to.sealGuide broadcast refreshes userIdentity and isCompany.
     */
    private String passCode = "";
    private String userIdentity = "";
    private String isCompany = "";

    //权限
    private static final int PERMISSION = 104;

    @Override
    protected int createViewLayoutId() {
        // Layout inflated by the base fragment; every findViewById in initView expects its ids.
        return R.layout.fragment_file;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        ivFileSelectCancel = rootView.findViewById(R.id.iv_file_select_cancel);
        ivScan = rootView.findViewById(R.id.iv_file_scan);
        tvTitle = rootView.findViewById(R.id.tv_file_title);
        tvSelectAll = rootView.findViewById(R.id.tv_file_select_all);
        tvNoData = rootView.findViewById(R.id.tv_file_no_data);
        listView = rootView.findViewById(R.id.lv_file);
        llFileOperate = rootView.findViewById(R.id.ll_file_bottom_operate);
        llFileDelete = rootView.findViewById(R.id.ll_file_fragment_delete);
        llFileRename = rootView.findViewById(R.id.ll_file_fragment_rename);
        llFileShare = rootView.findViewById(R.id.ll_file_fragment_share);

        ivScan.setOnClickListener(this);
        // The scan button is hidden here, so the camera permission path in onClick only runs if
        // something makes it visible again.
        ivScan.setVisibility(View.GONE);
        ivFileSelectCancel.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        llFileDelete.setOnClickListener(this);
        llFileRename.setOnClickListener(this);
        llFileShare.setOnClickListener(this);
        /**
         * 点击文件：非多选状态下本地文件打开签章，文件柜文件提示暂不支持打开
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In local mode without multi-select, the tapped record is opened for signing; the
                // name passed is the last path segment without its extension, e.g.
                // "/sdcard/yizhengqian/contract.pdf" gives "contract".
                if (!isLongClick && SPUtils.getString("fileType","0").equals("0")) {
                    String filePath = list.get(i).getFilePath();
                    ((MainActivity) getActivity()).signPdf(filePath, filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".")));
                } else if (!isLongClick) {
                    Toast.makeText(getActivity(),"暂不支持打开文件！",Toast.LENGTH_LONG).show();
                } else if (SPUtils.getString("fileType","0").equals("0")) {
                    //多选状态下点击：切换选中
                    list.get(i).setSelect(!list.get(i).isSelect());
                    // List.remove(Object) returns false when the bean is absent, so this
                    // remove-or-add pair toggles membership, matching by the bean's equals.
                    if (!listSelect.remove(list.get(i))) {
                        listSelect.add(list.get(i));
                    }
                    fileAdapter.notifyDataSetChanged();
                } else {
                    // Same toggle for bank mode, using the bank lists so local and bank selections
                    // never mix.
                    bankFiles.get(i).setSelect(!bankFiles.get(i).isSelect());
                    if (!selectedBankFiles.remove(bankFiles.get(i))) {
                        selectedBankFiles.add(bankFiles.get(i));
                    }
                    fileAdapter.notifyDataSetChanged();
                }
            }
        });

        /**
         * 长按文件：进入多选（cancelCheckBox的反向操作），并选中该文件
         */
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long press enters multi-select; the click listener below then sees isLongClick
                // true and toggles the pressed row instead of opening it.
                isLongClick = true;
                fileAdapter.setLongClick(isLongClick);
                tvTitle.setText("选择文件");
                ivFileSelectCancel.setVisibility(View.VISIBLE);
                tvSelectAll.setVisibility(View.VISIBLE);
                llFileOperate.setVisibility(View.VISIBLE);
                // Announces the new mode on the "com.FileFragment.isLongClick" action so other
                // components can react; cancelCheckBox sends the same action with false.
                getActivity().sendBroadcast(new Intent("com.FileFragment.isLongClick").putExtra("fileIsLongClick", isLongClick));
                // performItemClick runs the item click listener and returns true when it ran,
                // which consumes the long press so no further click follows it.
                return listView.performItemClick(view, position, id);//true消耗了这个长按事件，false 则长按事件继续向下传递
            }
        });
    }

    @Override
    protected void initData() {
        // Every action below is handled by broadcastReceiver; some of them are also sent by this
        // fragment, so flows such as download-then-open pass through the receiver twice.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.yizhengqian.refreshfilelist");
        intentFilter.addAction("com.openPDF");
        intentFilter.addAction("com.MainActivity.onKeyDown");
        intentFilter.addAction("com.fileBankDownload.success");
        intentFilter.addAction("com.fileBankDownload.failed");
        intentFilter.addAction("com.fileBankUpload");
        intentFilter.addAction("com.yizhengqian.qianzhang");
        intentFilter.addAction("com.yizhengqian.qianzhang.doc");//监听PDF关闭
        intentFilter.addAction("com.to.sealGuide");//跳转印章引导
        SyncUtils.registerOwnReceiver(getActivity(), broadcastReceiver, intentFilter);

        // The lists are created here rather than at declaration, so initData must run before any
        // click handler, cancelCheckBox or the receiver's display calls use them.
        list = new ArrayList<>();
        listSelect = new ArrayList<>();
        bankFiles = new ArrayList<>();
        selectedBankFiles = new ArrayList<>();

        // The mode flag is read through the imported SPUtils while userId, passCode and other keys
        // go through the fully qualified one; a missing flag counts as "0", local mode.
        if (SPUtils.getString("fileType","0").equals("0")){
            displayFileData();
        }else {
            displayBankFileData();
        }

        // Cached for sealImageQuery and for the Handler's choice of guide page.
        passCode = com.wk.mobilesign.utils.SPUtils.getString("passCode","");
        userIdentity = com.wk.mobilesign.utils.SPUtils.getString("userIdentity","");
        isCompany = com.wk.mobilesign.utils.SPUtils.getString("isCompany","");

        // Only users whose stored identity is not "1" get the real-name check in getUserInfo.
        if (!userIdentity.equals("1")){
            //不是普通用户，就是查看企业还是个人
            getUserInfo();
        }
    }

    /**
     * 文件数据展示——本地文件
     */
    public void displayFileData(){
        // Skips the reload once the fragment has been detached, because the receiver may still
        // call this after the views are gone.
        if (isDetached()){//fragment已经销毁
            return;
        }
        try {
            String userId = com.wk.mobilesign.utils.SPUtils.getString("userId","");
            // Records are stored per user under "fileJsonArray" plus the user id, e.g. user "42"
            // reads key "fileJsonArray42"; an empty string gives an empty array.
            fileJsonArrayString = com.wk.mobilesign.utils.SPUtils.getString("fileJsonArray" + userId,"");
            if (TextUtils.isEmpty(fileJsonArrayString)){
                jsonArray = new JSONArray();
            }else {
                jsonArray = new JSONArray(fileJsonArrayString);
            }
            // The list is rebuilt from the stored array each time, so any in-memory select flags
            // are lost on reload.
            list.clear();
            for (int i=0;i<jsonArray.length();i++){
                // Each element is parsed with fastjson into a LocalFileInfoBean from its JSON
                // text.
                LocalFileInfoBean mBean = JSON.parseObject(jsonArray.get(i).toString(),LocalFileInfoBean.class);
                list.add(mBean);
            }
            if (list.size()>0){
                tvNoData.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                //根据日期排序
                Collections.sort(list, new Comparator<LocalFileInfoBean>() {
                    @Override
                    public int compare(LocalFileInfoBean o1, LocalFileInfoBean o2) {
                        // receiveTime values are compared as decimal strings in reverse, which
                        // matches numeric newest-first order when the values have the same digit
                        // count, e.g. "1700000000000" before "1690000000000".
                        return (o2.getReceiveTime()+"").compareTo(o1.getReceiveTime()+"");//降序
                    }
                });

                // The adapter receives both lists. In local mode bankFiles is whatever the last file
                // bank load left in it.
                fileAdapter = new FileAdapter(getActivity(),list,bankFiles);
                // A new adapter is created on every reload; with no rows, only the empty view
                // changes and the adapter field keeps whatever it held before.
                listView.setAdapter(fileAdapter);
                fileAdapter.notifyDataSetChanged();
            }else {
                tvNoData.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Parse or view errors are only logged, leaving the list as it was.
            Log.e("wkException",e.toString());
        }
    }

    /**
     * 文件数据展示——文件银行
     */
    public void displayBankFileData(){
        // The dialog is hidden in both callbacks, so every request ends with the progress dialog
        // closed.
        createMyDialog("请稍候···");
        showMyDialog();
        SendRequest.qryFileBanklist(com.wk.mobilesign.utils.SPUtils.getString("passCode",""), "1", "100", new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                // A body containing "html>" is taken as a non-JSON reply and stops before parsing,
                // leaving bankFiles unchanged.
                if (response.contains("html>")){
                    Toast.makeText(getActivity(),"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                FileBankListBean mBean = JSON.parseObject(response, FileBankListBean.class);
                // Status 0 is the only accepted result; any other status shows the server message.
                if (mBean.getStatus() == 0) {
                    bankFiles.clear();
                    for (int i=0;i<mBean.getData().size();i++){
                        // Entries whose fileShowName is null are dropped, so they can't be shown,
                        // selected or shared.
                        if (mBean.getData().get(i).getFileShowName() != null){
                            bankFiles.add(mBean.getData().get(i));
                        }
                    }
                    if (bankFiles.size() > 0) {
                        tvNoData.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The adapter gets both lists; in bank mode list holds whatever the last
                        // local load left in it.
                        fileAdapter = new FileAdapter(getActivity(),list,bankFiles);
                        listView.setAdapter(fileAdapter);
                        fileAdapter.notifyDataSetChanged();
                    }else {
                        tvNoData.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }else{
                    Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                    // A message containing the re-login text sends the user to LoginActivity and
                    // closes the host activity.
                    if (mBean.getMsg().contains("请重新登录")){
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure",e.toString());
                Toast.makeText(getActivity(),"请检查网络",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 广播接收
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for each action registered in initData; each case reads the mode flag itself
            // because it may change between broadcasts.
            String action = intent.getAction();
            switch (action){
                case "com.yizhengqian.refreshfilelist":
                    displayFileData();
                    break;
                case "com.openPDF":
                    String filePath = intent.getStringExtra("filePath");
                    if (SPUtils.getString("fileType","0").equals("0")){
                        //本地文件的操作
                        pdfOpen(filePath);

                    }else {
                        //云文件的操作
                        String pdfFileName = "文件";
                        try {
                            // Title defaults to the file name without extension; a path with no
                            // dot after its last slash makes substring throw, and the caught
                            // exception keeps the default.
                            pdfFileName = filePath.substring(filePath.lastIndexOf("/")+1,filePath.lastIndexOf("."));
                        } catch (Exception e) {

                        }
                        String fileShowName = com.wk.mobilesign.utils.SPUtils.getString("fileShowName","");
                        // A stored display name wins over the path, with its last extension cut
                        // off, e.g. "report.v2.pdf" gives "report.v2".
                        if (!TextUtils.isEmpty(fileShowName)&&fileShowName.contains(".")){
                            pdfFileName = fileShowName.substring(0,fileShowName.lastIndexOf("."));
                        }
                        ((MainActivity)getActivity()).signPdf(filePath,pdfFileName);
                    }
                    break;
                case "com.MainActivity.onKeyDown":
                    //按返回键，取消选中
                    if (isLongClick){
                        // The host's back key only clears selection when multi-select is active.
                        cancelCheckBox();
                    }
                    break;
                case "com.fileBankDownload.success":
                    hideMyDialog();
                    // A finished download is re-sent as com.openPDF with the same path, so it
                    // reaches the open case of this same receiver.
                    Intent intent1 = new Intent();
                    intent1.setAction("com.openPDF");
                    intent1.putExtra("filePath",intent.getStringExtra("filePath"));
                    getActivity().sendBroadcast(intent1);
                    break;
                case "com.fileBankDownload.failed":
                    hideMyDialog();
                    Toast.makeText(getActivity(),"文件下载失败",Toast.LENGTH_LONG).show();
                    break;
                case "com.fileBankUpload":
                    // The extras are built by the DocResult case below; the upload itself runs in
                    // uploadFileBank.
                    uploadFileBank(intent.getStringExtra("fileHash"),intent.getStringExtra("id"),intent.getStringExtra("fileBankLogId"),intent.getStringExtra("fileShowName"));
                    break;
                case "com.yizhengqian.qianzhang":
                    //签章后的返回
                    String sealSN = intent.getStringExtra("sealSN");
                    String signResult = intent.getStringExtra("signResult");
                    String pdfName = com.wk.mobilesign.utils.SPUtils.getString("fileShowName","");
                    // A non-empty stored display name means a bank file; otherwise the local
                    // document name comes from the broadcast.
                    if (pdfName.equals("")) {
                        //本地文件
                        pdfName = intent.getStringExtra("pdfName");
                    }
                    String passCode = com.wk.mobilesign.utils.SPUtils.getString("passCode", "");
                    String userId = com.wk.mobilesign.utils.SPUtils.getString("userId", "");
                    // Only signResult "0" with a non-empty seal serial counts as success; any
                    // other result records nothing.
                    if ("0".equals(signResult)&&!TextUtils.isEmpty(sealSN)) {
                        //签章成功
                        if (SPUtils.getString("fileType","0").equals("0")){
                            // Local success: upload the usage log without a file bank id, then
                            // mark the matching record signed.
                            saveSealAuthLog(passCode,userId,sealSN,pdfName,"");
                            try {
                                updateFileLog(pdfName);
                            } catch (Exception e) {
                                Log.e("wkException",e.toString());
                            }
                        }else {
                            String fileBankLogId = com.wk.mobilesign.utils.SPUtils.getString("fileBankLogId","");
                            // A bank file opened without a log id gets one first from an upload
                            // request with only the id filled in; the usage log is sent once that
                            // reply arrives.
                            if (TextUtils.isEmpty(fileBankLogId)){
                                //无log的文件
                                String filePath1 = com.wk.mobilesign.utils.SPUtils.getString("temporaryFilePath","");
                                // The temporary file is named after its server id, e.g.
                                // ".../yizhengqian/abc123.pdf" gives "abc123"; sid stays empty
                                // when no loaded entry has that id.
                                String phoneFileName = filePath1.substring(filePath1.lastIndexOf("/")+1,filePath1.lastIndexOf("."));
                                String sid = "";//服务器对应id
                                for (int i=0;i<bankFiles.size();i++){
                                    if (phoneFileName.equals(bankFiles.get(i).getId())){
                                        sid = bankFiles.get(i).getId();
                                    }
                                }
                                // pdfName is reassigned above, so it is not effectively final and
                                // needs this final copy for the anonymous callback.
                                final String finalPdfName = pdfName;
                                SendRequest.uploadFileBank(passCode,"","",sid,"","", new MOkCallBack() {
                                    @Override
                                    public void onSuccess(String response) {
                                        Log.e("wkSuccess", response);
                                        if (response.contains("html>")){
                                            Toast.makeText(getActivity(),"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                        try {
                                            JSONObject jsonObject = new JSONObject(response);
                                            // The reply holds a nested JSON string under
                                            // "returnJson", and the new log id is read from that
                                            // inner object.
                                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("returnJson"));
                                            String fileBankLogId = jsonObject1.getString("fileBankLogId");
                                            Log.e("wk","fileBankLogId=="+fileBankLogId);
                                            // Stored so the close handler can pass this log id
                                            // along with a later upload.
                                            com.wk.mobilesign.utils.SPUtils.setString("fileBankLogId",fileBankLogId);
                                            saveSealAuthLog(passCode,userId,sealSN,finalPdfName,fileBankLogId);
                                        } catch (Exception e) {
                                            Log.e("wkException",e.toString());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable e) {
                                        Log.e("wkFailure", e.toString());
                                        Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }else {
                                saveSealAuthLog(passCode,userId,sealSN,pdfName,fileBankLogId);
                            }
                        }
                    }
                    break;
                case "com.yizhengqian.qianzhang.doc":
                    //监听PDF关闭
                    String docResult = intent.getStringExtra("DocResult");
                    // Only the "finished" result is handled; other values do nothing.
                    if (docResult.equals("finished")){
                        Log.e("wk","PDF页面关闭");
                        if (SPUtils.getString("fileType","0").equals("0")){
                            Log.e("wk","文件本地操作");
                            // Local mode clears the bank-only values, so the next sign result
                            // falls back to the name carried by the broadcast.
                            com.wk.mobilesign.utils.SPUtils.setString("fileBankLogId","");
                            com.wk.mobilesign.utils.SPUtils.setString("fileShowName","");
                        }else {
                            //监听云端tmp文件是否与原哈希一致
                            String path = com.wk.mobilesign.utils.SPUtils.getString("temporaryFilePath","");
                            // The closed file's MD5 is compared with the server hash to tell
                            // whether signing changed it.
                            String newHash = WKUtils.getFileMD5(path);
                            if (newHash != null) {
                                //获取文件hash成功
                                boolean isHashSame = false;
                                for (int i=0;i<bankFiles.size();i++){
                                    // A match needs both the server id in the path and an equal
                                    // hash; any edit changes the hash and leads to an upload.
                                    if (path.contains(bankFiles.get(i).getId())&&newHash.equals(bankFiles.get(i).getFileHash())){
                                        //hash一致，不做操作
                                        isHashSame = true;
                                        break;
                                    }
                                }
                                if (isHashSame){
                                    Log.e("wk","文件未改变");
                                    // Unchanged: the temporary path is cleared so a later upload
                                    // can't pick it up, then the bank list is reloaded.
                                    com.wk.mobilesign.utils.SPUtils.setString("temporaryFilePath","");
                                    displayBankFileData();
                                }else {
                                    Log.e("wk","文件需要上传");
                                    String fileHash = newHash;
                                    String sid = "";
                                    String fileName = "";
                                    for (int i=0;i<bankFiles.size();i++){
                                        // Finds the entry whose id is the file name, e.g.
                                        // ".../abc123.pdf", and uploads under its display name
                                        // plus ".pdf"; with no match, sid and name stay empty.
                                        if (path.endsWith("/"+bankFiles.get(i).getId()+".pdf")){
                                            sid = bankFiles.get(i).getId();
                                            fileName = bankFiles.get(i).getFileShowName()+".pdf";
                                            break;
                                        }
                                    }
                                    //文件哈希改变==上传
                                    Intent uploadIntent = new Intent();
                                    uploadIntent.setAction("com.fileBankUpload");
                                    uploadIntent.putExtra("fileHash",fileHash);
                                    uploadIntent.putExtra("id",sid);
                                    uploadIntent.putExtra("fileShowName",fileName);
                                    // The log id is read into the intent before the reset below
                                    // clears it, so this order must stay.
                                    uploadIntent.putExtra("fileBankLogId", com.wk.mobilesign.utils.SPUtils.getString("fileBankLogId",""));
                                    getActivity().sendBroadcast(uploadIntent);
                                }
                                //初始化临时参数
                                com.wk.mobilesign.utils.SPUtils.setString("fileBankLogId","");
                                com.wk.mobilesign.utils.SPUtils.setString("fileShowName","");
                            }else {
                                Log.e("wk","获取文件MD5失败");
                            }
                        }
                    }
                    break;
                case "com.to.sealGuide":
                    //跳转印章引导
                    userIdentity = com.wk.mobilesign.utils.SPUtils.getString("userIdentity","");
                    isCompany = com.wk.mobilesign.utils.SPUtils.getString("isCompany","");
                    //刷新列表
                    if (SPUtils.getString("fileType","0").equals("0")){
                        displayFileData();
                    }else {
                        displayBankFileData();
                    }
                    break;
            }
        }
    };

    /**
     * 处理签章列表获取结果
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 carries the seal list from getSealParserListByCert; a non-empty list needs
            // nothing more.
            if (msg.what == 0){
                List<ISealParser> listSeal  =(List<ISealParser>) msg.obj;
                if (listSeal.size() == 0){
                    // With the string resource "ms_is_show_imgSeal" set to "0", the cloud
                    // image-seal count decides; otherwise the missing seals open the guide page at
                    // once.
                    if (getActivity().getString(R.string.ms_is_show_imgSeal).equals("0")){
                        sealImageQuery();
                    }else {
                        // isCompany "1" picks the company guide; any other value, including empty,
                        // picks the personal guide.
                        if (isCompany.equals("1")){ //未取到印章的时候，走印章引导页面
                            startActivity(new Intent(getActivity(), ComSealGuideActivity.class));
                        }else {
                            startActivity(new Intent(getActivity(), PerSealGuideActivity.class));
                        }
                    }
                }
            }else if (msg.what == 1){
                Log.e("wk","获取签章列表失败");
            }
        }
    };

    /**
     * 所需权限
     */
    private String[] permissions = {Manifest.permission.CAMERA};

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Each branch checks a view id registered in initView; clicks from other views fall
        // through unhandled.
        if (viewId == R.id.iv_file_scan) {
            //扫一扫
            getPermissions();
        } else if (viewId == R.id.iv_file_select_cancel) {
            //取消选择
            cancelCheckBox();
        } else if (viewId == R.id.tv_file_select_all) {
            //全选
            if (isSelectAll) {
                //已经全选，按钮名改成“全选”，将全选取消
                isSelectAll = false;
                tvSelectAll.setText("全选");
                if (SPUtils.getString("fileType","0").equals("0")){
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelect(false);
                    }
                }else {
                    for (int i = 0; i < bankFiles.size(); i++) {
                        bankFiles.get(i).setSelect(false);
                    }
                }
                // Select-all keeps multi-select on in both directions, so the adapter keeps
                // drawing check boxes.
                isLongClick = true;
                fileAdapter.setLongClick(isLongClick);
                fileAdapter.notifyDataSetChanged();
                if (SPUtils.getString("fileType","0").equals("0")){
                    listSelect.clear();
                    Log.e("wk", "选中" + listSelect.size() + "个文件");
                }else {
                    selectedBankFiles.clear();
                    Log.e("wk", "选中" + selectedBankFiles.size() + "个文件");
                }
                // Rename and share come back once nothing is selected.
                llFileRename.setVisibility(View.VISIBLE);
                llFileShare.setVisibility(View.VISIBLE);
            } else {
                //反之
                isSelectAll = true;
                tvSelectAll.setText("全不选");
                if (SPUtils.getString("fileType","0").equals("0")){
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelect(true);
                    }
                }else {
                    for (int i = 0; i < bankFiles.size(); i++) {
                        bankFiles.get(i).setSelect(true);
                    }
                }
                isLongClick = true;
                fileAdapter.setLongClick(isLongClick);
                fileAdapter.notifyDataSetChanged();
                if (SPUtils.getString("fileType","0").equals("0")){
                    listSelect.clear();
                    // The selection becomes a copy of all rows; e.g. with three files listSelect
                    // holds three beans, so rename and share are hidden.
                    listSelect.addAll(list);
                    Log.e("wk", "选中" + listSelect.size() + "个文件");
                    // With one row, select-all keeps rename and share visible, since exactly one
                    // item is selected.
                    if (listSelect.size()>1){
                        llFileRename.setVisibility(View.INVISIBLE);
                        llFileShare.setVisibility(View.INVISIBLE);
                    }
                }else {
                    selectedBankFiles.clear();
                    selectedBankFiles.addAll(bankFiles);
                    Log.e("wk", "选中" + selectedBankFiles.size() + "个文件");
                    if (selectedBankFiles.size()>1){
                        llFileRename.setVisibility(View.INVISIBLE);
                        llFileShare.setVisibility(View.INVISIBLE);
                    }
                }

            }
        } else if (viewId == R.id.ll_file_fragment_delete) {
            // Delete asks for confirmation first; the actual delete runs from the confirm button.
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View renameView = LayoutInflater.from(getContext()).inflate(R.layout.item_delete, null);
            builder.setView(renameView);
            final AlertDialog dialog = builder.create();
            dialog.show();

            //设置点击空白处Dialog不消失
            dialog.setCanceledOnTouchOutside(false);
            TextView tvCancel = renameView.findViewById(R.id.tv_item_delete_cancel);
            final TextView tvConfirm = renameView.findViewById(R.id.tv_item_delete_confirm);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    if (SPUtils.getString("fileType","0").equals("0")){
                        // Delete dispatches by mode when confirm is pressed, so a mode change
                        // while the dialog is open affects which list is used.
                        deleteFile();
                    }else {
                        deleteBankFile();
                    }
                }
            });
        } else if (viewId == R.id.ll_file_fragment_rename) {
            //重命名
            if (SPUtils.getString("fileType","0").equals("0")){
                renameFile();
            }else {
                renameBankFile();
            }
        } else if (viewId == R.id.ll_file_fragment_share) {
            //分享
            if (SPUtils.getString("fileType","0").equals("0")){
                shareFile();
            }else {
                shareBankFile();
            }
        }
    }

    /**
     * 取消多选，UI还原
     */
    private void cancelCheckBox() {
        //选择列表清空
        listSelect.clear();
        //check清空
        for (int i = 0; i < list.size(); i++) {
            // Both modes are cleared whatever the current mode, so switching modes never leaves
            // stale selections.
            list.get(i).setSelect(false);
        }
        selectedBankFiles.clear();
        for (int i = 0; i < bankFiles.size(); i++) {
            bankFiles.get(i).setSelect(false);
        }
        //取消多选
        isLongClick = false;
        // Uses the current adapter, so a list must have been displayed at least once before this
        // runs.
        fileAdapter.setLongClick(isLongClick);
        fileAdapter.notifyDataSetChanged();

        //title还原
        tvTitle.setText("我的文件");

        //左上角取消隐藏
        ivFileSelectCancel.setVisibility(View.GONE);

        //右上角全选隐藏
        tvSelectAll.setVisibility(View.INVISIBLE);
        // Select-all state resets with the label, so the next tap selects everything again.
        isSelectAll = false;
        tvSelectAll.setText("全选");

        //重命名、分享显示
        llFileRename.setVisibility(View.VISIBLE);
        llFileShare.setVisibility(View.VISIBLE);

        //底部操作栏隐藏
        llFileOperate.setVisibility(View.GONE);

        //发送广播，通知多选状态
        Intent intent = new Intent();
        intent.setAction("com.FileFragment.isLongClick");
        intent.putExtra("fileIsLongClick", isLongClick);
        // Sends false on the same action the long press used, closing the multi-select signal.
        getActivity().sendBroadcast(intent);
    }

    /**
     * 文件操作——删除
     */
    private void deleteFile(){
        // Nothing selected means nothing to delete.
        if (listSelect.size() == 0){
            return;
        }
        for (int i = 0; i <listSelect.size(); i++) {
            // Each selected record is removed from the list and its file deleted from disk.
            list.remove(listSelect.get(i));
            delLocalFile(listSelect.get(i).getFilePath());
        }
        // The stored array is rewritten from the remaining beans, so it is saved in display order,
        // newest first.
        String json = JSON.toJSONString(list);
        String userId = com.wk.mobilesign.utils.SPUtils.getString("userId","");
        com.wk.mobilesign.utils.SPUtils.setString("fileJsonArray" + userId, json);
        // Selection is reset before the reload, because the reload rebuilds list and the old
        // selected beans would no longer be in it.
        cancelCheckBox();
        displayFileData();
    }
    /**
     * Removes selected bank files on the server and also deletes their local downloads, which are
     * found by the "<id>.pdf" file name.
     */
    private void deleteBankFile(){
        if (selectedBankFiles.size() == 0){
            return;
        }
        filesPathList.clear();
        // Recursively gathers every PDF under "yizhengqian" on external storage into
        // filesPathList.
        search(new File(android.os.Environment.getExternalStorageDirectory().getPath()+"/yizhengqian/"));
        //上传所有id,枚举sd卡文件名，匹配删除
        String delFileIds = "";
        for (int i = 0; i <selectedBankFiles.size(); i++) {
            // Ids are joined with a trailing comma, e.g. ids "a" and "b" give "a,b,".
            delFileIds = delFileIds + selectedBankFiles.get(i).getId() + ",";
            for (String s : filesPathList) {
                // Only files named exactly "<id>.pdf" are deleted; display-name copies made when
                // sharing stay on disk.
                if (s.endsWith("/"+selectedBankFiles.get(i).getId() + ".pdf")){
                    Log.e("wk","filePath=="+s);
                    delLocalFile(s);
                }
            }
        }
        Log.e("wk","delFileIds=="+delFileIds);
        SendRequest.delBankfile(com.wk.mobilesign.utils.SPUtils.getString("passCode",""), delFileIds, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (response.contains("html>")){
                    Toast.makeText(getActivity(),"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                }
                // The selection is reset and the list reloaded whatever the reply; the local files
                // are already gone either way.
                cancelCheckBox();
                displayBankFileData();
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                cancelCheckBox();
                displayBankFileData();
            }
        });
    }
    /**
     * 删除—本地文件
     */
    private void delLocalFile(String filePath){
        File file = new File(filePath);
        // The boolean result of delete is not checked, so a missing or locked file is skipped
        // silently.
        file.delete();
    }

    /**
     * 文件操作——重命名
     */
    private void renameFile(){
        // Rename works on exactly one selection; the button is hidden when more are selected.
        if (listSelect.size() != 1){
            return;
        }
        final String filePath = listSelect.get(0).getFilePath();
        Log.e("wk","filePath=="+filePath);
        // Keeps the directory with its trailing slash, e.g. "/sdcard/yizhengqian/a.pdf" gives
        // "/sdcard/yizhengqian/".
        final String filePathWithoutName = filePath.substring(0,filePath.lastIndexOf("/")+1);
        Log.e("wk","filePathWithoutName=="+filePathWithoutName);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View renameView = LayoutInflater.from(getActivity()).inflate(R.layout.item_file_rename, null);
        builder.setView(renameView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        final EditText etName = renameView.findViewById(R.id.et_item_file_rename_name);
        ImageView ivEmptyName = renameView.findViewById(R.id.iv_item_file_rename_empty_name);
        LinearLayout llCancel = renameView.findViewById(R.id.ll_item_file_rename_cancel);
        LinearLayout llConfirm = renameView.findViewById(R.id.ll_item_file_rename_confirm);
        ivEmptyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etName.setText("");
            }
        });
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        llConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //更新文件
                String name = etName.getText().toString().trim();
                // An empty name does nothing and leaves the dialog open.
                if (!TextUtils.isEmpty(name)){
                    // Path separators are rejected so the new name can't move the file into
                    // another directory.
                    if (name.contains("/")||name.contains("\\")){
                        Toast.makeText(getActivity(),"文件名无效", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The new name always gets ".pdf", whatever extension the old file had.
                    String newFilePath = filePathWithoutName + name + ".pdf";
                    Log.e("wk","newFilePath=="+newFilePath);
                    File file = new File(filePath);
                    File newFile = new File(newFilePath);
                    // Renaming to the same path is allowed; any other existing target is refused
                    // so no file is overwritten.
                    if (!newFilePath.equals(filePath) && newFile.exists()){
                        Toast.makeText(getActivity(),"文件名已存在", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The stored record changes only after the rename on disk succeeds, so records
                    // never point to a path that was not created.
                    if (!file.renameTo(newFile)){
                        Toast.makeText(getActivity(),"重命名失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        // Records are matched by full path; the whole list is saved again for each
                        // match.
                        if (filePath.equals(list.get(i).getFilePath())){
                            list.get(i).setFilePath(newFilePath);
                            list.get(i).setSelect(false);
                            String json = JSON.toJSONString(list);
                            String userId = com.wk.mobilesign.utils.SPUtils.getString("userId","");
                            com.wk.mobilesign.utils.SPUtils.setString("fileJsonArray" + userId, json);
                        }
                    }
                    cancelCheckBox();
                    displayFileData();
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Server-side rename for exactly one selected bank file; the file is renamed by its id and
     * local files are not touched.
     */
    private void renameBankFile(){
        if (selectedBankFiles.size() != 1){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View renameView = LayoutInflater.from(getActivity()).inflate(R.layout.item_file_rename, null);
        builder.setView(renameView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        final EditText etName = renameView.findViewById(R.id.et_item_file_rename_name);
        ImageView ivEmptyName = renameView.findViewById(R.id.iv_item_file_rename_empty_name);
        LinearLayout llCancel = renameView.findViewById(R.id.ll_item_file_rename_cancel);
        LinearLayout llConfirm = renameView.findViewById(R.id.ll_item_file_rename_confirm);
        ivEmptyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etName.setText("");
            }
        });
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        llConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //更新文件
                String name = etName.getText().toString().trim();
                // Same name checks as the local rename, but there is no existence check; the
                // server receives the bare name.
                if (!TextUtils.isEmpty(name)){
                    if (name.contains("/")||name.contains("\\")){
                        Toast.makeText(getActivity(),"文件名无效", Toast.LENGTH_LONG).show();
                        return;
                    }
                    SendRequest.renameFile(com.wk.mobilesign.utils.SPUtils.getString("passCode",""), selectedBankFiles.get(0).getId(), name, new MOkCallBack() {
                        @Override
                        public void onSuccess(String response) {
                            Log.e("wkSuccess", response);
                            if (response.contains("html>")){
                                Toast.makeText(getActivity(),"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                            }
                            // Both outcomes reset selection, reload the bank list and close the
                            // dialog, so the list shows the server's current names.
                            cancelCheckBox();
                            displayBankFileData();
                            dialog.cancel();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            Log.e("wkFailure", e.toString());
                            Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                            cancelCheckBox();
                            displayBankFileData();
                            dialog.cancel();
                        }
                    });

                }
            }
        });
    }

    /**
     * 文件操作——分享
     */
    private void shareFile(){
        // Local share: one file uses ACTION_SEND, several use ACTION_SEND_MULTIPLE; missing files
        // are skipped.
        if (listSelect.size() == 0){
            return;
        }
        if (listSelect.size() == 1){
            //分享单个文件
            File file = new File(listSelect.get(0).getFilePath());
            if (file.exists()) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                Uri fileUri;
                // Before API 24 a file URI is passed; from 24 on it goes through FileProvider with
                // the authority processName + ".provider.mobilesign3", which must match a provider
                // declared for the app.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    //android 7.0以下，直接分享文件uri即可
                    fileUri = Uri.fromFile(file);
                } else {
                    //android 7.0以上分享时只能分享FileProvider提供的分享uri，此处的值为provider的uri
                    fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationInfo().processName + ".provider.mobilesign3", file);
                    //同时需要赋予目标应用临时访问此uri的权限
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // A wildcard type lets any app that accepts a stream appear in the chooser.
                shareIntent.setType("*/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                startActivity(Intent.createChooser(shareIntent, "分享文件"));
            }
        }else if (listSelect.size()>1){
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uriList = new ArrayList<>();
            for (int i = 0; i < listSelect.size(); i++) {
                File file = new File(listSelect.get(i).getFilePath());
                if (file.exists()) {
                    Uri fileUri;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        //android 7.0以下，直接分享文件uri即可
                        fileUri = Uri.fromFile(file);
                    } else {
                        //android 7.0以上分享时只能分享FileProvider提供的分享uri，此处的值为provider的uri
                        fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationInfo().processName + ".provider.mobilesign3", file);
                        //同时需要赋予目标应用临时访问此uri的权限
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    uriList.add(fileUri);
                }
            }
            if (uriList.size()>0){
                shareIntent.setType("*/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

                startActivity(Intent.createChooser(shareIntent, "分享文件"));
            }
        }
        // Multi-select ends even when nothing could be shared.
        cancelCheckBox();
    }
    /**
     * Bank files can only be shared from their downloaded copies named "<id>.pdf" under
     * "yizhengqian"; copies are made under the display name so the receiving app sees a readable
     * name.
     */
    private void shareBankFile(){
        if (selectedBankFiles.size() == 0){
            return;
        }
        if (selectedBankFiles.size() == 1) {
            //分享单个文件
            String sid = selectedBankFiles.get(0).getId();
            Log.e("wk","fileShowName=="+sid);
            filesPathList.clear();
            // Rescans storage, so a file downloaded since the last scan is found.
            search(new File(android.os.Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/"));
            Uri fileUri = null;
            for (String path : filesPathList) {
                if (path.endsWith("/"+sid + ".pdf")) {
                    File file = new File(path);
                    //复制文件，更改名称
                    File oldFile = file;
                    // Copies into "yizhengqian/temporary/<display name>.pdf"; if the copy is not
                    // there afterwards, the id-named file is shared instead.
                    File newFile = new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/temporary/"+selectedBankFiles.get(0).getFileShowName()+".pdf");
                    SyncUtils.copyFile(oldFile,newFile);
                    if (newFile.exists()){
                        file = newFile;
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        //android 7.0以下，直接分享文件uri即可
                        fileUri = Uri.fromFile(file);
                    } else {
                        //android 7.0以上分享时只能分享FileProvider提供的分享uri，此处的值为provider的uri
                        fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationInfo().processName + ".provider.mobilesign3", file);
                    }
                    break;
                }
            }
            // No downloaded copy means no URI, so the user is asked to open the file first, which
            // downloads it.
            if (fileUri==null){
                Toast.makeText(getActivity(),"请点击文件打开后再尝试分享",Toast.LENGTH_LONG).show();
            }else {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The read grant is added only from API 24 on, where the URI comes from
                    // FileProvider.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //android 7.0以上需要赋予目标应用临时访问此uri的权限
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareIntent.setType("*/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

                    startActivity(Intent.createChooser(shareIntent, "分享文件"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext().getApplicationContext(),"分享失败",Toast.LENGTH_SHORT).show();
                }
            }
        }else {
            filesPathList.clear();
            search(new File(android.os.Environment.getExternalStorageDirectory().getPath()+"/yizhengqian/"));
            ArrayList<Uri> uriList = new ArrayList<>();
            for (int i=0;i<selectedBankFiles.size();i++){
                String sid = selectedBankFiles.get(i).getId();
                // The inner loop has no break, so every "<id>.pdf" found in any subfolder adds one
                // URI.
                for (String path : filesPathList) {
                    if (path.endsWith("/"+sid + ".pdf")) {
                        File file = new File(path);
                        //复制文件，更改名称
                        File oldFile = file;
                        // Copies for multi-share go straight into "yizhengqian", not the temporary
                        // folder the single-share path uses.
                        File newFile = new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/"+selectedBankFiles.get(i).getFileShowName()+".pdf");
                        SyncUtils.copyFile(oldFile,newFile);
                        if (newFile.exists()){
                            file = newFile;
                        }
                        Uri fileUri;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            //android 7.0以下，直接分享文件uri即可
                            fileUri = Uri.fromFile(file);
                        } else {
                            //android 7.0以上分享时只能分享FileProvider提供的分享uri，此处的值为provider的uri
                            fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationInfo().processName + ".provider.mobilesign3", file);
                        }
                        if (fileUri != null){
                            uriList.add(fileUri);
                        }
                    }
                }
            }
            if (uriList.size() != 0){
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //android 7.0以上需要赋予目标应用临时访问此uri的权限
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    shareIntent.setType("*/*");
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);

                    startActivity(Intent.createChooser(shareIntent, "分享文件"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getContext().getApplicationContext(),"分享失败",Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Selection is reset once the chooser has been started, or after the failure toast.
        cancelCheckBox();
    }


    /**
     * 获取用户信息，查看身份
     */
    private void getUserInfo() {
        // The pass code is sent as a query parameter on the user-info URL.
        String url = MyUrl.GETUSERINFO + "?passCode=" + com.wk.mobilesign.utils.SPUtils.getString("passCode","");
        SendRequest.getUserInfo(url, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                if (response.contains("html>")){
                    return;
                }
                UserInfoBean mBean = JSON.parseObject(response, UserInfoBean.class);
                if (mBean.getStatus() == 0) {
                    // A non-empty realAuthId means the user is verified and nothing happens.
                    if (mBean.getData().getRealAuthId() != null && !TextUtils.isEmpty(mBean.getData().getRealAuthId())){
                        //已经实名认证了，不做处理
                    }else {
                        //未实名认证
                        if (com.wk.mobilesign.utils.SPUtils.getInt("isShowRS3",0)==1){
                            startActivity(new Intent(getActivity(), ActivationActivity.class));
                            //跳转后将属性设置为0
                            com.wk.mobilesign.utils.SPUtils.setInt("isShowRS3",0);
                        }else {
                            startActivity(new Intent(getActivity(), RegisterSuccess3Activity.class).putExtra("fromType",2));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 查找常用签名证书，并获取其印章列表
     */
    private void getCert() {
        // Looks for the sign certificate whose subject item (7, 0) equals the stored "commonCert"
        // value and, if found, requests its seal list.
        try {
            String commonCert = com.wk.mobilesign.utils.SPUtils.getString("commonCert", "");
            Cert cert = null;
            List<Cert> allSignCertList = new ArrayList<>();
            // The provider is reset before counting, so the count and the indexed reads below come
            // from the same state.
            CertUtil.getProviderManager(getActivity()).reset();

            int count = CertUtil.getProviderManager(getActivity()).getSignCertCount();
            for (int i = 0; i < count; i++) {
                Cert certCurrent = CertUtil.getProviderManager(getActivity()).getSignCert(i);
                allSignCertList.add(certCurrent);
            }
            for (int i = 0; i < allSignCertList.size(); i++) {
                // The loop doesn't stop at the first hit, so the last matching certificate wins;
                // an empty "commonCert" matches only a certificate with an empty item.
                if (commonCert.equals(allSignCertList.get(i).getSubjectItem(7, 0))) {
                    cert = allSignCertList.get(i);
                }
            }
            if (cert != null){
                getSealParserListByCert(cert);
            }
        } catch (Exception e) {
            Log.e("wkException",e.toString());
        }
    }
    /**
     * Asks for the seals bound to the certificate and passes the result to handler as what 0 with
     * the list, or what 1 on failure, so the UI work runs on the handler's thread.
     */
    private void getSealParserListByCert(Cert cert) {
        new GetSeSealByCert(getActivity()).CreateSeal(cert, false, new ISealListListener() {
            @Override
            public void onSealListSuccess(List<ISealParser> listSeal) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = listSeal;
                handler.sendMessage(msg);
            }

            @Override
            public void onSealListFailed() {
                handler.sendEmptyMessage(1);
            }
        });
    }
    /**
     * 获取云端图片章数量
     */
    private void sealImageQuery(){
        // Only an empty cloud image-seal list sends the user to a guide page; replies with seals,
        // HTML replies, empty bodies and failures do nothing visible.
        SendRequest.sealImageQuery(passCode, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess",response);
                if (response.contains("html>")){
                    return;
                }

                if (TextUtils.isEmpty(response)) {
                    return;
                }
                // Parses the reply's "data" field as an array; the local jsonArray shadows the
                // field of the same name and never touches stored records.
                String data = JSON.parseObject(response).getString("data");
                com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(data);
                Log.e("wkSuccess",jsonArray.size()+"个图片章");
                if (jsonArray.size() == 0){
                    //没有印章，跳转印章引导页面
                    if (isCompany.equals("1")){
                        startActivity(new Intent(getActivity(), ComSealGuideActivity.class));
                    }else {
                        startActivity(new Intent(getActivity(), PerSealGuideActivity.class));
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure",e.toString());

            }
        });
    }

    /**
     * 打开PDF
     */
    private void pdfOpen(String filePath) {
        try {
            // Finds an existing record with the same path; the index is into the sorted list and
            // is used as the row to click.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getFilePath().equals(filePath)) {
                    isSameFile = true;
                    sameFilePosition = i;
                    Log.e("wk", "文件列表中已存在该文件");
                }
            }
            if (!isSameFile) {
                File file = new File(filePath);
                String fileSize = WKUtils.getFileSize(file);
                //本地增添这个文件
                JSONObject jsonObject = new JSONObject();
                // New records store isSign as the string "false" with the current time, so after
                // sorting they come first.
                jsonObject.put("isSign", "false");
                jsonObject.put("filePath", filePath);
                jsonObject.put("receiveTime", System.currentTimeMillis());
                jsonObject.put("fileSize", fileSize);
                // Appends to the array loaded by the last displayFileData and saves it under the
                // user's key.
                jsonArray.put(jsonObject);
                String userId = com.wk.mobilesign.utils.SPUtils.getString("userId","");
                com.wk.mobilesign.utils.SPUtils.setString("fileJsonArray" + userId, jsonArray.toString());
            }
            displayFileData();
            // A new file sorts to the top, so position 0 opens it; an existing file keeps its
            // index, because the reload re-sorts the same data stably into the same order.
            listView.performItemClick(null, sameFilePosition, 0);
            //还原参数
            isSameFile = false;
            sameFilePosition = 0;
        } catch (Exception e) {
            Log.e("wkException",e.toString());
        }
    }

    /**
     * 保存使用记录——保存sealSN
     */
    private void saveSealAuthLog(final String passCode, final String userId, final String sealSN, final String sealFileName, final String fileBankLogId){
        // Sends the seal-usage record off the main thread and shows a toast only when the reply
        // has status 0.
        MyAsyncTask.newBuilder().setPreExecute(new IPreExecute() {
            @Override
            public void onPreExecute() {
            }
        }).setDoInBackground(new IDoInBackground<String, Integer, String>() {
            @Override
            public String doInBackground(IPublishProgress<Integer> iPublishProgress, String... strings) {
                try {
                    // Form fields posted to SAVESEALAUTHLOG; fileBankLogId is empty for local
                    // files.
                    Map<String, String> saveSealAuthLogMap = new HashMap<>();
                    saveSealAuthLogMap.put("passCode", passCode);
                    saveSealAuthLogMap.put("user.id", userId);
                    saveSealAuthLogMap.put("sealSN", sealSN);
                    saveSealAuthLogMap.put("sealFileName", sealFileName);
                    saveSealAuthLogMap.put("fileBankLogId", fileBankLogId);

                    String saveSealAuthLogUrl = MyUrl.SAVESEALAUTHLOG;
                    return HttpUtil.httpClientPost(saveSealAuthLogUrl, saveSealAuthLogMap);
                } catch (Exception e) {
                    // An exception returns its message in place of a body, which onPostExecute
                    // then parses and logs as a failure.
                    return e.getMessage();
                }
            }
        }).setViewActive(new IIsViewActive() {
            @Override
            public boolean isViewActive() {
                // Always reports the view as active, so onPostExecute always runs.
                return true;
            }
        }).setPostExecute(new IPostExecute<String>() {
            @Override
            public void onPostExecute(String value) {
                // An HTML reply is ignored without a toast.
                if (value.contains("html>")){
                    return;
                }
                try {
                    MainBean mainBean = JSON.parseObject(value, MainBean.class);
                    if (mainBean.getStatus() == 0) {
                        Toast.makeText(getActivity(), "使用记录上传成功", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Log.e("wkException",e.toString());
                }
            }
        }).start(new String[0]);
    }

    /**
     * 从文件列表更新某个文件——签章结束
     */
    private void updateFileLog(String fileName) throws Exception {
        // Marks every stored record whose file name, extension included, equals fileName as
        // signed, e.g. "/sdcard/x/contract.pdf" matches "contract.pdf".
        JSONArray jsonArray = new JSONArray();
        String userId = com.wk.mobilesign.utils.SPUtils.getString("userId","");
        String fileJsonArrayString = com.wk.mobilesign.utils.SPUtils.getString("fileJsonArray" + userId,"");
        if (!TextUtils.isEmpty(fileJsonArrayString)){
            jsonArray = new JSONArray(fileJsonArrayString);
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonobject_i = (JSONObject) jsonArray.get(i);
            String filePath = jsonobject_i.getString("filePath");
            if (filePath.substring(filePath.lastIndexOf("/") + 1).equals(fileName)){
                // isSign is stored as the string "true", matching the string form pdfOpen writes.
                jsonobject_i.put("isSign","true");
            }
        }
        com.wk.mobilesign.utils.SPUtils.setString("fileJsonArray" + userId, jsonArray.toString());
        // The refresh goes out as a broadcast, so the reload runs in this fragment's receiver.
        getActivity().sendBroadcast(new Intent("com.yizhengqian.refreshfilelist"));
    }
    /**
     * Uploads the file at "temporaryFilePath" and, on success, renames it to the id the server
     * returns so later lookups by "<id>.pdf" find it.
     */
    private void uploadFileBank(String fileHash, String id, String logId,String fileShowName){
        // Posts the dialog setup to the looper of the calling thread, so it runs after this method
        // has sent the request.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                createMyDialog("请稍候···");
                showMyDialog();
            }
        });
        String passCode = com.wk.mobilesign.utils.SPUtils.getString("passCode", "");
        final String filePath = com.wk.mobilesign.utils.SPUtils.getString("temporaryFilePath","");
        SendRequest.uploadFileBank(passCode, fileHash, filePath, id,logId,fileShowName, new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (response.contains("html>")){
                    Toast.makeText(getActivity(),"无法从后台拿到数据，请尝试重新打开",Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server id is read from the reply's "data" object.
                    JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                    String id = jsonObject1.getString("id");
                    Log.e("wk","id=="+id);
                    // Renaming happens only for files under a "yizhengqian" directory not already
                    // named "<id>.pdf", e.g. ".../yizhengqian/temp.pdf" with id "77" becomes
                    // ".../yizhengqian/77.pdf".
                    if (filePath.endsWith("/"+id+".pdf")){
                        Log.e("wk","不用改名字");
                    }else {
                        if (filePath.contains("/yizhengqian/")){
                            Log.e("wk","需要改名字");
                            File file1 = new File(filePath);
                            String idName = filePath.substring(0,filePath.lastIndexOf("/")+1)+id+".pdf";
                            Log.e("wk","idName=="+idName);
                            boolean b = file1.renameTo(new File(idName));
                            if (b){
                                Log.e("wk","文件以id命名成功");
                            }
                        }

                    }
                } catch (Exception e) {
                    Log.e("wkException",e.toString());
                }
                // The temporary path is cleared after any non-HTML success, including when parsing
                // failed; on network failure it is kept.
                com.wk.mobilesign.utils.SPUtils.setString("temporaryFilePath","");//临时文件参数初始化
                displayBankFileData();
            }

            @Override
            public void onFailure(Throwable e) {
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * 下载文件
     */
    private void downloadFile(String downloadUrl ,String fileName){
        // Downloads into "yizhengqian" and reports by broadcast, so the receiver hides the dialog
        // and then opens the file.
        createMyDialog("请稍候···");
        showMyDialog();
        DownloadUtil downloadUtil = DownloadUtil.get();
        downloadUtil.download(downloadUrl, "yizhengqian",new DownloadUtil.OnDownloadListener() {
            /**
             * 下载成功
             */
            @Override
            public void onDownloadSuccess() {
                Log.e("wk","下载成功");
                Intent intent = new Intent();
                intent.setAction("com.fileBankDownload.success");
                // The path sent must match where DownloadUtil saved the file: external storage,
                // then "yizhengqian", then fileName.
                intent.putExtra("filePath",Environment.getExternalStorageDirectory().getPath()+"/yizhengqian/"+fileName);
                getActivity().sendBroadcast(intent);
            }

            /**
             * 下载进度
             *
             * @param progress
             */
            @Override
            public void onDownloading(int progress) {
            }

            /**
             * 下载异常
             */
            @Override
            public void onDownloadFailed() {
                Log.e("wk","下载失败");
                Intent intent = new Intent();
                intent.setAction("com.fileBankDownload.failed");
                // The failure broadcast carries no extras; the receiver only hides the dialog and
                // shows a toast.
                getActivity().sendBroadcast(intent);
            }
        }, fileName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in initData, so no broadcast reaches this fragment after
        // it is destroyed.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * 相机权限
     */
    @SuppressLint("MissingPermission")
    private void getPermissions() {
        // With the camera permission already held, the scan screen opens at once.
        boolean hasPermission = EasyPermissions.hasPermissions(getActivity(), permissions);
        if (hasPermission) {
            //已获取相机权限
            AppUtils.toScan(getActivity(), "");
        } else {
            // On the first request an app dialog explains the need before the system prompt; both
            // first-show flags are then turned off.
            boolean firstTime = WKUtils.isFirstShowCamera(getActivity());
            if (firstTime) {
                WKUtils.setFirstShowCamera(getActivity(),false);
                WKUtils.setFirstShowFile(getActivity(), false);
                showRequestDialog();
            }else {
                // Later requests go straight to EasyPermissions with a rationale and an empty
                // negative button label.
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, PERMISSION, permissions)
                        .setRationale("为了正常使用该功能，需要获取相机相关权限，用于扫描识别二维码")
                        .setPositiveButtonText("下一步")
                        .setNegativeButtonText("")
                        .build());
            }
        }
    }

    /**
     * 权限提醒
     */
    private void showRequestDialog() {
        // Shows an explanation dialog that can't be dismissed and whose only button starts the
        // system permission request.
        String msg = "正常使用该功能，需要获取相机相关权限，用于扫描识别二维码";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialog);
        View customView;
        customView = LayoutInflater.from(getActivity()).inflate(R.layout.item_request, null);
        builder.setView(customView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        //点击空白，右键返回不消失
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        int width = WKUtils.getScreenWidth(getActivity());
        // When the screen width is known, the dialog is 80% wide, e.g. 1080 px gives 864 px; a
        // width of 0 keeps the default size.
        if (width != 0) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = width * 8 / 10;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);
        }

        TextView tvTitle = customView.findViewById(R.id.tvCheckNotice);
        tvTitle.setText("提示");

        TextView tvMessage = customView.findViewById(R.id.tvContent);
        tvMessage.setText(msg);

        TextView tvLeft = customView.findViewById(R.id.tvLeft);
        // Hiding the left button and the divider leaves only the "next" button.
        tvLeft.setVisibility(View.GONE);

        TextView tvDivder = customView.findViewById(R.id.tvDivider);
        tvDivder.setVisibility(View.GONE);

        TextView tvRight = customView.findViewById(R.id.tvRight);
        tvRight.setText("下一步");
        customView.findViewById(R.id.tvRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(FileFragment.this, PERMISSION, permissions)
                        .setRationale("为了正常使用该功能，需要获取相机权限，用于扫描识别二维码")
                        .setPositiveButtonText("下一步")
                        .setNegativeButtonText("")
                        .build());
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this fragment's request code is forwarded; EasyPermissions then calls
        // onPermissionsGranted or onPermissionsDenied.
        if (requestCode == PERMISSION) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION) {
            // Scanning opens only when every requested permission, here just the camera, was
            // granted.
            if (perms.size() == permissions.length) {
                //进入扫一扫页面
                AppUtils.toScan(getActivity(), "");
            }else {
                Toast.makeText(getActivity(), "为了确保正常使用扫描二维码功能，请开启相机权限", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION) {
            // Denial only shows a toast; the user has to tap scan again to retry.
            Toast.makeText(getActivity(), "为了确保正常使用扫描二维码功能，请开启相机权限，", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 递归查找目录下的pdf文件
     */
    private void search(File file) {
        // Depth-first walk that appends each file whose name ends in "pdf", with or without a dot;
        // a missing or unreadable directory adds nothing.
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File file1 : files) {
                    if (file1.isDirectory()) {
                        search(file1);
                    } else {
                        if (file1.getName().endsWith("pdf")) {
                            filesPathList.add(file1.getPath());
                        }
                    }
                }
            }
        }
    }
}
