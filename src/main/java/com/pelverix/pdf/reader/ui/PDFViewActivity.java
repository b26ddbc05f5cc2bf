/*
 * Opens the PDF named in a JSON intent extra and lets the user stamp seals or handwritten
 * signatures, and verify or delete signatures. initView binds the views and copies the JSON keys
 * into fields, then initData opens the file. The seal button opens yzqSealRecycleDialog, and the
 * choice made there leads to stampSeal or stampPicture. Both hand this activity to mPdfView as the
 * sign listener. The sign callbacks toggle mConfirmBar and the wait dialog, and a success
 * broadcasts the result. onDestroy always broadcasts a close notice, plus a not-signed result when
 * no stamp succeeded.
 */
package com.pelverix.pdf.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFDeleteListener;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.IPDFSignListener;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.IPDFVerifyListener;
import com.quasadex.pdf.seal.IPDFViewListener;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.PDFView;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSeal;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.pdf.seal.util.SignLoginDialog;
import com.quasadex.pdf.seal.verify.SealSignature;
import com.pelverix.pdf.reader.AppContext;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.base.BaseActivity;
import com.pelverix.pdf.reader.beans.PicSealBean;
import com.pelverix.pdf.reader.beans.SealAndPwdBean;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.http.MyUrl;
import com.wk.mobilesignaar.utils.check.SyncUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开 json 指定的 PDF 并盖章。json 的键：path 文件；page 打开的页（空为第一页，-1 为最后一页）；
 * usertype 0 个人 1 单位（单位不分页签）；readonly 为 1 时只读；signvisible 为 1 时可盖章；
 * writevisible 为 1 时可选手写签名；signtype 盖章类型（0 印章）；signposition "x:y" 在该页该点（页面单位，
 * 左下角为原点）盖章，空则拖动放置；signrect "宽:高" 印章在页面上的大小（页面单位）；psigncertg 个人证书的用户标识；
 * Osignlist 授权使用的印章 [{certG, sealSN, pwd}]，pwd 为授权密码的 MD5。
 * 盖章成功后广播 com.yizhengqian.qianzhang（signResult 0、sealSN、pdfName、pdfPath），没有盖章就关闭时
 * signResult 为 1；关闭时广播 com.yizhengqian.qianzhang.doc（DocResult finished）。
 */
public class PDFViewActivity extends BaseActivity implements View.OnClickListener, IPDFSignListener {
    /** 本应用设备中证书的PIN码 */
    private static final String CERT_PIN = "123456";
    /** 签名域认证类型：手写签名 */
    private static final int AUTH_TYPE_WRITTEN = 1;

    protected PDFView mPdfView;
    protected JSONObject mJson;
    /**
     * True only when writevisible is "1"; it decides whether the seal dialog also receives the
     * passCode and image URL for handwritten signatures.
     */
    protected boolean mWritable;
    /** 手写签名相对印章大小的比例 */
    protected float mPicScale = 1f;
    private TextView mTitle;
    private View mBtnSeal;
    private View mConfirmBar;
    private String mPath;
    /**
     * Page index from the JSON, 0 when page is empty. A negative or too-large value becomes the
     * last page once the file is open.
     */
    private int mPage;
    /**
     * Always "0" or "1"; any usertype other than "1" becomes "0".
     */
    private String mUserType;
    private String mCertG;
    private String mSignPosition;
    private String mSignRect;
    /**
     * Starts empty, so stampSeal can loop over it when Osignlist is absent.
     */
    private List<SealAndPwdBean> mOrgSeals = new ArrayList<>();
    /**
     * Serial number of the last chosen seal, sent in the result broadcast; stampPicture sets it to
     * "".
     */
    private String mSealSN;
    /**
     * Set by onSignSuccess; onDestroy sends signResult "1" only while this is still false.
     */
    private boolean mSigned = false;

    /**
     * Registered for the "com.change" action in initView and unregistered in onDestroy.
     */
    private final BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 拖动放置时点了取消
            mConfirmBar.setVisibility(View.GONE);
        }
    };

    /** 点在印章上时出现验证与删除图标，点图标验证或删除这一个签章 */
    private final IPDFViewListener mViewListener = new IPDFViewListener() {
        // Only the two menu callbacks act; the rest are left empty.
        @Override
        public void onPDFWriteon() {
        }

        @Override
        public void onPDFDocPageMoveProgress(int page, int pageCount) {
        }

        @Override
        public void onPDFTapDocMainArea() {
        }

        @Override
        public void onPDFTapSignatureArea(IPDFSignature signature, float x, float y) {
        }

        @Override
        public void onPDFDocMotion() {
        }

        @Override
        public void onPDFDocLongPress(int x, int y) {
        }

        @Override
        public void onPDFMenuClickVerifySignature(IPDFSignature signature) {
            verifySeal(signature);
        }

        @Override
        public void onPDFMenuClickDeleteSignature(IPDFSignature signature) {
            deleteSeal(signature);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf_view;
    }

    @Override
    protected void initView() {
        mPdfView = findViewById(R.id.pdf_view);
        mTitle = findViewById(R.id.tv_pdf_title);
        mBtnSeal = findViewById(R.id.btn_pdf_seal);
        mConfirmBar = findViewById(R.id.ll_sign_confirm);
        mPdfView.setListener(mViewListener);
        findViewById(R.id.tv_pdf_back).setOnClickListener(this);
        mBtnSeal.setOnClickListener(this);
        findViewById(R.id.btn_pdf_verify).setOnClickListener(this);
        // Registered before the JSON is read; onDestroy unregisters it without a check.
        SyncUtils.registerOwnReceiver(this, mCancelReceiver, new IntentFilter("com.change"));
        // readKeys calls methods on mJson right away, so the json extra is required.
        mJson = JSON.parseObject(getIntent().getStringExtra("json"));
        readKeys();
    }

    /** 读出 json 的各键 */
    protected void readKeys() {
        String page = mJson.getString("page");
        // parseInt throws on non-numeric text. "-1" is accepted and later mapped to the last page.
        mPage = TextUtils.isEmpty(page) ? 0 : Integer.parseInt(page);
        mUserType = "1".equals(mJson.getString("usertype")) ? "1" : "0";
        mCertG = mJson.getString("psigncertg");
        mSignPosition = mJson.getString("signposition");
        mSignRect = mJson.getString("signrect");
        mWritable = "1".equals(mJson.getString("writevisible"));
        if (mJson.getJSONArray("Osignlist") != null) {
            mOrgSeals = mJson.getJSONArray("Osignlist").toJavaList(SealAndPwdBean.class);
        }
        // The button shows unless readonly is "1" or signvisible is "0". For example, readonly "0"
        // with signvisible absent leaves it visible.
        boolean canSign = !"1".equals(mJson.getString("readonly")) && !"0".equals(mJson.getString("signvisible"));
        mBtnSeal.setVisibility(canSign ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        openFile(mJson.getString("path"));
    }

    protected void openFile(String path) {
        mPath = path;
        mTitle.setText(new File(path).getName());
        try {
            // Negative pages open at 0 first, because the page count is known only after opening.
            mPdfView.openFile(path, Math.max(mPage, 0));
        } catch (PDFException e) {
            AppContext.showToast(e.getErrorMessage());
            // mPath was already set, so the broadcast from onDestroy still names the file.
            finish();
            return;
        }
        // Example: page -1 with 10 pages gives mPage 9 and a jump there; page 12 gives the same.
        if (mPage < 0 || mPage >= mPdfView.getPageCount()) {
            mPage = mPdfView.getPageCount() - 1;
            mPdfView.gotoPage(mPage);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_pdf_back) {
            finish();
        } else if (v == mBtnSeal && mPath != null && !mPdfView.isSigningState()) {
            showSealDialog();
        } else if (v.getId() == R.id.btn_pdf_verify && mPath != null && !mPdfView.isSigningState()) {
            verifySeals();
        }
    }

    /** 验证文档中的全部签章 */
    private void verifySeals() {
        mPdfView.verifySignature(new IPDFVerifyListener() {
            @Override
            public void onVerifyPre() {
                showWaitDialog("正在验章");
            }

            @Override
            public void onVerifyFinished(int count, int invalidCount) {
                hideWaitDialog();
                // Zero signatures, all valid, and some invalid each get their own message.
                AppContext.showToast(count == 0 ? "文档中没有签章" : invalidCount == 0
                        ? "共" + count + "个签章，全部验证通过" : "共" + count + "个签章，" + invalidCount + "个验证未通过");
            }
        });
    }

    /** 验证一个签章 */
    private void verifySeal(final IPDFSignature signature) {
        showWaitDialog("正在验章");
        // A single signature is verified on a worker thread and its result is read on the UI
        // thread. The cast expects signatures from the view to be SealSignature.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mPdfView.verifySignature(signature);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideWaitDialog();
                        AppContext.showToast(((SealSignature) signature).isValid() ? "签章验证通过" : "签章验证未通过");
                    }
                });
            }
        }).start();
    }

    /** 删除一个签章，删除后重新打开文档 */
    private void deleteSeal(IPDFSignature signature) {
        mPdfView.deleteSignature(signature, new IPDFDeleteListener() {
            @Override
            public void onDeletePre() {
                showWaitDialog("正在删除签章");
            }

            @Override
            public void onDeleteSuccess() {
                hideWaitDialog();
                // Reopening makes the view show the file without the removed signature.
                mPdfView.reOpenFile(mPath);
                AppContext.showToast("签章已删除");
            }

            @Override
            public void onDeleteFailed(PDFException result) {
                hideWaitDialog();
                AppContext.showToast(result.getErrorMessage());
            }
        });
    }

    private void showSealDialog() {
        // passCode and downUrl stay null when handwritten signatures are off.
        String passCode = mWritable ? SPUtils.getString("passCode", "") : null;
        String downUrl = mWritable ? MyUrl.getInstance(this).queryImage() : null;
        yzqSealRecycleDialog dialog = new yzqSealRecycleDialog(this, mOrgSeals, mCertG, mUserType, passCode, downUrl, false);
        dialog.setOnSealListItemClickListener(new yzqSealRecycleDialog.OnSealListItemClick() {
            @Override
            public void OnSealClick(IPDFSeal seal) {
                stampSeal(seal);
            }

            @Override
            public void OnPicClick(PicSealBean pic) {
                stampPicture(pic);
            }
        });
        dialog.show();
    }

    /** "宽:高"（页面单位）换算为毫米 */
    private int[] signRectMM() {
        // Returns null when signrect is empty or has no colon, which leaves the seal's own size.
        if (TextUtils.isEmpty(mSignRect) || !mSignRect.contains(":")) {
            return null;
        }
        String[] wh = mSignRect.split(":");
        // Page units are 1/72 inch. For example, "72:36" gives 25.4 and 12.7 mm, which round to 25
        // and 13.
        return new int[]{Math.round(Float.parseFloat(wh[0]) * 25.4f / 72), Math.round(Float.parseFloat(wh[1]) * 25.4f / 72)};
    }

    private void stampSeal(IPDFSeal seal) {
        mSealSN = seal.getSerialNumber();
        int[] size = signRectMM();
        // Only PDFSeal is resized; other seals keep their size.
        if (size != null && seal instanceof PDFSeal) {
            ((PDFSeal) seal).setSize(size[0], size[1]);
        }
        String pwd = "";
        // If sealSN appears more than once, the last entry with a non-null pwd wins.
        for (SealAndPwdBean bean : mOrgSeals) {
            if (mSealSN.equals(bean.getSealSN()) && bean.getPwd() != null) {
                pwd = bean.getPwd();
            }
        }
        // A fixed position stamps directly on mPage. Otherwise the user drags the seal and
        // confirms with the buttons in mConfirmBar.
        if (!TextUtils.isEmpty(mSignPosition) && mSignPosition.contains(":")) {
            if (!pwd.equals("")) {
                // The result is read right after showDialog, and 0 stops stamping.
                SignLoginDialog dialog = new SignLoginDialog(this, "请输入授权密码", pwd, null);
                dialog.showDialog();
                if (dialog.getDialogResult() == 0) {
                    return;
                }
            }
            String[] xy = mSignPosition.split(":");
            mPdfView.gotoPage(mPage);
            // Coordinates are truncated to whole units; for example, "100.7:200.2" becomes (100,
            // 200).
            mPdfView.signSealByRealLocation(seal, new Point((int) Float.parseFloat(xy[0]), (int) Float.parseFloat(xy[1])),
                    CERT_PIN, this);
        } else {
            mConfirmBar.setVisibility(View.VISIBLE);
            View ok = findViewById(R.id.btn_sign_ok);
            View cancel = findViewById(R.id.btn_sign_cancel);
            // An empty pwd uses the overload without a password.
            if (pwd.equals("")) {
                mPdfView.signSealByDraggable(seal, null, ok, cancel, this);
            } else {
                mPdfView.signSealByDraggable(seal, null, ok, cancel, pwd, this);
            }
        }
    }

    /** 以个人证书签上手写签名图片 */
    private void stampPicture(PicSealBean pic) {
        PDFCert cert = null;
        for (IPDFCert c : PDFApplication.getCertList()) {
            // The last certificate whose given name equals mCertG is used. A missing psigncertg
            // matches none.
            if (c.getCertGivenName().equals(mCertG)) {
                cert = (PDFCert) c;
            }
        }
        if (cert == null) {
            AppContext.showToastShort("没有对应的证书，请先下载证书");
            return;
        }
        byte[] data = Base64.decode(pic.getB64Image(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        int[] size = signRectMM();
        // Without signrect the size comes from the bitmap. For example, a 200-pixel-wide image
        // gives 200 × 25.4 / 86.974 ≈ 58.4 mm, which is then multiplied by mPicScale.
        float width = (size != null ? size[0] : bitmap.getWidth() * 25.4f / 86.974f) * mPicScale;
        float height = (size != null ? size[1] : bitmap.getHeight() * 25.4f / 86.974f) * mPicScale;
        // Cleared so the result broadcast does not carry a serial number from an earlier seal.
        mSealSN = "";
        mConfirmBar.setVisibility(View.VISIBLE);
        // The drag size converts the millimetres back with the same factor. Without signrect and
        // with a scale of 1, it is about the bitmap's own pixel size.
        mPdfView.signSealByDraggable(new PDFSign(AUTH_TYPE_WRITTEN, cert, width, height, pic.getB64Image()), bitmap,
                (int) (width * 86.974f / 25.4f), (int) (height * 86.974f / 25.4f), null,
                findViewById(R.id.btn_sign_ok), findViewById(R.id.btn_sign_cancel), this);
    }

    private void sendResult(String signResult) {
        Intent intent = new Intent("com.yizhengqian.qianzhang");
        intent.putExtra("signResult", signResult);
        intent.putExtra("sealSN", mSealSN);
        // pdfName is "" when no path was set.
        intent.putExtra("pdfName", mPath == null ? "" : new File(mPath).getName());
        intent.putExtra("pdfPath", mPath);
        sendBroadcast(intent);
    }

    @Override
    public void onSignPre() {
        // Dragging is over once signing starts, so the confirm bar is hidden.
        mConfirmBar.setVisibility(View.GONE);
        showWaitDialog("正在盖章");
    }

    @Override
    public void onSignSuccess() {
        hideWaitDialog();
        mSigned = true;
        AppContext.showToastShort("盖章成功");
        // Each successful stamp broadcasts, so several stamps send several results.
        sendResult("0");
    }

    @Override
    public void onSignFailed(PDFException result) {
        hideWaitDialog();
        mConfirmBar.setVisibility(View.GONE);
        AppContext.showToast(result.getErrorMessage());
    }

    @Override
    public void onSignCancle() {
        hideWaitDialog();
        mConfirmBar.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCancelReceiver);
        // Any signing still in progress is stopped before the file closes.
        mPdfView.stopSign();
        mPdfView.closeFile();
        if (!mSigned) {
            sendResult("1");
        }
        sendBroadcast(new Intent("com.yizhengqian.qianzhang.doc").putExtra("DocResult", "finished"));
        super.onDestroy();
    }
}
