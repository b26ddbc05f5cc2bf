/*
 * Lets the user pick one seal that belongs to a chosen signing certificate and apply it to a
 * server-side signing job identified by serviceNo. On each resume it reads its arguments and finds
 * the device certificate whose subject item matches commonCert. It then loads that certificate's
 * seals on a background task and shows them in a grid, whose extra last cell opens a menu for
 * creating a new seal. Confirm branches on opType: for 18 the Base64 original text is sealed on a
 * worker thread and a broadcast hands the result to saveSealResult. Otherwise the seal and
 * certificate are uploaded, the server hash is polled every two seconds, and the hash is signed
 * either by the certificate or through GetSealResult before qrCodeSeal and saveSealAuthLog. Fields
 * such as cert, sealSN, sealhash and handler carry state between these asynchronous steps, and
 * with opType 17 polling restarts after each file so files are signed one after another.
 */
package com.wk.mobilesignaar.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.tellafen.crypto.Cert;
import com.quasadex.base.SealManager;
import com.quasadex.seal.app.SealFactory;
import com.quasadex.seseal.ISealParser;
import com.pelverix.pdf.reader.interf.ISealResultListener;
import com.pelverix.pdf.reader.util.GetSealResult;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.activity.SignatureManage.NewSealActivity;
import com.wk.mobilesignaar.adapter.SealLeftAdapter;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.bean.GetSealHashBean;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.bean.SignatureBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class SealLeftFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled from the fragment arguments in onResume; passCode, commonCert and serviceNo go with
     * every qrCodeSeal request, and commonCert is compared with a subject item of each device
     * certificate.
     */
    private String passCode = "", commonCert = "", serviceNo = "", pdfJson = "", userId = "";
    /**
     * Selects the confirm path: 18 seals originalB64 locally, 17 keeps polling for further files,
     * 9 and every other value upload and sign once; it stays -1 when the argument is absent.
     */
    private int opType = -1;
    /**
     * Only "1" switches the new-seal menu to plain photo/album options; any other value, including
     * null from a missing argument, takes the default branch. The value is also handed to the
     * adapter.
     */
    private String userType = "0";
    private TextView tvNoData, tvCancel, tvConfirm, tvDescribe, tvNumber;
    private GridView gridView;
    private PopupWindow popupWindow;
    private boolean popupWindowIsShowing = false; //记录popupWindow是否显示着
    private String certB64 = "";//Left证书Base64
    private Cert cert = null;//选定的证书
    /**
     * Holds the last list returned by SealManager; it is cleared in onResume and replaced by the
     * background task.
     */
    private List<ISealParser> iSealParserList = new ArrayList<>();
    /**
     * Backing list of the grid; onItemClick treats a position equal to its size as the add-seal
     * cell rather than a seal.
     */
    private ArrayList<SignatureBean> signatureBeanArrayList = new ArrayList<>();
    private SealLeftAdapter sealLeftAdapter;
    /**
     * sealSN and sealB64 come from the tapped seal, sealhash is the last hash fetched from the
     * server, and originalB64 is the Base64 text sealed when opType is 18.
     */
    private String sealSN = "", sealB64 = "", sealhash = "",
            originalB64;
    /**
     * Created with the fragment, so delayed starts and polling retries posted here run on the main
     * thread; all of them are dropped in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * The timestamp is taken once per fragment instance, so every seal request and audit log from
     * this fragment uses the same file name.
     */
    private String fileName = "文档" + System.currentTimeMillis() + ".pdf";
    /**
     * Multi-hash state: sealHashArray holds the split hashes, sealHashCount their number, and
     * signB64s the comma-joined signatures built up by seals.
     */
    private String[] sealHashArray;
    private int sealHashCount = 0;
    private String signB64s = "";
    private SealFactory sealFactory;
    private String sealStringResult;
    /**
     * Set to 1 as soon as any create option in the popup is chosen; confirm then waits five
     * seconds before it starts signing.
     */
    private int addIsClick = 0;//判断有没有点过添加按钮
    private Set<String> authSealSNSet;
    /**
     * Starts at 0, so the first opType 17 hash whose update time is non-zero is handled at once.
     */
    private long updateTime = 0;//用于比对新更新的时间是否一样，若一样则表示未更新
    /**
     * Counts files finished in the opType 17 loop; shown in the waiting dialog and used for the
     * "file N" label.
     */
    private int sealFileNumber = 0;//记录签署过的文件数量

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_seal_left;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvNoData = view.findViewById(R.id.tv_seal_left_no_data);
        gridView = view.findViewById(R.id.gv_seal_left);
        tvCancel = view.findViewById(R.id.tv_seal_left_cancel);
        tvConfirm = view.findViewById(R.id.tv_seal_left_confirm);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cell after the last seal is the add button, so tapping it opens the create
                // menu instead of selecting.
                if (position == signatureBeanArrayList.size()) {
                    showPopupWindow();
                } else {
                    // Single selection: every bean is unchecked before the tapped one is checked,
                    // then the adapter redraws.
                    for (SignatureBean bean : signatureBeanArrayList) {
                        bean.setChecked(false);
                    }
                    signatureBeanArrayList.get(position).setChecked(true);
                    sealLeftAdapter.notifyDataSetChanged();

                    //刷新成功之后获取印章SN
                    sealSN = signatureBeanArrayList.get(position).getiSealParser().getSerialNumber();
                    Log.e("wk", "sealSN==" + sealSN);
                    //获取印章Base64
                    sealB64 = signatureBeanArrayList.get(position).getiSealParser().getSealBase64();
                    Log.e("wk", "sealB64==" + sealB64);
                }
            }
        });
    }

    @Override
    protected void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sealLeft.success");
        filter.addAction("com.sealLeft.failed");
        // Listens for the two actions sent by sealString; the receiver is unregistered again in
        // onDestroy.
        SyncUtils.registerOwnReceiver(getActivity(), broadcastReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arguments are reread on every resume, so each return from the create-seal screen
        // refreshes the job parameters.
        Bundle arguments = getArguments();
        if (arguments != null) {
            passCode = arguments.getString("passCode");
            commonCert = arguments.getString("commonCert");
            serviceNo = arguments.getString("serviceNo");
            pdfJson = arguments.getString("pdfJson");
            authSealSNSet = (Set<String>) arguments.getSerializable("authSealSNSet");
            userId = arguments.getString("userId");
            opType = arguments.getInt("opType", -1);
            userType = arguments.getString("userType");
            originalB64 = arguments.getString("originalB64");
        }
        //清空列表，防止切换后重复出现数据
        iSealParserList.clear();
        // displaySealLeft appends to these lists, so without clearing them each resume would show
        // every seal again.
        signatureBeanArrayList.clear();
        displaySealLeft();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_seal_left_cancel) {
            getActivity().finish();
        } else if (id == R.id.tv_seal_left_confirm) {
            // Confirm is ignored until a seal has been selected and its Base64 recorded.
            if (!TextUtils.isEmpty(sealB64)) {
                if (opType == 9) {
                    // Shows the "continue sealing on PC" message while the upload and signing run
                    // in the background.
                    createMyDialog("请到PC端继续盖章···");
                    showMyDialog();
                } else if (opType == 17) {
                    // opType 17 uses the waiting dialog instead, whose text views are later
                    // updated by getSealHash and saveSealAuthLog.
                    showSealWaitingDialog();
                } else {
                    createMyDialog("请稍候···");
                    showMyDialog();
                }
                // After a new seal was created, signing starts five seconds later; the runnable
                // stays on the handler until it runs or onDestroy removes it.
                if (addIsClick == 1) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (opType == 18) {
                                sealString();
                            } else {
                                saveSealHash();
                            }
                        }
                    }, 5000);
                } else {
                    // Without a new seal the same choice runs at once: 18 seals text locally, any
                    // other opType goes through saveSealHash.
                    if (opType == 18) {
                        sealString();
                    } else {
                        saveSealHash();
                    }
                }
            }
        }
    }

    /**
     * 创建popupWindow，选择手写印章还是相册印章
     */
    private void initPopupWindow() {
        View view = View.inflate(getActivity(), R.layout.item_new_seal_select, null);
        // Full-screen popup built from the menu layout; its root view acts as the dimmed
        // background.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.popupwindow_anim);
        popupWindow.setOutsideTouchable(false);//如果为真，当用户在popupwindow外部触摸时，popupwindow会自动关闭
        // The flag is kept by hand and updated in showPopupWindow and dismissPopupWindow, so it
        // must be reset whenever a new popup is built.
        popupWindowIsShowing = false;

        //以下界面元素
        TextView tvTakePhoto = view.findViewById(R.id.tv_item_new_seal_select_take_photo);
        TextView tvTakePhotoSignature = view.findViewById(R.id.tv_item_new_seal_select_take_photo_signature);
        TextView tvHandwritingAlbum = view.findViewById(R.id.tv_item_new_seal_select_handwriting_album);
        TextView tvCancel = view.findViewById(R.id.tv_item_new_seal_select_cancel);
        // Labels depend on userType at the time the popup is first built; later changes to
        // userType do not relabel it because the popup is reused.
        if ("1".equals(userType)) {
            tvTakePhoto.setText("拍照");
            tvTakePhotoSignature.setVisibility(View.GONE);
            tvHandwritingAlbum.setText("相册");
        } else {
            tvTakePhoto.setText("拍照印章");
            tvTakePhotoSignature.setVisibility(View.VISIBLE);
            tvHandwritingAlbum.setText("手写签名");
        }

        //拍照
        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that a new seal may appear, so the next confirm waits five seconds; the
                // photo option passes type 1 with userType 1 or 0.
                addIsClick = 1;
                if ("1".equals(userType)) {
                    startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 1).putExtra("type", 1));
                } else {
                    startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 0).putExtra("type", 1));
                }
                dismissPopupWindow();
            }
        });
        //拍照签名
        tvTakePhotoSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Photo-signature option exists only for the default user type and passes type 3.
                addIsClick = 1;
                startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 0).putExtra("type", 3));
                dismissPopupWindow();
            }
        });
        //手写签名/相册
        tvHandwritingAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For userType "1" this is the album option with type 2; otherwise it opens
                // handwriting with type 0.
                addIsClick = 1;
                if ("1".equals(userType)) {
                    startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 1).putExtra("type", 2));
                } else {
                    //0代表手写签名
                    startActivity(new Intent(getActivity(), NewSealActivity.class).putExtra("userType", 0).putExtra("type", 0));
                }
                dismissPopupWindow();
            }
        });
        //取消
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
        // Tapping anywhere on the background of the menu closes it, since the root view fills the
        // screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
    }

    private void showPopupWindow() {
        // The popup is built lazily on first use and then reused.
        if (popupWindow == null) {
            initPopupWindow();
        }
        // Guards against showing the same popup twice; it is anchored to the fragment's root
        // layout in the activity.
        if (!popupWindowIsShowing) {
            popupWindow.showAtLocation((View) getActivity().findViewById(R.id.ll_fragment_seal_left), Gravity.NO_GRAVITY, 0, 0);
            popupWindowIsShowing = true;
        }
    }

    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindowIsShowing) {
            popupWindow.dismiss();
            popupWindowIsShowing = false;
        }
    }

    /**
     * 取得选定的证书，并加载其印章
     */
    private void displaySealLeft() {
        try {
            List<Cert> allSignCertList = new ArrayList<>();
            //用户证书数量
            int signCertCount = CertUtil.getProviderManager(getActivity()).getSignCertCount();
            for (int i = 0; i < signCertCount; i++) {
                //用户证书
                Cert signCert = CertUtil.getProviderManager(getActivity()).getSignCert(i);
                allSignCertList.add(signCert);
            }
            //对比并取得选定的证书
            for (int i = 0; i < allSignCertList.size(); i++) {
                if (commonCert.equals(allSignCertList.get(i).getSubjectItem(7, 0))) {
                    this.cert = allSignCertList.get(i);
                    //证书Base64
                    this.certB64 = Base64.encodeToString(cert.getX509Certificate().getEncoded(), Base64.NO_WRAP);
                }
            }
            // cert is a field and is not reset on resume, so a certificate found on an earlier
            // resume is still used here.
            if (cert != null) {
                getSealParserListByCert();
            } else {
                Toast.makeText(getActivity(), "证书不存在", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
    }

    /**
     * 取得证书对应的印章列表
     */
    @SuppressLint("StaticFieldLeak")
    private void getSealParserListByCert() {
        // The lookup runs off the main thread; the list is posted back to onPostExecute to build
        // the grid.
        new AsyncTask<Void, List<ISealParser>, List<ISealParser>>() {
            @Override
            protected List<ISealParser> doInBackground(Void... params) {
                try {
                    SealManager sealManager = new SealManager(getActivity());
                    Log.e("wk", cert.getSubjectItem(7, 0));
                    //按证书获取印章列表
                    iSealParserList = sealManager.getSealParserListByCert(cert, getString(R.string.BaseSEALURL));
                } catch (Exception e) {
                    // On failure the method returns the previous iSealParserList, which onResume
                    // has already emptied.
                    Log.e("wkException", e.toString());
                }
                return iSealParserList;
            }

            @Override
            protected void onPostExecute(List<ISealParser> iSealParsers) {
                super.onPostExecute(iSealParsers);
                // With seals present, the grid and confirm button are shown and each seal is
                // wrapped unchecked in a SignatureBean.
                if (iSealParsers.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    tvConfirm.setVisibility(View.VISIBLE);
                    //遍历显示
                    for (ISealParser iSealParser : iSealParsers) {
                        SignatureBean signatureBean = new SignatureBean();
                        signatureBean.setiSealParser(iSealParser);
                        signatureBean.setChecked(false);
                        signatureBeanArrayList.add(signatureBean);
                    }
                    Log.e("wk", "Left个数==" + iSealParserList.size());
                    sealLeftAdapter = new SealLeftAdapter(getActivity(), signatureBeanArrayList, userType);
                    gridView.setAdapter(sealLeftAdapter);
                    sealLeftAdapter.notifyDataSetChanged();
                } else {
                    // With no seals the grid is still shown so its add cell stays reachable, but
                    // confirm is hidden because nothing can be selected.
                    tvNoData.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    tvConfirm.setVisibility(View.GONE);
                    Log.e("wk", "Left个数==" + iSealParserList.size());
                    //为GridView设置数据
                    sealLeftAdapter = new SealLeftAdapter(getActivity(), signatureBeanArrayList, userType);
                    gridView.setAdapter(sealLeftAdapter);
                    sealLeftAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * 调用印章工具类对原文盖章，结果通过广播通知
     */
    private void sealString() {
        // Device access and sealing block, so they run on a new thread; results go back to the UI
        // only through broadcasts.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Looper.prepare();//解决非UI线程不能创建Handler的问题，加载与当前线程关联的Looper
                try {
                    sealFactory = new SealFactory(getActivity());
                    //打开设备并登录
                    cert.getContainer().getDevice().open();
                    cert.getContainer().getDevice().login("123456");
                    sealFactory.loadSeals();
                    // originalB64 is decoded as UTF-8, and that text, not the Base64 form, is what
                    // SignSeal seals with the selected seal.
                    String originalText = new String(org.bouncycastle.util.encoders.Base64.decode(originalB64), "utf-8");
                    Log.e("wk", "originalB64==" + originalText);
                    //盖章完成返回的正式字符串
                    sealStringResult = sealFactory.SignSeal(sealSN, originalText);
                    Log.e("wk", "sealStringResult==" + sealStringResult);
                    // Success is reported by broadcast, and broadcastReceiver then calls
                    // saveSealResult on the main thread with sealStringResult.
                    Intent intent = new Intent();
                    intent.setAction("com.sealLeft.success");
                    getActivity().sendBroadcast(intent);
                } catch (Exception e) {
                    Log.e("wkException", e.toString());
                    // Any failure while opening, logging in, loading or sealing sends the failed
                    // action, which closes the dialog with a toast.
                    Intent intent = new Intent();
                    intent.setAction("com.sealLeft.failed");
                    getActivity().sendBroadcast(intent);
                }
                Looper.myLooper().quitSafely();
                Looper.loop();//循环队列
            }
        }.start();
    }

    /**
     * 调用接口，发送盖章成功之后返回的String内容
     */
    private void saveSealResult() {
        // Uploads the sealed text kept in sealStringResult for this serviceNo.
        SendRequest.saveSealResult(getActivity(), serviceNo, sealStringResult, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                hideMyDialog();
                Log.e("wkSuccess", result);
                // A reply containing an HTML tag or an empty reply is treated as an unusable
                // response rather than parsed as JSON.
                if (result.contains("html>") || TextUtils.isEmpty(result)) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                } else {
                    MainBean mBean = JSON.parseObject(result, MainBean.class);
                    // Status 0 continues with the audit log, which then closes the screen; any
                    // other status shows the server message and closes it directly.
                    if (mBean.getStatus() == 0) {
                        Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();
                        saveSealAuthLog();
                    } else {
                        Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                hideMyDialog();
                Log.e("wkFailure", error.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 开启AlertDialog，显示是第几个签署和进度
     */
    private void showSealWaitingDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View childView = LayoutInflater.from(getActivity()).inflate(R.layout.item_seal_waiting, null);
        builder.setView(childView);
        final AlertDialog dialog = builder.create();
        // The dialog is shown before setCancelable(false), so back-press cannot close it; only the
        // end area closes it and the activity.
        dialog.show();
        dialog.setCancelable(false);
        //增加点击事件
        tvDescribe = childView.findViewById(R.id.tv_item_seal_waiting_describe);
        tvNumber = childView.findViewById(R.id.tv_item_seal_waiting_number);
        LinearLayout llEnd = childView.findViewById(R.id.ll_item_seal_waiting_end);
        llEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                getActivity().finish();
            }
        });
    }

    /**
     * 接口：上传印章Base64、证书Base64
     */
    private void saveSealHash() {
        // Uploads the chosen seal image, the current sealhash and the certificate; sealhash is
        // still empty on the first call.
        SendRequest.saveSealHash(getContext(), serviceNo, sealB64, sealhash, certB64, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    hideMyDialog();
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(result, MainBean.class);
                // Status 0 starts polling for the hash to sign; any other status closes the dialog
                // and shows the server message.
                if (mBean.getStatus() == 0) {
                    //发送成功，调用接口去获取盖章的hash
                    getSealHash();
                } else {
                    hideMyDialog();
                    Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                hideMyDialog();
                Log.e("wkFailure", error.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 获取盖章hash
     */
    private void getSealHash() {
        // Polls the server for the hash of this job; the call repeats itself through the handler
        // until a hash arrives or an error stops it.
        SendRequest.getSealHash(getContext(), serviceNo, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                if (result.contains("html>")) {
                    hideMyDialog();
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                GetSealHashBean mBean = JSON.parseObject(result, GetSealHashBean.class);
                if (mBean.getStatus() == 0) {
                    sealhash = mBean.getData().getSealhash();
                    // An empty hash means it is not ready yet; the request is repeated every two
                    // seconds with no retry limit.
                    if (TextUtils.isEmpty(sealhash)) {
                        //hash尚未生成，2秒后重新获取
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getSealHash();
                            }
                        }, 2000);
                    } else {
                        //opType==9时，用证书直接对hash签名
                        if (mBean.getData().getOpType() == 9) {
                            signHash();
                        } else if (mBean.getData().getOpType() == 17) {
                            //获取返回该opType=17一份文件的hash时更新时存取的时间，若和上一次不一样，则处理新文件
                            if (updateTime == mBean.getData().getUpdateTime()) {
                                updateTime = mBean.getData().getUpdateTime();
                                //如果时间一样，那么代表暂时没有更新，需要继续循环获取
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getSealHash();
                                    }
                                }, 2000);
                            } else {
                                //如果时间不一样，代表更新了，可以进行处理流转
                                Log.e("wk", "时间不一样");
                                // A new update time is stored first so the same file is not signed
                                // twice, then the dialog shows sealFileNumber + 1 as the current
                                // file.
                                updateTime = mBean.getData().getUpdateTime();
                                tvDescribe.setText("正在签署第" + (sealFileNumber + 1) + "份文件");
                                signHash();
                            }
                        } else {
                            // A comma marks several hashes; for "a,b,c" sealHashCount becomes 3,
                            // signB64s is reset, and seals starts at index 0.
                            if (sealhash.contains(",")) {
                                sealHashArray = sealhash.split(",");
                                sealHashCount = sealHashArray.length;
                                signB64s = "";
                                seals(sealHashArray[0], 0);
                            } else {
                                // A single hash is signed by seal.
                                seal();
                            }
                        }
                    }
                } else {
                    hideMyDialog();
                    Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                hideMyDialog();
                Log.e("wkFailure", error.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 多个文档走此签名方法
     */
    private void seals(String pSealHash, final int sealSize) {
        try {
            JSONObject sendJson = new JSONObject();
            // The request carries the file name, the raw digest bytes decoded from Base64 and the
            // selected seal's serial number.
            sendJson.put("fileName", fileName);
            sendJson.put("digest", org.bouncycastle.util.encoders.Base64.decode(pSealHash));
            sendJson.put("sealSN", sealSN);

            // Signing is asynchronous, so the loop runs through the callback: each success signs
            // the next index. With three hashes, index 0 leads to 1 and 2, and at 2 the check 2 +
            // 1 < 3 fails and the joined result is uploaded.
            new GetSealResult(getActivity()).SignResult(sendJson, new ISealResultListener() {
                @Override
                public void onSealResultSuccess(JSONObject jsonObject) {
                    try {
                        //hash签名返回的数据，字节数组
                        byte[] sign = (byte[]) jsonObject.get("signature");
                        //签名结果转Base64
                        String singB64 = Base64.encodeToString(sign, Base64.NO_WRAP) + ",";
                        //累加签名结果
                        signB64s = signB64s + singB64;

                        if (sealSize + 1 < sealHashCount) {
                            //进行闭包循环,遍历SignResult获取签名后的结果
                            seals(sealHashArray[sealSize + 1], sealSize + 1);
                        } else {
                            //签名完应该去掉末尾的逗号
                            signB64s = signB64s.substring(0, signB64s.lastIndexOf(","));
                            // All signatures are uploaded in one qrCodeSeal request as a
                            // comma-separated string.
                            SendRequest.qrCodeSeal(getContext(), serviceNo, passCode, commonCert, signB64s, new MOkCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    Log.e("wkSuccess", result);
                                    if (result.contains("html>")) {
                                        hideMyDialog();
                                        Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    MainBean mBean = JSON.parseObject(result, MainBean.class);
                                    if (mBean.getStatus() == 0) {
                                        Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();
                                        saveSealAuthLog();
                                    } else {
                                        Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                                        getActivity().finish();
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    // Network failure here closes the activity without hiding the
                                    // dialog first.
                                    Log.e("wkFailure", error.toString());
                                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                                    getActivity().finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("wkException", e.toString());
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSealResultFailed(String s) {
                    // A failed signature only shows the message; later hashes are not signed and
                    // nothing is uploaded.
                    Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
    }

    /**
     * 单份文档走此签名方法
     */
    private void seal() {
        try {
            JSONObject sendJson = new JSONObject();
            sendJson.put("fileName", fileName);
            // Same request shape as seals, but with the whole sealhash as one digest.
            sendJson.put("digest", org.bouncycastle.util.encoders.Base64.decode(sealhash));
            sendJson.put("sealSN", sealSN);
            new GetSealResult(getActivity()).SignResult(sendJson, new ISealResultListener() {
                @Override
                public void onSealResultSuccess(JSONObject jsonObject) {
                    try {
                        // The listener returns the signature as a byte array under "signature"; it
                        // is sent as Base64 without line breaks.
                        byte[] sign = (byte[]) jsonObject.get("signature");
                        String signB64 = Base64.encodeToString(sign, Base64.NO_WRAP);
                        Log.e("wkSignB64", signB64);
                        SendRequest.qrCodeSeal(getContext(), serviceNo, passCode, commonCert, signB64, new MOkCallBack() {
                            @Override
                            public void onSuccess(String result) {
                                Log.e("wkSuccess", result);
                                if (result.contains("html>")) {
                                    hideMyDialog();
                                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                MainBean mBean = JSON.parseObject(result, MainBean.class);
                                if (mBean.getStatus() == 0) {
                                    Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();
                                    saveSealAuthLog();
                                } else {
                                    Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onFailure(Throwable error) {
                                Log.e("wkFailure", error.toString());
                                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                                getActivity().finish();
                            }
                        });
                    } catch (Exception e) {
                        Log.e("wkException", e.toString());
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSealResultFailed(String s) {
                    Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
                }
            });

        } catch (Exception e) {
            Log.e("wkException", e.toString());
        }
    }

    /**
     * 用证书直接对盖章hash签名，并推送签名结果
     */
    private void signHash() {
        try {
            //获取到hash对应的二进制
            byte[] sealHashByte = org.bouncycastle.util.encoders.Base64.decode(sealhash);
            //登录信息
            cert.getContainer().getDevice().open();
            cert.getContainer().getDevice().login("123456");
            //hash签名得到Signature的byte[]数据
            byte[] authBytes = cert.sign(sealHashByte);
            //Signature数据转BASE64
            String signatureB64 = Base64.encodeToString(authBytes, Base64.NO_WRAP);
            Log.e("wkSignB64", signatureB64);
            SendRequest.qrCodeSeal(getContext(), serviceNo, passCode, commonCert, signatureB64, new MOkCallBack() {
                @Override
                public void onSuccess(String result) {
                    Log.e("wkSuccess", result);
                    if (result.contains("html>")) {
                        hideMyDialog();
                        Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                        return;
                    }
                    MainBean mBean = JSON.parseObject(result, MainBean.class);
                    if (mBean.getStatus() == 0) {
                        Toast.makeText(getActivity(), "数据发送成功", Toast.LENGTH_LONG).show();
                        saveSealAuthLog();
                    } else {
                        Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    Log.e("wkFailure", error.toString());
                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
                    getActivity().finish();
                }
            });
        } catch (Exception e) {
            Log.e("wkException", e.toString());
            getActivity().finish();
        }
    }

    //保存授权盖章日志
    private void saveSealAuthLog() {
        // Records which seal, user and file name were used under this passCode.
        SendRequest.saveSealAuthLog(getContext(), passCode, userId, sealSN, fileName, new MOkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("wkSuccess", result);
                //opType==17时，不是返回上级，继续往下走循环监听
                if (opType == 17) {
                    tvDescribe.setText("正在等待接收文件...");
                    sealFileNumber++;
                    tvNumber.setText("已签署" + sealFileNumber + "份文件");
                    getSealHash();
                } else {
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed log request continues exactly like a successful one, so the outcome of
                // the log never changes the flow.
                Log.e("wkFailure", error.toString());
                if (opType == 17) {
                    tvDescribe.setText("正在等待接收文件...");
                    sealFileNumber++;
                    tvNumber.setText("已签署" + sealFileNumber + "份文件");
                    getSealHash();
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns the two sealString broadcasts into UI work: success uploads the result,
            // failure hides the dialog and shows a toast.
            switch (intent.getAction()) {
                case "com.sealLeft.success":
                    saveSealResult();
                    break;
                case "com.sealLeft.failed":
                    hideMyDialog();
                    Toast.makeText(getActivity(), "盖章失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending polling and the delayed start so they do not run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        // Pairs with the registration in initData; the receiver stays active for the fragment's
        // whole lifetime.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

}
