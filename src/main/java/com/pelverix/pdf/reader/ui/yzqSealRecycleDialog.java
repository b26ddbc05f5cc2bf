/*
 * Shows a full-width dialog at the bottom of the screen with a three-column grid, and reports the
 * seal or handwritten signature image the user picks through OnSealListItemClick. A radio group
 * switches between three sources, and the field currentTag records which one is current. The
 * sources are seals bound to the certificate given names in certG, seals whose serial numbers
 * appear in beans, and images fetched by posting passcode to downurl. Each load runs
 * asynchronously and shows the loading state, then either builds a fresh adapter on the grid or
 * puts a message in the empty layout. The first load starts in onCreate, and any item click or the
 * close button dismisses the dialog.
 */
package com.pelverix.pdf.reader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFCert;
import com.pelverix.pdf.reader.AppContext;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.adapter.PicRecycleAdapter;
import com.pelverix.pdf.reader.adapter.SealRecycleAdapter;
import com.pelverix.pdf.reader.beans.PicSealBean;
import com.pelverix.pdf.reader.beans.SealAndPwdBean;
import com.pelverix.pdf.reader.http.HttpPostCookieUtil;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.util.GetSealByCert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Listens to its own close button and radio group. Build it with the public constructor, which
 * inflates the layout before it stores the arguments that onCreate reads.
 */
public class yzqSealRecycleDialog extends Dialog implements android.view.View.OnClickListener,RadioGroup.OnCheckedChangeListener{

    /**
     * Receives the id of a view clicked through onClick. It is separate from mSealListListener,
     * which receives the chosen seals and images.
     */
    private OnQuickOptionformClick mListener;
    private Activity mContext;
    private RecyclerView recyclerView;
    private ImageView mClose;
    private List<SealAndPwdBean> beans = new ArrayList<>();
    /**
     * Read in onCreate: "0" shows the source radio group and "1" hides it. Either value loads the
     * certificate seals first.
     */
    private String type;
    /**
     * Holds one certificate given name or several joined by commas. The split names filter the
     * seal list, while the whole string is used to look up the certificate for seal creation.
     */
    private String certG;
    /**
     * Sent as the passCode form field to downurl for the handwritten tab. When it is null,
     * onCreate hides that tab's button.
     */
    private String passcode;
    private String downurl;
    private PicRecycleAdapter picAdapter;
    private SealRecycleAdapter recycleAdapter;
    /**
     * Passed to both adapters. In the serial-number list it also decides whether a click one past
     * the last seal starts seal creation.
     */
    private boolean isadd = false;    //是否是创建印章
    /**
     * Certificate found for seal creation. Because it is a field, a match from an earlier click
     * stays set when a later lookup finds none.
     */
    PDFCert pcert;
    private RadioButton rb_write;
    private RadioGroup rg_sign;
    /**
     * 0 means certificate seals, 1 means serial-number seals and 2 means handwritten images. Every
     * async callback checks it, so a result arriving after the user switched tabs does not replace
     * the current grid.
     */
    private int currentTag = 0;

    public void setOnSealListItemClickListener(OnSealListItemClick listener) {
        this.mSealListListener = listener;
    }

    /**
     * Stays null until the setter is called. Each click path checks it before calling, so without
     * a listener a click only dismisses the dialog.
     */
    private OnSealListItemClick mSealListListener = null;
    /**
     * Shows the loading, error, no-data and text states in place of the grid.
     */
    private EmptyLayout mEmptyLayout;

    /**
     * Inflates the layout, wires the radio group, starts the linear spin on the close button and
     * sets the content view. Only the public constructor calls it.
     */
    @SuppressLint("InflateParams")
    private yzqSealRecycleDialog(Activity context, int defStyle) {
        super(context, defStyle);
        mContext = context;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }

        // 设置Dialog视图
        View contentView = getLayoutInflater().inflate(
                R.layout.dialog_quick_option_yzq, null);
        rg_sign = contentView.findViewById(R.id.rg_sign_type);
        rb_write = contentView.findViewById(R.id.rb_per_write);
        mEmptyLayout = contentView.findViewById(R.id.loading_layout);
        rg_sign.setOnCheckedChangeListener(this);
        recyclerView = contentView.findViewById(R.id.gv_quick_option_list);
        mClose = contentView.findViewById(R.id.iv_close);
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.quick_option_close);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        mClose.startAnimation(operatingAnim);
        mClose.setOnClickListener(this);
        // This must run before setContentView below, because Android rejects window features
        // requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //点击对话框视图时关闭对话框
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                yzqSealRecycleDialog.this.dismiss();
                // Returning true consumes the touch, so no other handler sees a touch that lands
                // on the content view itself.
                return true;
            }
        });
        super.setContentView(contentView);

    }

    /**
     * Sets only the context and the owner activity. It inflates no layout and assigns none of the
     * view fields.
     */
    private yzqSealRecycleDialog(Activity context, boolean flag,
                                 DialogInterface.OnCancelListener listener) {
        super(context, flag, listener);
        mContext = context;
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each check starts a new load and updates currentTag first. Earlier loads keep running,
        // and their callbacks drop their results through the currentTag checks.
        if(checkedId == R.id.rb_per_sign){
            currentTag = 0;
            loadSealData(certG);
        }else if(checkedId == R.id.rb_org_sign){
            currentTag = 1;
            loadSealData(beans);
        }else if(checkedId == R.id.rb_per_write){
            currentTag = 2;
            loadSealData(certG,passcode,downurl);
        }
    }

    //加载本地印章
    private void loadSealData(String certG ){
        // Asks PDFApplication to load seals for certG. On success the grid is built only if the
        // certificate tab is still selected.
        PDFApplication.asyncLoadSeals(certG,new PDFApplication.AsyncTaskListener() {
            @Override
            public void onExecutePre() {
                recyclerView.setVisibility(View.GONE);
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            }

            @Override
            public void onExecuteSuccess() {
                if(currentTag == 0) {
                    showGridViewSealList(certG);
                }
            }

            @Override
            public void onExecuteFail(PDFException ex) {
                // The grid is hidden even if another tab is current by now, but the message is
                // written only for this tab.
                recyclerView.setVisibility(View.INVISIBLE);
                if(currentTag == 0) {
                    // Error code 3 shows the exception's own message as text. Any other code shows
                    // the generic network error state.
                    if (3 == ex.getErrorCode()) {
                        mEmptyLayout.setNoDataContent(ex.getErrorMessage());
                        mEmptyLayout.setErrorType(EmptyLayout.SHOW_TEXT);
                    } else {
                        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    }
                }
            }
        });
    }
    //加载手写签名图片
    private void loadSealData(String certG,String passcode,String downurl){
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // The request body has one field, passCode. The post itself runs off the main
                // thread in doInBackground.
                Map<String,String> map = new HashMap<>();
                map.put("passCode",passcode);
                return HttpPostCookieUtil.getHttp().postRequset(downurl, map);
            }

            @Override
            protected void onPreExecute() {
                recyclerView.setVisibility(View.GONE);
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The response is ignored unless the handwritten tab is still selected.
                if(currentTag == 2) {
                    JSONObject obj = null;
                    // A response that fails to parse leaves obj null and falls through to the
                    // network error text below.
                    try {
                        obj = JSON.parseObject(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (obj != null) {
                        // Status "0" means the data field holds a JSON array of PicSealBean. Any
                        // other status value is shown as the message text itself.
                        if ("0".equals(obj.getString("status"))) {
                            String array = obj.getString("data");
                            List<PicSealBean> pics = JSON.parseArray(array,PicSealBean.class);
                            showGridViewPicList(pics);
                        } else {
                            recyclerView.setVisibility(View.INVISIBLE);
                            mEmptyLayout.setNoDataContent(obj.getString("status"));
                            mEmptyLayout.setErrorType(EmptyLayout.SHOW_TEXT);
                        }
                    } else {
                        recyclerView.setVisibility(View.INVISIBLE);
                        mEmptyLayout.setNoDataContent("网络异常");
                        mEmptyLayout.setErrorType(EmptyLayout.SHOW_TEXT);
                    }
                }
            }
        }.execute();
    }
    /**
     * 加载印章后显示与授权印章序列号对应的印章
     * */
    private void loadSealData(final List<SealAndPwdBean> beans){
        // Loads seals with no certificate filter, because the selection is made afterwards by
        // serial number in showGridViewSealList.
        PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {
            @Override
            public void onExecutePre() {
                recyclerView.setVisibility(View.GONE);
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
            }

            @Override
            public void onExecuteSuccess() {
                if(currentTag == 1) {
                    showGridViewSealList(beans);
                }
            }

            @Override
            public void onExecuteFail(PDFException ex) {
                recyclerView.setVisibility(View.INVISIBLE);
                if(currentTag == 1) {
                    if (3 == ex.getErrorCode()) {
                        mEmptyLayout.setNoDataContent(ex.getErrorMessage());
                        mEmptyLayout.setErrorType(EmptyLayout.SHOW_TEXT);
                    } else {
                        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                    }
                }
            }
        });
    }
    //显示图片印章列表
    private void showGridViewPicList(final List<PicSealBean> pic){
        // Reverses the parsed list in place. Click positions are read from this same reversed
        // list, so they match what the grid shows.
        Collections.reverse(pic);
        // An empty list leaves the grid as the loader set it and shows the no-seal message
        // instead.
        if(0!= pic.size()) {
            recyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            picAdapter = new PicRecycleAdapter(getContext(), pic, isadd);
            //设置布局管理器
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            //设置Adapter
            recyclerView.setAdapter(picAdapter);
            picAdapter.setOnItemClickListener(new PicRecycleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    PicSealBean seal;
                    seal = pic.get(position);
                    if (seal != null && mSealListListener != null) {
                        mSealListListener.OnPicClick(seal);
                    }
                    //关闭对话框
                    yzqSealRecycleDialog.this.dismiss();
                }
            });
        }else{
            mEmptyLayout.setNoDataContent("没有可用的印章, 请安装印章后重试");
            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
        }
    }
    //显示证书对应的印章列表
    private void showGridViewSealList(final String certG) {
        //获取指定控件和数据源
        List<IPDFSeal> AllSealList = PDFApplication.getSealList();//获取所有印章
        // temp collects matches in the order of the names in certG. sealList is the reversed copy
        // that the adapter and the click handler share.
        List<IPDFSeal> temp = new ArrayList<>();
        final List<IPDFSeal> sealList = new ArrayList<>();
        String[] size;
        // Example: certG "A,B" with seals a1(A), b1(B), a2(A) gives temp [a1, a2, b1], and after
        // reversal [b1, a2, a1]. A name repeated in certG adds its seals twice.
        if(certG.contains(",")){
            size = certG.split(",");
            for(int i = 0; i < size.length; i++) {
                for (IPDFSeal seal : AllSealList) {
                    // A seal whose binding certificate throws PDFException is skipped, and the
                    // loop moves on to the next seal.
                    try {
                        if (seal.getBindingCert().getCertGivenName().equals(size[i])) {
                            temp.add(seal);
                        }
                    } catch (PDFException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            for (IPDFSeal seal : AllSealList) {
                try {
                    if (seal.getBindingCert().getCertGivenName().equals(certG)) {
                        temp.add(seal);
                    }
                } catch (PDFException e) {
                    e.printStackTrace();
                }
            }
        }
        sealList.addAll(temp);
        Collections.reverse(sealList);//反转印章顺序
        if(0 != sealList.size()) {
            recyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            recycleAdapter = new SealRecycleAdapter(getContext(), sealList, isadd);
            //设置布局管理器
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            //设置Adapter
            recyclerView.setAdapter(recycleAdapter);
            recycleAdapter.setOnItemClickListener(new SealRecycleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    IPDFSeal seal;
                    // Positions below the size select a seal. A position equal to the size, one
                    // past the last seal, starts seal creation.
                    if (position < sealList.size()) {
                        seal = sealList.get(position);
                        if (seal != null && mSealListListener != null) {
                            mSealListListener.OnSealClick(seal);
                        }
                    } else if (position == sealList.size()) {//最后一个item 点击，进入制作印章界面
                        List<IPDFCert> certList = PDFApplication.getCertList();
                        // Compares each certificate against the whole certG string, not against
                        // the split names.
                        for (IPDFCert cert : certList) {
                            if (cert.getCertGivenName().equals(certG)) {
                                pcert = (PDFCert) cert;
                                break;
                            }
                        }
                        if (pcert != null) {
                            // Builds the creation request: the certificate as Base64, an empty
                            // seal and userType "0". The serial-number list sends "1" instead.
                            org.json.JSONObject obj = new org.json.JSONObject();
                            try {
                                obj.put("certB64", pcert.getCertBase64());
                                obj.put("sealB64", "");
                                obj.put("userType", "0");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String json = obj.toString();
                            // Both callbacks are empty, so nothing here reacts to the outcome. The
                            // dialog is dismissed as soon as CreateSeal returns.
                            new GetSealByCert(mContext).CreateSeal(json, new ISealCreateListener() {
                                @Override
                                public void onSealCreateSuccess(String json) {

                                }

                                @Override
                                public void onSealCreateFailed(String json) {

                                }
                            });
                        } else {
                            // Shown when no certificate matched and no earlier match is held in
                            // pcert.
                            AppContext.showToastShort("没有对应的证书，请先下载证书再制作印章");
                        }
                    }
                    //关闭对话框
                    yzqSealRecycleDialog.this.dismiss();
                }
            });
        }else{
            mEmptyLayout.setNoDataContent("没有可用的印章, 请安装印章后重试");
            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
        }
    }
    //显示印章列表
    private void showGridViewSealList(final List<SealAndPwdBean> beans) {

        // 获取指定控件和数据源
        List<IPDFSeal> AllSealList = PDFApplication.getSealList();//获取所有印章
        // The order follows beans first and then AllSealList, and unlike the certificate list it
        // is not reversed. A serial number listed twice in beans adds its seal twice.
        final List<IPDFSeal> sealList = new ArrayList<>();
        for (SealAndPwdBean sealAndPwdBean : beans) {
            for (IPDFSeal seal : AllSealList) {
                if (seal.getSerialNumber().equals(sealAndPwdBean.getSealSN())) {
                    sealList.add(seal);
                }
            }
        }
        if(0!= sealList.size()) {
            recyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);
            recycleAdapter = new SealRecycleAdapter(getContext(), sealList, isadd);
            //设置布局管理器
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            //设置Adapter
            recyclerView.setAdapter(recycleAdapter);
            recycleAdapter.setOnItemClickListener(new SealRecycleAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    IPDFSeal seal;
                    // Without isadd, each position is used directly as a seal index. With isadd,
                    // the same one-past-the-end creation path as the certificate list runs, using
                    // the field certG and userType "1".
                    if (!isadd) {
                        seal = sealList.get(position);
                        if (seal != null && mSealListListener != null) {
                            mSealListListener.OnSealClick(seal);
                        }
                    } else {
                        if (position < sealList.size()) {
                            seal = sealList.get(position);
                            if (seal != null && mSealListListener != null) {
                                mSealListListener.OnSealClick(seal);
                            }
                        } else if (position == sealList.size()) {
                            List<IPDFCert> certList = PDFApplication.getCertList();
                            for (IPDFCert cert : certList) {
                                if (cert.getCertGivenName().equals(certG)) {
                                    pcert = (PDFCert) cert;
                                    break;
                                }
                            }
                            if (pcert != null) {
                                org.json.JSONObject obj = new org.json.JSONObject();
                                try {
                                    obj.put("certB64", pcert.getCertBase64());
                                    obj.put("sealB64", "");
                                    obj.put("userType", "1");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String json = obj.toString();
                                new GetSealByCert(mContext).CreateSeal(json, new ISealCreateListener() {
                                    @Override
                                    public void onSealCreateSuccess(String json) {

                                    }

                                    @Override
                                    public void onSealCreateFailed(String json) {

                                    }
                                });
                            } else {
                                AppContext.showToastShort("没有对应的证书，请先下载证书再制作印章");
                            }
                        }
                    }
                    //关闭对话框
                    yzqSealRecycleDialog.this.dismiss();
                }
            });
        }else{
            // This empty message asks for authorization, while the certificate list asks the user
            // to install seals.
            mEmptyLayout.setNoDataContent("没有可用的印章, 请先获取授权后重试");
            mEmptyLayout.setErrorType(EmptyLayout.NODATA);
        }
    }

    /**
     * Calls the private constructor first so the views exist, then stores the arguments read by
     * onCreate and the tab loaders. Nothing loads until the dialog is created.
     */
    public yzqSealRecycleDialog(Activity context, List<SealAndPwdBean> beans, String certG, String type, String passcode, String downurl, boolean isadd) {
        this(context, R.style.quick_option_dialog);
        this.certG = certG;
        this.type = type;
        this.beans = beans;
        this.passcode = passcode;
        this.downurl = downurl;
        this.isadd = isadd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        w.setGravity(Gravity.BOTTOM);//设置位置

        //获取屏幕大小
        WindowManager m = w.getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = w.getAttributes();
        //设置对话框宽度，全屏
        p.width = d.getWidth();
        w.setAttributes(p);
        // Both branches load the certificate seals first. passcode only decides whether the
        // handwritten tab is offered, and type decides whether the tab group shows. A type other
        // than "0" or "1" loads nothing.
        if(passcode != null){
            if(type.equals("0")){
                rg_sign.setVisibility(View.VISIBLE);
                loadSealData(certG);
            }else if(type.equals("1")){
                rg_sign.setVisibility(View.GONE);
                loadSealData(certG);
            }
        }else{
            rb_write.setVisibility(View.GONE);
            if(type.equals("0")) {
                rg_sign.setVisibility(View.VISIBLE);
                loadSealData(certG);
            }else if(type.equals("1")){
                rg_sign.setVisibility(View.GONE);
                loadSealData(certG);
            }
        }
    }


    /**
     * Sets the listener that onClick passes clicked view ids to.
     */
    public void setOnQuickOptionformClickListener(OnQuickOptionformClick lis) {
        mListener = lis;
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener in the shown code. The close id dismisses,
        // the optional listener then gets the id, and the dialog is dismissed again for every id.
        int id = v.getId();
        if (id == R.id.iv_close) {
            this.dismiss();
        }

        if (mListener != null) {
            mListener.onQuickOptionClick(id);
        }
        this.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the PDFApplication seal load. The handwritten request is a separate AsyncTask
        // and is not cancelled here.
        PDFApplication.asyncLoadSealsCancel();
    }

    /**
     * Receives the chosen item: OnSealClick for a seal from either seal tab, OnPicClick for a
     * handwritten image.
     */
    public interface OnSealListItemClick {
        void OnSealClick(IPDFSeal seal);

        void OnPicClick(PicSealBean pic);

    }

    /**
     * Receives the id of the view clicked through onClick, before the dialog dismisses itself.
     */
    public interface OnQuickOptionformClick {
        void onQuickOptionClick(int viewId);
    }

}
