/*
 * Hosts the main screen: a five-tab bottom bar that switches among five fragments, and an "add"
 * button that opens a full-height popup for taking a photo, picking an album image, opening a file
 * or creating a blank PDF. A photo or album image is uploaded, converted to PDF on the server,
 * downloaded and renamed, and each step hands over to the next through a broadcast caught by this
 * activity's own receiver. The fields filePath, fileName and downloadUrl carry the state between
 * those steps, so each step reads what the previous one wrote. Every finished or shared PDF is
 * opened by first showing the file tab and then sending com.openPDF. The file tab and the popup
 * are both reached only after the needed storage or camera permissions are granted.
 */
package com.wk.mobilesign.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.artifex.mupdf.R;
import com.tellafen.identity.asynctask.IDoInBackground;
import com.tellafen.identity.asynctask.IIsViewActive;
import com.tellafen.identity.asynctask.IPostExecute;
import com.tellafen.identity.asynctask.IPreExecute;
import com.tellafen.identity.asynctask.IPublishProgress;
import com.tellafen.identity.asynctask.MyAsyncTask;
import com.tellafen.identity.corp.common.PalUtils;
import com.pelverix.pdf.reader.ui.PDFViewActivity;
import com.wk.checkupdatelibrary.checkupdate.CheckUpdate;
import com.wk.mobilesign.activity.File.FileManageActivity;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.baseUI.BaseActivity;
import com.wk.mobilesign.bean.ImgToPdfBean;
import com.wk.mobilesign.fragment.File.FileFragment;
import com.wk.mobilesign.fragment.Fingerprint.FingerprintDialogFragment;
import com.wk.mobilesign.fragment.Fingerprint.FingerprintUtil;
import com.wk.mobilesign.fragment.Mine.MineFragment;
import com.wk.mobilesign.fragment.News.NewsFragment;
import com.wk.mobilesign.fragment.scan.ScanFragment;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.DownloadUtil;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesign.utils.WKUtils;
import com.wk.mobilesignaar.bean.LocalFileInfoBean;
import com.wk.mobilesignaar.fragment.SignatureManage.SignatureManageFragment;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.io.File;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Public so other classes can reach it; here it anchors the popup, and its measured height is
     * subtracted from the popup height.
     */
    public LinearLayout llBottom;
    /**
     * The array belongs to this activity instance. initView fills all five slots, reusing
     * fragments restored by the fragment manager. The indices 0–4 match the bottom tabs 1–5.
     */
    private Fragment[] fragmentArr = new Fragment[5];

    /**
     * Index into fragmentArr of the fragment currently shown; changeFragment compares against it
     * and updates it after each commit.
     */
    private int position = -1;

    //底部按钮
    public LinearLayout ll1;
    private LinearLayout ll2, ll3, ll4, ll5;
    private ImageView img1, img2, img3, img4, img5;
    private TextView tv1, tv2, tv3, tv4, tv5;

    public ImageView imgAdd;
    /**
     * Mirrors the popup toggle. Each tab branch in onClick checks it and collapses the popup
     * before switching, so no tab is shown under an open menu.
     */
    private int addType = 0;    //0:未点击  1:已点击
    private PopupWindow popupWindow;
    /**
     * Kept as a local flag so showPopupWindow and dismissPopupWindow never show twice or dismiss a
     * popup that is not shown; the back key also reads it.
     */
    private boolean popupWindowIsShowing = false;

    /**
     * Set only by the com.FileFragment.isLongClick broadcast. While true, the back key is
     * forwarded to the file tab as com.MainActivity.onKeyDown instead of leading to exit.
     */
    private boolean fileIsLongClick = false;
    /**
     * Written in three stages: the picked or captured image path, then the downloaded PDF path,
     * then the renamed PDF path that pdfFile broadcasts.
     */
    private String filePath = "";
    /**
     * Holds "<number>.jpg" after takePhoto, then only the base name without extension after the
     * upload broadcast; the rename step appends ".pdf" to that base name.
     */
    private String fileName = "";
    /**
     * Built in uploadFile from MyUrl.BaseIP plus the server's pdfPath; its last path segment is
     * the name the download step looks for on disk.
     */
    private String downloadUrl = "";
    /**
     * Set in initView to the current instance; pdfFile clicks the file tab through this reference
     * rather than through this.
     */
    public static MainActivity mainActivity;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the camera and album
     * results apart only by these values.
     */
    private static int TAKE_PHOTO = 104;
    private static int SELECT_PHOTO = 105;

    @Override
    public int intiLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        // Assigned before anything else so code reaching MainActivity.mainActivity during setup
        // sees this instance.
        mainActivity = this;

        llBottom = findViewById(com.mobilesign.zzq.R.id.ll_main_bottom);

        ll1 = findViewById(com.mobilesign.zzq.R.id.ll_main_1);
        ll2 = findViewById(com.mobilesign.zzq.R.id.ll_main_2);
        ll3 = findViewById(com.mobilesign.zzq.R.id.ll_main_3);
        ll4 = findViewById(com.mobilesign.zzq.R.id.ll_main_4);
        ll5 = findViewById(com.mobilesign.zzq.R.id.ll_main_5);

        img1 = findViewById(com.mobilesign.zzq.R.id.iv_main_1);
        img2 = findViewById(com.mobilesign.zzq.R.id.iv_main_2);
        img3 = findViewById(com.mobilesign.zzq.R.id.iv_main_3);
        img4 = findViewById(com.mobilesign.zzq.R.id.iv_main_4);
        img5 = findViewById(com.mobilesign.zzq.R.id.iv_main_5);

        imgAdd = findViewById(com.mobilesign.zzq.R.id.iv_main_add);

        tv1 = findViewById(com.mobilesign.zzq.R.id.tv_main_1);
        tv2 = findViewById(com.mobilesign.zzq.R.id.tv_main_2);
        tv3 = findViewById(com.mobilesign.zzq.R.id.tv_main_3);
        tv4 = findViewById(com.mobilesign.zzq.R.id.tv_main_4);
        tv5 = findViewById(com.mobilesign.zzq.R.id.tv_main_5);

        // All five tabs and the add button share this activity as listener, and onClick dispatches
        // on the view id.
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll4.setOnClickListener(this);
        ll5.setOnClickListener(this);
        imgAdd.setOnClickListener(this);

        // Fresh instances are created first, and the loop below swaps in any fragment the manager
        // restored under the tag "mainFragment" + index. After recreation this keeps the array
        // pointing at the attached fragments instead of adding duplicates.
        fragmentArr[0] = new FileFragment();
        fragmentArr[1] = new NewsFragment();
        fragmentArr[2] = new MineFragment();
        fragmentArr[3] = new SignatureManageFragment();

        //传值  判断是否为扫描打开的印章管理
        Bundle bundle = new Bundle();
        // Only the freshly created instance gets this argument; a restored fragment at index 3
        // replaces it and keeps its own arguments.
        bundle.putString("scan", "0");
        fragmentArr[3].setArguments(bundle);

        fragmentArr[4] = new ScanFragment();
        for (int i = 0; i < fragmentArr.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("mainFragment" + i);
            if (restored != null) {
                fragmentArr[i] = restored;
            }
        }

        // The scan fragment at index 4 is shown first; the tab icons keep whatever state the
        // layout gives them until a tab is clicked.
        changeFragment(4);

        ((MyApplication) getApplication()).setSrcFilePath("");
    }

    //刷新文件列表
    @Override
    protected void onNewIntent(Intent intent) {
        // The file list is refreshed on every new intent, which relies on index 0 holding a
        // FileFragment. The extras are read from the incoming intent; setIntent is not called, so
        // getIntent() still returns the launch intent.
        super.onNewIntent(intent);
        ((FileFragment) fragmentArr[0]).displayFileData();
        if (getIntent() != null) {
            // A value of 1 marks a shared PDF. The click on ll1 goes through the permission check,
            // and when the tab is shown its transaction is committed at once, so the file tab can
            // receive com.openPDF sent right after.
            int systemCode = intent.getIntExtra("ShareActivity", 0);
            if (systemCode == 1) {
                //打开分享的pdf文件
                ll1.performClick();
                Intent intent1 = new Intent();
                intent1.setAction("com.openPDF");
                intent1.putExtra("filePath", intent.getStringExtra("srcFilePath"));
                sendBroadcast(intent1);
            }
        }
        ((MyApplication) getApplication()).setSrcFilePath("");
    }

    private void changeFragment(int curPosition) {
        // Re-selecting the current tab does nothing. position is -1 until the first fragment is
        // shown.
        if (curPosition == position) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //隐藏上一个fragment
        for (int i = 0; i < fragmentArr.length; i++) {
            // Only added fragments can be hidden; indices never shown have not been added and are
            // skipped.
            if (i != curPosition && fragmentArr[i].isAdded()) {
                transaction.hide(fragmentArr[i]);
            }
        }
        if (fragmentArr[curPosition].isAdded()) {
            transaction.show(fragmentArr[curPosition]);
        } else {
            // The tag is what initView searches for after recreation, so it must stay
            // "mainFragment" + index.
            transaction.add(com.mobilesign.zzq.R.id.fl_main, fragmentArr[curPosition], "mainFragment" + curPosition).show(fragmentArr[curPosition]);
        }

        // Commits at once, so a tab shown just before a broadcast (com.openPDF) has registered its
        // receiver. Commits even after the state has been saved, instead of throwing. A change made
        // in that window may be lost on recreation.
        transaction.commitNowAllowingStateLoss();
        position = curPosition;
    }

    @Override
    public void initData() {
        // Created here so the shared-file branch below can call showMyDialog.
        createMyDialog("正在转换PDF文档，请稍候···");
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.FileFragment.isLongClick");
        filter.addAction("com.imgToPdf.upload");
        filter.addAction("com.imgToPdf.download.success");
        filter.addAction("com.imgToPdf.download.doing");
        filter.addAction("com.imgToPdf.download.failed");
        SyncUtils.registerOwnReceiver(this, broadcastReceiver, filter);

        if (getIntent() != null) {
            int type = getIntent().getIntExtra("ShareActivity", 0);
            if (type == 1) {
                //打开分享的pdf文件
                showMyDialog();
                // The shared-file path waits 2000 ms before selecting the file tab and
                // broadcasting. The extras are read from getIntent() when the delay runs, not when
                // it is posted.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ll1.performClick();
                        Intent intent = new Intent();
                        intent.setAction("com.openPDF");
                        intent.putExtra("filePath", getIntent().getStringExtra("srcFilePath"));
                        sendBroadcast(intent);
                    }
                }, 2000);
            }

        }
    }

    //设置所有的button为未选中
    private void setAllUnselect() {
        // Resets all five icons and labels; each tab branch calls this and then highlights only
        // its own icon and label.
        img1.setImageResource(com.mobilesign.zzq.R.mipmap.img_file_unselect);
        img2.setImageResource(com.mobilesign.zzq.R.mipmap.img_news_unselect);
        img3.setImageResource(com.mobilesign.zzq.R.mipmap.img_mine_unselect);
        img4.setImageResource(com.mobilesign.zzq.R.mipmap.img_signature_manage_unselect);
        img5.setImageResource(com.mobilesign.zzq.R.mipmap.img_scan_unselect);
        tv1.setTextColor(this.getResources().getColor(com.mobilesign.zzq.R.color.color_666));
        tv2.setTextColor(this.getResources().getColor(com.mobilesign.zzq.R.color.color_666));
        tv3.setTextColor(this.getResources().getColor(com.mobilesign.zzq.R.color.color_666));
        tv4.setTextColor(this.getResources().getColor(com.mobilesign.zzq.R.color.color_666));
        tv5.setTextColor(this.getResources().getColor(com.mobilesign.zzq.R.color.color_666));
    }

    @Override
    public void onClick(View view) {
        // The file tab (ll_main_1) goes through getPermissions_file, which switches tabs only when
        // storage permission is held; the other tabs switch at once.
        int id = view.getId();
        if (id == com.mobilesign.zzq.R.id.ll_main_1) {
            //文件列表
            getPermissions_file();
        } else if (id == com.mobilesign.zzq.R.id.ll_main_2) {
            if (addType == 1) {
                imgAdd0();
            }

            changeFragment(1);
            //消息列表
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, com.mobilesign.zzq.R.color.background_main));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            setAllUnselect();
            img2.setImageResource(com.mobilesign.zzq.R.mipmap.img_news_select);
            tv2.setTextColor(this.getResources().getColor(com.tellafen.identity.R.color.yellow_main));
        } else if (id == com.mobilesign.zzq.R.id.ll_main_3) {
            if (addType == 1) {
                imgAdd0();
            }

            changeFragment(2);
            //自定义状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, com.mobilesign.zzq.R.color.color_mine_top));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            setAllUnselect();
            img3.setImageResource(com.mobilesign.zzq.R.mipmap.img_mine_select);
            tv3.setTextColor(this.getResources().getColor(com.tellafen.identity.R.color.yellow_main));
        } else if (id == com.mobilesign.zzq.R.id.ll_main_4) {
            if (addType == 1) {
                imgAdd0();
            }
            changeFragment(3);
            //印章管理列表
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, com.mobilesign.zzq.R.color.background_main));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            setAllUnselect();
            img4.setImageResource(com.mobilesign.zzq.R.mipmap.img_signature_manage_select);
            tv4.setTextColor(this.getResources().getColor(com.tellafen.identity.R.color.yellow_main));
        } else if (id == com.mobilesign.zzq.R.id.ll_main_5) {
            if (addType == 1) {
                imgAdd0();
            }
            //扫描
            changeFragment(4);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, com.mobilesign.zzq.R.color.background_main));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            setAllUnselect();
            img5.setImageResource(com.mobilesign.zzq.R.mipmap.img_scan_select);
            tv5.setTextColor(this.getResources().getColor(com.tellafen.identity.R.color.yellow_main));
        } else if (id == com.mobilesign.zzq.R.id.iv_main_add) {
            // The add button toggles the popup only when both storage and camera permissions are
            // held; otherwise it requests them first.
            getPermissions();
        }
    }

    //展开添加菜单，加号转到90度
    private void imgAdd90(){
        // A rotation of 90 degrees on the plus icon marks the open state; imgAdd0 turns it back to
        // 0 and clears addType.
        addType = 1;
        imgAdd.setRotation(90);
        showPopupWindow();
    }

    //收起添加菜单，加号转回0度
    private void imgAdd0(){
        addType = 0;
        imgAdd.setRotation(0);
        dismissPopupWindow();
    }

    /**
     * Built lazily on the first show, after layout, so the measured heights below are nonzero.
     * Example: a 1800 px container (fl_main_main) with a 150 px bottom bar gives a 1650 px popup
     * that covers everything above the bar when shown at 0,0.
     */
    private void initPopupWindow() {
        View view = View.inflate(this, com.mobilesign.zzq.R.layout.item_main_add, null);
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            height = this.getResources().getDisplayMetrics().heightPixels - llBottom.getMeasuredHeight();
        } else {
            height = this.findViewById(com.mobilesign.zzq.R.id.fl_main_main).getMeasuredHeight() - llBottom.getMeasuredHeight();
        }
        popupWindow = new PopupWindow(view, width, height);
        popupWindow.setAnimationStyle(com.mobilesign.zzq.R.style.popupwindow_anim);
        // Outside touches do not dismiss it; the root-view click listener below closes it instead,
        // and imgAdd0 keeps addType and the icon rotation in step.
        popupWindow.setOutsideTouchable(false);
        popupWindowIsShowing = false;

        LinearLayout llTakePhoto = view.findViewById(com.mobilesign.zzq.R.id.ll_item_main_add_take_photo);
        LinearLayout llAlbum = view.findViewById(com.mobilesign.zzq.R.id.ll_item_main_add_album);
        LinearLayout llOpenFile = view.findViewById(com.mobilesign.zzq.R.id.ll_item_main_add_open_file);
        LinearLayout llNewFile = view.findViewById(com.mobilesign.zzq.R.id.ll_item_main_add_new_file);

        // Each menu item collapses the popup first, so addType and the plus icon are reset before
        // the next screen or dialog appears.
        llTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgAdd0();
                takePhoto();
            }
        });

        llAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgAdd0();
                selectPhoto();
            }
        });

        llOpenFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgAdd0();
                // The picker hands its file on by com.openPDF, which only the file tab receives.
                ll1.performClick();
                startActivity(new Intent(MainActivity.this, FileManageActivity.class));
            }
        });

        llNewFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgAdd0();
                renameNewFile();
            }
        });

        // A tap on the popup's own background, outside any item, closes the menu.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgAdd0();
            }
        });
    }

    private void showPopupWindow() {
        if (popupWindow == null) {
            initPopupWindow();
        }
        // Guards against a second showAtLocation call while the popup is already shown.
        if (!popupWindowIsShowing) {
            popupWindow.showAtLocation(llBottom, Gravity.NO_GRAVITY, 0, 0);
            popupWindowIsShowing = true;
        }
    }

    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindowIsShowing) {
            popupWindow.dismiss();
            popupWindowIsShowing = false;
        }
    }

    public void takePhoto() {
        //调用系统相机启动拍摄界面
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileName = WKUtils.GetStringDateOnlyNumber1() + ".jpg";
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/" + fileName);
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(this, this.getApplicationInfo().processName + ".provider.mobilesign3", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    public void selectPhoto() {
        // The chosen image comes back in onActivityResult under SELECT_PHOTO and is resolved to a
        // file path there.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SELECT_PHOTO);
    }

    /**
     * Asks for a name and creates a blank PDF under a per-user subfolder, then opens it. The
     * subfolder is the stored phone number, else the stored email, else a fixed fallback folder
     * name. Example: user folder "u1" and the name "a" give ".../yizhengqian/u1/a.pdf".
     */
    private void renameNewFile() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View renameView = LayoutInflater.from(this).inflate(com.mobilesign.zzq.R.layout.item_file_rename, null);
        builder.setView(renameView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView tv = renameView.findViewById(com.mobilesign.zzq.R.id.tv_item_file_rename_name);
        tv.setText("文件名");

        final EditText etName = renameView.findViewById(com.mobilesign.zzq.R.id.et_item_file_rename_name);
        ImageView ivEmptyName = renameView.findViewById(com.mobilesign.zzq.R.id.iv_item_file_rename_empty_name);
        LinearLayout llCancel = renameView.findViewById(com.mobilesign.zzq.R.id.ll_item_file_rename_cancel);
        LinearLayout llConfirm = renameView.findViewById(com.mobilesign.zzq.R.id.ll_item_file_rename_confirm);

        ivEmptyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etName.setText("");
            }
        });

        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        llConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without acting when isDClick reports true, so a fast second tap cannot
                // create the file twice.
                if (PalUtils.isDClick()) {
                    return;
                }
                String name = etName.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    // Names are trimmed first; an empty name and a name rejected by isUserName
                    // each get their own toast, and the dialog stays open.
                    if (!SyncUtils.isUserName(name)) {
                        Toast.makeText(getApplicationContext(), "文件名无效", Toast.LENGTH_LONG).show();
                    } else {
                        String userName = "";
                        if (!SPUtils.getString("phoneNumber", "").equals("")) {
                            userName = SPUtils.getString("phoneNumber", "");
                        } else if (!SPUtils.getString("Email", "").equals("")) {
                            userName = SPUtils.getString("Email", "");
                        } else {
                            userName = "空白文档";
                        }

                        String targetPath = Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/" + userName + "/" + name + ".pdf";

                        //文件已存在时：在文件列表中则提示，否则删除该文件
                        File file = new File(targetPath);
                        // The existence check runs only when the stored fileType is "0". A file
                        // already recorded in the file list blocks creation; an unrecorded
                        // leftover at that path is deleted and recreated. For any other fileType,
                        // copyNewPdf runs without this check.
                        if (file.exists() && com.wk.mobilesignaar.utils.SPUtils.getString("fileType", "0").equals("0")) {
                            if (isHasFile(targetPath)) {
                                Toast.makeText(getApplicationContext(), "文件名已存在", Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                file.delete();
                            }
                        }

                        //创建pdf
                        SyncUtils.copyNewPdf(getApplicationContext(), targetPath);

                        // The file tab is shown before the broadcast so its com.openPDF receiver
                        // can pick up the new path.
                        ll1.performClick();

                        Intent intent = new Intent();
                        intent.setAction("com.openPDF");
                        intent.putExtra("filePath", targetPath);
                        sendBroadcast(intent);
                        dialog.cancel();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入文件名", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Looks for an exact path match among the file records stored as a JSON array under
     * "fileJsonArray" + userId. An empty or absent entry yields no matches, and any parse error is
     * logged and treated as not found.
     */
    public boolean isHasFile(String filePath) {
        try {
            String userId = SPUtils.getString("userId", "");
            String fileJsonArrayString = SPUtils.getString("fileJsonArray" + userId, "");
            JSONArray jsonArray;
            if (TextUtils.isEmpty(fileJsonArrayString)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(fileJsonArrayString);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                Object obj = jsonArray.get(i);
                LocalFileInfoBean mBean = JSON.parseObject(obj.toString(), LocalFileInfoBean.class);
                // The comparison is a case-sensitive string match, so the same file written with a
                // different path spelling counts as absent.
                if (mBean.getFilePath().equals(filePath)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("wk", requestCode + "||||" + resultCode);
        // A result code of 0 is RESULT_CANCELED, so a cancelled camera or picker leaves all state
        // untouched.
        if (resultCode == 0) {
            return;
        }

        if (requestCode == TAKE_PHOTO) {
            // Rebuilt from the fileName set in takePhoto; it must stay the same folder and name
            // that were passed to the camera.
            filePath = Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/" + fileName;
            Log.e("wk", "filePath==" + filePath);

            //发送广播，上传图片并转为pdf
            Intent intent = new Intent();
            intent.setAction("com.imgToPdf.upload");
            sendBroadcast(intent);
        } else if (requestCode == SELECT_PHOTO) {
            // The DATA column gives a file path for the chosen image, which the upload step reads
            // as a plain file.
            Uri uri = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
            cursor.close();
            Log.e("wk", "filePath==" + filePath);
            // A case-sensitive substring test: "/a/b.jpg" passes, while "/a/b.JPG" and a null path
            // get the format toast and nothing is uploaded.
            if (filePath != null && (filePath.contains(".png") || filePath.contains(".gif") || filePath.contains(".jpg") || filePath.contains(".jpeg"))) {
                //发送广播，上传图片并转为pdf
                Intent intent = new Intent();
                intent.setAction("com.imgToPdf.upload");
                sendBroadcast(intent);
            } else {
                Toast.makeText(this, "图片仅支持png，gif，jpeg格式", Toast.LENGTH_LONG).show();
            }
        }
    }

    //广播
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.FileFragment.isLongClick":
                    // Keeps the file tab's long-click state so onKeyDown knows whether to forward
                    // the back key.
                    fileIsLongClick = intent.getBooleanExtra("fileIsLongClick", false);
                    break;
                case "com.imgToPdf.upload":
                    //将图片上传后转为pdf
                    createMyDialog("正在转换PDF文档，请稍候···");
                    showMyDialog();
                    // The base name sits between the last "/" and the last ".": "/x/photo.jpg"
                    // gives "photo", which becomes the final PDF name.
                    fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                    Log.e("wk", "fileName==" + fileName);
                    uploadFile();
                    break;
                case "com.imgToPdf.download.success":
                    //下载成功
                    hideMyDialog();
                    // Looks for the download in the yizhengqian folder under the last segment of
                    // downloadUrl, then renames it to fileName + ".pdf". Example:
                    // ".../files/abc.pdf" with fileName "photo" renames ".../yizhengqian/abc.pdf"
                    // to ".../yizhengqian/photo.pdf".
                    String pdfPath = Environment.getExternalStorageDirectory().getPath() + "/yizhengqian/";
                    String oldFileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                    filePath = pdfPath + oldFileName;
                    File oldFile = new File(filePath);
                    //开始重命名
                    filePath = pdfPath + fileName + ".pdf";
                    // renameTo reports failure by returning false, not by throwing; in that case
                    // nothing is opened and the toast is shown.
                    boolean isOk = oldFile.renameTo(new File(filePath));
                    if (isOk) {
                        //重命名成功，打开该文件
                        pdfFile();
                    } else {
                        Toast.makeText(MainActivity.this, "文件名修改错误", Toast.LENGTH_LONG).show();
                    }

                    break;
                case "com.imgToPdf.download.doing":
                    //进行中

                    break;
                // Each failure path hides the progress dialog so the screen is not left blocked.
                case "com.imgToPdf.download.failed":
                    //下载失败
                    hideMyDialog();
                    Toast.makeText(MainActivity.this, "pdf文件下载失败", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Sends the single image at filePath together with the stored passCode. Each outcome except a
     * successful parse with status 0 hides the dialog; that one case goes on to downloadFile.
     */
    private void uploadFile() {
        //开启上传
        List<File> fileList = new ArrayList<>();
        File file = new File(filePath);
        fileList.add(file);
        SendRequest.uploadImgFiles(SPUtils.getString("passCode", ""), fileList, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                // A body containing "html>" is taken to be a page instead of JSON and is not
                // parsed.
                if (result.contains("html>")) {
                    //未返回数据，后台问题
                    hideMyDialog();
                    Toast.makeText(MainActivity.this, "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    ImgToPdfBean mBean = JSON.parseObject(result, ImgToPdfBean.class);
                    // Status 0 means the conversion succeeded; getData().getPdfPath() is appended
                    // to BaseIP to form the download address.
                    if (mBean.getStatus() == 0) {
                        downloadUrl = MyUrl.BaseIP + mBean.getData().getPdfPath();
                        Log.e("wk", "downloadUrl==" + downloadUrl);
                        //下载，并重命名
                        downloadFile();
                    } else {
                        hideMyDialog();
                        Toast.makeText(MainActivity.this, "转pdf文件失败", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideMyDialog();
                Log.e("wkFailure", t.toString());
                Toast.makeText(MainActivity.this, "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each listener callback is turned into a broadcast handled by this activity's receiver, so
     * the rename, toasts and dialog handling all live in onReceive.
     */
    private void downloadFile() {
        DownloadUtil.get().download(downloadUrl, "yizhengqian",
                new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        //下载成功，发送广播
                        Intent intent = new Intent();
                        intent.setAction("com.imgToPdf.download.success");
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        //下载中
                        Intent intent = new Intent();
                        intent.setAction("com.imgToPdf.download.doing");
                        sendBroadcast(intent);
                    }

                    @Override
                    public void onDownloadFailed() {
                        //下载失败
                        Intent intent = new Intent();
                        intent.setAction("com.imgToPdf.download.failed");
                        sendBroadcast(intent);
                    }
                });
    }

    /**
     * Goes through the static reference to click the file tab, then broadcasts the renamed path
     * held in filePath.
     */
    private void pdfFile() {
        mainActivity.ll1.performClick();
        Intent intent = new Intent();
        intent.setAction("com.openPDF");
        intent.putExtra("filePath", filePath);
        sendBroadcast(intent);
    }

    /**
     * Time of the last back press that showed the exit hint; 0 until the first such press.
     */
    private long exitTime = 0;
    /**
     * Read by the signing task's isViewActive so its result is not treated as deliverable after
     * onDestroy.
     */
    private boolean isDestroyed = false; //是否关闭了页面？

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled in this order: an open popup is collapsed, the file tab's
        // long-click mode is ended by broadcast, otherwise the double-press exit applies. Example:
        // a press at 10000 ms shows the hint; a second at 11500 ms (1500 ≤ 2000) exits, while one
        // at 12500 ms shows the hint again. This branch returns true, so the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupWindowIsShowing) {
                imgAdd0();
            } else if (fileIsLongClick) {
                Intent intent = new Intent();
                intent.setAction("com.MainActivity.onKeyDown");
                sendBroadcast(intent);
            } else {
                //判断是否是退出，不是显示退出提示
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    // Runs doNotJPush before the process ends only when the stored isAutoLogin
                    // value is 0.
                    if (SPUtils.getInt("isAutoLogin", 0) == 0) {
                        doNotJPush();
                    }
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doNotJPush() {
    }

    @Override
    protected void onDestroy() {
        // After this, isViewActive returns false for a running signing task.
        super.onDestroy();
        isDestroyed = true;
        unregisterReceiver(broadcastReceiver);

        // The update checker's instance is obtained before its static receiver is read and
        // unregistered.
        CheckUpdate.getInstance(this);
        unregisterReceiver(CheckUpdate.broadcastReceiver);
    }

    /**
     * Signing requires the stored userIdentity to be "1", and a missing file returns silently. For
     * a non-local fileType the path is also stored as temporaryFilePath. The work runs in the
     * background, and the result is shown in PDFViewActivity.
     */
    public void signPdf(String filePath, String realName) {

        //实名认证后才能使用
        if (!SPUtils.getString("userIdentity", "").equals("1")) {
            Toast.makeText(getApplicationContext(), "请先进行实名认证", Toast.LENGTH_LONG).show();
        } else {
            Log.e("wk", "filePath==" + filePath);
            if (!(new File(filePath)).exists()) {
                return;
            }

            //非本地文件类型时，记录临时文档路径
            if (!com.wk.mobilesignaar.utils.SPUtils.getString("fileType", "0").equals("0")) {
                SPUtils.setString("temporaryFilePath", filePath);
            }

            MyAsyncTask.newBuilder().setPreExecute(new IPreExecute() {
                @Override
                public void onPreExecute() {
                    //加载动画
                    createMyDialog("请稍候···");
                    showMyDialog();
                }
            }).setDoInBackground(new IDoInBackground<String, Integer, String>() {
                @Override
                public String doInBackground(IPublishProgress<Integer> publishProgress, String... strings) {
                    //签署
                    try {
                        return SyncUtils.signPdf(MainActivity.this, filePath, realName);
                    } catch (Exception e) {
                        // Errors are folded into a string with this prefix so onPostExecute can
                        // tell them apart from a successful result.
                        return "异常" + e.getMessage();
                    }
                }
            }).setViewActive(new IIsViewActive() {
                @Override
                public boolean isViewActive() {
                    return !isDestroyed;
                }
            }).setPostExecute(new IPostExecute<String>() {
                @Override
                public void onPostExecute(String result) {
                    hideMyDialog();
                    // Any result not starting with the error prefix is passed as the "json" extra;
                    // an error result is shown as a toast.
                    if (!result.startsWith("异常")) {
                        Intent intent = new Intent(MainActivity.this, PDFViewActivity.class);
                        intent.putExtra("json", result);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                    }
                }
            }).start();
        }
    }

    /**
     * The add menu needs both permissions; the file tab needs only storage. Each set has its own
     * request code, 103 or 112, so the callbacks can tell them apart.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    private String[] permissions_file = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int PERMISSION = 103;
    private static final int PERMISSION_File = 112;

    @SuppressLint("MissingPermission")
    private void getPermissions() {
        boolean isHave = EasyPermissions.hasPermissions(this, permissions);
        if (isHave) {
            //有权限了  小于23 也是同意了
            if (addType == 0) {
                imgAdd90();
            } else {
                imgAdd0();
            }
        } else {
            // Both branches issue the same request; the first-run branch also clears the file and
            // camera first-show flags so later calls take the second branch.
            if (WKUtils.isFirstShowFile(this)) {
                WKUtils.setFirstShowFile(this, false);
                WKUtils.setFirstShowCamera(this, false);
                //申请权限
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, PERMISSION, permissions)
                        .setRationale("证照签需要你授予以下权限：相机权限、存储权限；用于拍照导入、相册导入等功能")
                        .setPositiveButtonText("下一步")
                        .setNegativeButtonText("")
                        .build());
            } else {
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, PERMISSION, permissions)
                        .setRationale("证照签需要你授予以下权限：相机权限、存储权限；用于拍照导入、相册导入等功能")
                        .setPositiveButtonText("下一步")
                        .setNegativeButtonText("")
                        .build());
            }
        }
    }

    /**
     * With storage permission held, this selects the file tab directly; otherwise it requests
     * permission, and onPermissionsGranted repeats the same tab switch once it is granted.
     */
    private void getPermissions_file() {
        //是否已有存储权限
        boolean isHave = EasyPermissions.hasPermissions(this, permissions_file);
        if (isHave) {
            if (addType == 1) {
                imgAdd0();
            }
            changeFragment(0);
            //文件列表
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, com.mobilesign.zzq.R.color.background_main));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            setAllUnselect();
            img1.setImageResource(com.mobilesign.zzq.R.mipmap.img_file_select);
            tv1.setTextColor(this.getResources().getColor(com.tellafen.identity.R.color.yellow_main));
        } else {
            //申请权限
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, PERMISSION_File, permissions_file)
                    .setRationale("为了正常使用该功能，需要获取存储相关权限，用于文件本地保存，方便查看")
                    .setPositiveButtonText("下一步")
                    .setNegativeButtonText("")
                    .build());
        }
    }

    /**
     * Builds a notice with only the confirm button; confirming closes it and issues the same
     * add-menu permission request as getPermissions.
     */
    private void showRequestDialog() {
        final String strContent = "证照签需要你授予以下权限：相机权限、存储权限；用于拍照导入、相册导入等功能";
        AlertDialog.Builder builder = new AlertDialog.Builder(this, com.mobilesign.zzq.R.style.MyDialog);
        View view = LayoutInflater.from(MainActivity.this).inflate(com.mobilesign.zzq.R.layout.item_request, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);  //返回键不关闭此页面
        dialog.setCanceledOnTouchOutside(false);  //点击dialog之外不关闭此页面

        int width = WKUtils.getScreenWidth(this);
        if (width != 0) {  //当宽度为0时说明获取屏幕宽度不成功
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Example: a screen width of 1080 gives 1080 * 8 / 10 = 864 px. The multiplication
            // comes first, so the integer division loses no precision.
            lp.width = width * 8 / 10;  //宽度为屏幕的8/10
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(lp);
        }

        TextView tvNotify = view.findViewById(com.mobilesign.zzq.R.id.tvCheckNotice);
        tvNotify.setText("提示");
        TextView tv = view.findViewById(com.mobilesign.zzq.R.id.tvContent);
        tv.setText(strContent);

        TextView tvCancel = view.findViewById(com.mobilesign.zzq.R.id.tvLeft);
        TextView tvDivider = view.findViewById(com.mobilesign.zzq.R.id.tvDivider);
        TextView tvConfirm = view.findViewById(com.mobilesign.zzq.R.id.tvRight);

        tvCancel.setVisibility(View.GONE);
        tvDivider.setVisibility(View.GONE);

        tvConfirm.setText("下一步");
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                //申请权限
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(MainActivity.this, PERMISSION, permissions)
                        .setRationale("证照签需要你授予以下权限：相机权限、存储权限；用于拍照导入、相册导入等功能")
                        .setPositiveButtonText("下一步")
                        .setNegativeButtonText("")
                        .build());
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only codes 103 and 112 are forwarded to EasyPermissions, which splits the result into
        // the granted and denied callbacks below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION) {
            //权限申请结果回调
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        } else if (requestCode == PERMISSION_File) {
            //权限申请结果回调
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // The granted list must hold every requested permission: with only storage of the two
        // granted for code 103, the size is 1, not 2, so the menu stays closed and the denied
        // callback shows its toast.
        if (requestCode == PERMISSION) {
            //所有要求的权限都被成功授予了
            if (perms.size() == permissions.length) {
                //有了所有权限
                if (addType == 0) {
                    imgAdd90();
                } else {
                    imgAdd0();
                }
            }
        } else if (requestCode == PERMISSION_File) {
            //所有要求的权限都被成功授予了
            if (perms.size() == permissions_file.length) {
                //有了所有权限
                if (addType == 1) {
                    imgAdd0();
                }
                changeFragment(0);
                //文件列表
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(ContextCompat.getColor(this, com.mobilesign.zzq.R.color.background_main));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }

                setAllUnselect();
                img1.setImageResource(com.mobilesign.zzq.R.mipmap.img_file_select);
                tv1.setTextColor(this.getResources().getColor(com.tellafen.identity.R.color.yellow_main));
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Each code gets its own toast.
        if (requestCode == PERMISSION) {
            Toast.makeText(this, "为了确保文件功能正常使用，请开启相机、存储权限权限", Toast.LENGTH_LONG).show();
        } else if (requestCode == 104 || requestCode == 102) {
            Toast.makeText(this, "为了确保正常使用扫描二维码功能，请开启相机权限", Toast.LENGTH_LONG).show();
        } else if (requestCode == PERMISSION_File) {
            Toast.makeText(this, "为了确保正常使用文件功能，请开启存储权限", Toast.LENGTH_LONG).show();
        }
    }

    //开启指纹登录
    private void openFingerPrint() {
        // The order matters: initKey sets the keyStore field that initCipher reads, so calling
        // initCipher alone would dereference a null keyStore.
        initKey();
        initCipher();
    }

    //用户用指纹登录时提供一个加密密钥，同时保存在KeyStore中
    KeyStore keyStore;
    /**
     * Alias under which initKey stores the key and initCipher looks it up; both must use the same
     * name.
     */
    private static final String DEFAULT_KEY_NAME = "default_key";

    @TargetApi(23)
    private void initKey() {
        try {
            // An AndroidKeyStore instance has to be loaded, here with null, before keys can be
            // read from it.
            keyStore = KeyStore.getInstance("AndroidKeyStore");//固定写法
            keyStore.load(null);
            //参数1是加密算法，参数2是提供者
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");//固定写法
            // The key requires user authentication, so it can be used only through an
            // authenticated operation; the cipher is therefore handed to the fingerprint dialog
            // instead of being used directly.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)//固定模式
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)//设置用户是否认证之后才能使用
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);//固定写法
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //提供指纹校验
    @TargetApi(23)
    private void initCipher() {
        try {
            // The transformation, AES/CBC/PKCS7Padding, must match the block mode and padding the
            // key was generated with, or init fails. Every checked exception is rethrown
            // unchecked.
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);//固定写法
            cipher.init(Cipher.ENCRYPT_MODE, key);//加密模式
            showFingerPrintDialog(cipher);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //弹出指纹Dialog
    private void showFingerPrintDialog(Cipher cipher) {
        // Shown through the framework fragment manager, not the support manager used for the tabs.
        FingerprintDialogFragment fragment = new FingerprintDialogFragment();
        fragment.setCipher(cipher);
        fragment.show(getFragmentManager(), "fingerprint");
    }

    /**
     * On success, the fingerprint flag is stored as 1 and the user is told by toast.
     */
    @Override
    public void onAuthenticated() {
        //验证通过
        FingerprintUtil.setFingerPrintFlag(this, 1);
        Toast.makeText(this, "认证成功,指纹登录已开启", Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds nothing of its own and only delegates to the base class.
     */
    @Override
    public void onAuthCancel() {
        super.onAuthCancel();
    }
}
