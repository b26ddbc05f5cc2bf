/*
 * Places a seal image or a signature picture on a page of the open PDF and embeds a digital
 * signature over it. The draggable methods show a positioning view and, on confirm, call a
 * location method. That method logs the certificate in on the calling thread, then starts an
 * AsyncTask that validates, copies the PDF to a .tmp file, inserts the image, signs the returned
 * digest, writes the signature and swaps the .tmp file over the original. Run state lives in the
 * mCurrent* fields and mSignTasker and is reset by clearSignData. getInstance and then initialize
 * must run before any signing call.
 */
package com.quasadex.pdf.seal.sign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.artifex.mupdf.AsyncTask;
import com.artifex.mupdf.MuPDFCore;
import com.artifex.mupdf.MuPDFView;
import com.artifex.mupdf.PageView;
import com.tellafen.crypto.enroll.alipay.Base64;
import com.quasadex.base.server.request.LogRequest;
import com.quasadex.pdf.fingerprint.FingerprintHelper;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFConfig;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.IPDFSignListener;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSeal;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.pdf.seal.signtext.SealSignTextView;
import com.quasadex.pdf.seal.util.FLog;
import com.quasadex.pdf.seal.util.SignLoginDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

/**
 * One shared instance reached only through getInstance, so every run-state field below belongs to
 * whichever document initialize last bound. A second signing flow started from anywhere in the app
 * sees the same flags and task reference.
 */
public class PDFSealSigner {
    /**
     * Page view captured when a draggable session opens, so the confirm callback can hand it to a
     * location method later. clearSignData nulls it.
     */
    private MuPDFView mCurrentPdfView;
    /**
     * Set only by the two IPDFSeal draggable overloads and read back by their confirm callbacks
     * when the user taps OK.
     */
    private PDFSeal mCurrentSealInfo;
    /**
     * Seal rectangle in view coordinates, built on the calling thread before the task starts and
     * read inside doInBackground. There it is converted with getRealRect or getRealRectTemp, so it
     * must still be set while the task runs. signSealByRealLocation builds its own rectangle
     * instead.
     */
    private RectF mCurrentSealPosition;
    /**
     * Certificate logged in for the current run. The background task reads its digest algorithm
     * and validity dates, SealSigner signs with it, and the audit log logs in with it, so it must
     * stay set until the task ends.
     */
    private PDFCert mCurrentCert;
    /**
     * Signature-picture data for the text and drag flows; doInBackground reads the auth type from
     * here. clearSignData does not reset it, so it keeps the last value.
     */
    private PDFSign msigninfo;
    private MuPDFCore mCore;
    private String mFileName;
    /**
     * Holds at most one task. Each location method cancels and drops the previous task before
     * assigning its own, and each task's onCancelled compares itself against this field.
     */
    private AsyncTask<Void, Void, PDFException> mSignTasker;
    private SealSignView mSealSignView;
    /**
     * Guard against overlapping draggable sessions. It is set when a draggable seal flow starts or
     * by startSign, and cleared only in clearSignData.
     */
    private boolean mIsSigning = false;
    /**
     * Set only by startWrite and cleared by clearSignData. Inside this class it is read only
     * through isWriting.
     */
    private boolean mIsWriting = false;
    private IPDFConfig mConfig;
    /**
     * Multiplier used by getSealImageRect: a seal width of 40 at source scale 1 becomes 226.775
     * view units.
     */
    private float sealScale = (float) 226.775;
    /**
     * Listener of the latest draggable call. It is overwritten at the start of each one, before
     * the busy check.
     */
    private IPDFSignListener mSignListener = null;

    /**
     * Static and overwritten on every getInstance call, so dialogs, views and broadcasts all use
     * the most recently supplied context.
     */
    private static Context mContext;

    private static PDFSealSigner instance = null;

    private PDFSealSigner() {

    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The context is
     * replaced even when the instance already exists.
     */
    public static synchronized PDFSealSigner getInstance(Context context) {
        if (null == instance) {
            instance = new PDFSealSigner();
        }
        mContext = context;
        return instance;
    }

    /**
     * Must precede any signing call: it binds the core and file path used by the temp-file helpers
     * and builds both views that the show and hidden calls rely on. Calling it again builds new
     * views and drops the old ones.
     */
    public void initialize(String fileName, MuPDFCore core) {
        this.mCore = core;
        this.mFileName = fileName;
        mSealSignView = new SealSignView(mContext);
        mSealSignTextView = new SealSignTextView(mContext);
        // The config is read once here; signSealByLocation without pwd uses it for the
        // public-equipment login shortcut.
        this.mConfig = PDFApplication.getConfig();
    }

    private SealSignTextView mSealSignTextView;
    /**
     * Outer menu callback. Every draggable cancel handler calls it directly, and the first seal
     * overload also calls it on OK, so setMenuListener must run before those flows can be
     * confirmed or cancelled.
     */
    private SealSignView.OnMenuClickListener onMenuClickListener = null;

    public void setMenuListener(SealSignView.OnMenuClickListener listener) {
        onMenuClickListener = listener;
    }

    /**
     * Returns the seal view's inner view, which exists only after initialize has run.
     */
    public View getSignerView() {
        return mSealSignView.mView;
    }

    /**
     * Returns the text view's inner view, likewise built in initialize.
     */
    public View getSignTextView() {
        return mSealSignTextView.mView;
    }

    public SealSignTextView getSealSignTextView() {
        return mSealSignTextView;
    }

    public String getFileName() {
        return mFileName;
    }

    public boolean isSigning() {
        return mIsSigning;
    }

    public boolean isWriting() {
        return mIsWriting;
    }

    /**
     * Sizes the seal from its own width and height times sealScale / 40 and the current page
     * source scale, then centres that box on the given view point.
     */
    public RectF getSealImageRect(MuPDFView pdfView, IPDFSeal seal, PointF centerPoint) {
        PDFSeal pdfSeal = (PDFSeal) seal;
        Log.e("dpi++++++", PDFApplication.getMetrics().densityDpi + "++" + pdfSeal.getWidth() + "++" + pdfSeal.getHeight() + "++" + PDFApplication.getMetrics().density + "++" + PDFApplication.getMetrics().heightPixels + "++" + PDFApplication.getMetrics().widthPixels);
        // Example: with width 40 and mSourceScale 1.5, picWidth = 226.775 × 40 / 40 × 1.5 ≈
        // 340.16. The height is computed the same way from getHeight.
        float picWidth = sealScale * pdfSeal.getWidth() / 40 * PageView.mSourceScale;

        float picHeight = sealScale * pdfSeal.getHeight() / 40 * PageView.mSourceScale;

        // Centred box: for centre (300, 400) and a 226.775 square, left ≈ 186.61, top ≈ 286.61,
        // right ≈ 413.39, bottom ≈ 513.39.
        RectF rectF = new RectF(
                centerPoint.x - picWidth / 2,
                centerPoint.y - picHeight / 2,
                centerPoint.x + picWidth / 2,
                centerPoint.y + picHeight / 2);

        Log.e("rectf+++++", "" + rectF + "picWidth" + picHeight + "picHeight" + picHeight);

        return rectF;
    }

    /**
     * Bitmap variant with no scaling: the box is the bitmap's pixel size around the point. A
     * 200×100 bitmap at (300, 400) gives (200, 350, 400, 450).
     */
    public RectF getSealImageRect(Bitmap bitmap, Point centerPoint) {
        float picWidth = bitmap.getWidth();
        float picHeight = bitmap.getHeight();

        return new RectF(
                centerPoint.x - picWidth / 2,
                centerPoint.y - picHeight / 2,
                centerPoint.x + picWidth / 2,
                centerPoint.y + picHeight / 2);
    }

    /**
     * First seal overload: it shows the seal image with its name and holder, and on OK calls the
     * four-argument signSealByLocation and then the outer menu listener.
     */
    public void signSealByDraggable(final MuPDFView pdfView, IPDFSeal seal, PointF centerPosition, View signOk, View signCan,
                                    IPDFSignListener listener) {
        mSignListener = listener;
        // The listener is stored before this check, so the rejection reaches the new caller and
        // the running session is left untouched.
        if (mIsSigning) {
            mSignListener.onSignFailed(new PDFException(1, "不能终止正在盖章的操作"));
            return;
        }
        // Only PDFSeal carries the picture bytes, name, holder and size used below; null or any
        // other IPDFSeal fails with code 1 and leaves mIsSigning unset.
        if (null != seal && seal instanceof PDFSeal) {
            // Set before the view appears so that a second call made while the user is still
            // positioning is rejected. Cancel, failure and completion all release it through
            // clearSignData.
            mIsSigning = true;
            mCurrentSealInfo = (PDFSeal) seal;
            mCurrentPdfView = pdfView;
            byte[] sealImage = mCurrentSealInfo.getPictureData();
            String menuTitle = "印章 " + mCurrentSealInfo.getName();
            String menuMessage = "持有人：" + mCurrentSealInfo.getHolder();

            // 如果传入的位置为空，则显示在页面中间
            if (centerPosition == null) {
                // A null position defaults to the centre of the page size reported by the view.
                centerPosition = new PointF(pdfView.getPageSize().x / 2,
                        pdfView.getPageSize().y / 2);
            }
            // The rectangle here is only the initial on-screen box; the view lets the user drag it
            // and returns the final centre to onClickOK.
            RectF sealRect = getSealImageRect(pdfView, seal, centerPosition);
            Log.e("tempRecerssss", "" + sealRect);
            // The OK and cancel Views are passed to the seal view to use as its menu buttons.
            mSealSignView.show(sealImage, sealRect, centerPosition,
                    menuTitle, menuMessage, signOk, signCan, new SealSignView.OnMenuClickListener() {

                        @Override
                        public void onClickOK(PointF centerPoint) {
                            // 调用盖章
                            signSealByLocation(mCurrentPdfView, mCurrentSealInfo,
                                    centerPoint, mSignListener);
                            // Runs as soon as signSealByLocation returns. That method only starts
                            // the background task, so this fires before the signing result
                            // arrives, and also after an early failure.
                            onMenuClickListener.onClickOK(centerPoint);
                        }

                        @Override
                        public void onClickCancel() {
                            // Every cancel path broadcasts an intent with action "com.change"
                            // before tearing down, so other components can react.
                            Intent intent = new Intent();
                            intent.setAction("com.change");
                            mContext.sendBroadcast(intent);
                            // onSignCancel cancels any task, hides the seal view and clears state,
                            // including mIsSigning, before the outer listener is told.
                            onSignCancel();
                            onMenuClickListener.onClickCancel();
                        }
                    }
            );

        } else {
            // Invalid seal data is reported with code 1 and no view is shown.
            mSignListener.onSignFailed(new PDFException(1, "无效的印章数据"));

        }

    }

    /**
     * Signature-picture overload: there is no type check on the seal and no rectangle is computed
     * here. The view gets the bitmap with the given width and height, and confirm goes to
     * signByDragLocation without a scale, which sizes the final rectangle from the PDFSign's own
     * width and height.
     */
    public void signSealByDraggable(final MuPDFView pdfView, final PDFSign seal, Bitmap sealImage, int width, int height, PointF centerPosition, View signOk, View signCan, IPDFSignListener listener) {
        mSignListener = listener;
        if (mIsSigning) {
            mSignListener.onSignFailed(new PDFException(1, "不能终止正在盖章的操作"));
            return;
        }
        // Set without any seal validation, so from here on only cancel or the end of the signing
        // run clears it.
        mIsSigning = true;
        mCurrentPdfView = pdfView;
        if (centerPosition == null) {
            centerPosition = new PointF(pdfView.getPageSize().x / 2, pdfView.getPageSize().y / 2);
        }
        mSealSignView.show(sealImage, width, height, centerPosition, signOk, signCan, new SealSignView.OnMenuClickListener() {
            @Override
            public void onClickOK(PointF centerPoint) {
                Log.e("listener~~~~~~~~~~~~~", "" + centerPoint);
                // The listener argument is used directly here, not mSignListener.
                signByDragLocation(mCurrentPdfView, seal, centerPoint, listener);
            }

            @Override
            public void onClickCancel() {
                Intent intent = new Intent();
                intent.setAction("com.change");
                mContext.sendBroadcast(intent);
                onSignCancel();
                onMenuClickListener.onClickCancel();
            }
        });
    }

    /**
     * Scalable overload: the view reports a scale together with the centre, and signByDragLocation
     * multiplies the PDFSign's width and height by it.
     */
    public void signSealByDraggable(final MuPDFView pdfView, final PDFSign seal, Bitmap sealImage, PointF centerPosition, IPDFSignListener listener) {
        mSignListener = listener;
        if (mIsSigning) {
            mSignListener.onSignFailed(new PDFException(1, "不能终止正在盖章的操作"));
            return;
        }
        mIsSigning = true;
        mCurrentPdfView = pdfView;
        if (centerPosition == null) {
            centerPosition = new PointF(pdfView.getPageSize().x / 2, pdfView.getPageSize().y / 2);
        }
        // This show variant takes only the bitmap and centre; the OK and cancel Views come from
        // the view itself.
        mSealSignView.show(sealImage, centerPosition, new SealSignView.OnScaleMenuClickListener() {

            @Override
            public void onClickOK(PointF centerPoint, float scale) {
                Log.e("listener~~~~~~~~~~~~~", "" + centerPoint);
                // The scale from the view is passed through unchanged. A scale of 1 gives the same
                // rectangle as the unscaled overload.
                signByDragLocation(mCurrentPdfView, seal, centerPoint, scale, listener);
            }

            @Override
            public void onClickCancel() {
                Intent intent = new Intent();
                intent.setAction("com.change");
                mContext.sendBroadcast(intent);
                onSignCancel();
                onMenuClickListener.onClickCancel();
            }
        });
    }


    /**
     * Seal overload with an authorization password: it behaves like the first overload, but
     * confirm calls the pwd variant of signSealByLocation, which may show an extra password
     * dialog.
     */
    public void signSealByDraggable(final MuPDFView pdfView, IPDFSeal seal, PointF centerPosition, View signOk, View signCan, final String pwd,
                                    final IPDFSignListener listener) {
        mSignListener = listener;
        if (mIsSigning) {
            mSignListener.onSignFailed(new PDFException(1, "不能终止正在盖章的操作"));
            return;
        }
        if (null != seal && seal instanceof PDFSeal) {
            mIsSigning = true;
            mCurrentSealInfo = (PDFSeal) seal;
            mCurrentPdfView = pdfView;
            byte[] sealImage = mCurrentSealInfo.getPictureData();
            String menuTitle = "印章 " + mCurrentSealInfo.getName();
            String menuMessage = "持有人：" + mCurrentSealInfo.getHolder();

            // 如果传入的位置为空，则显示在页面中间
            if (centerPosition == null) {
                centerPosition = new PointF(pdfView.getPageSize().x / 2,
                        pdfView.getPageSize().y / 2);
            }

            // This call also passes the unconverted view-space centre. The view shows the box
            // here, and the OK handler recomputes it from the final centre.
            RectF sealRect = getSealImageRect(pdfView, seal, centerPosition);
            mSealSignView.show(sealImage, sealRect, centerPosition, menuTitle, menuMessage, signOk, signCan,
                    new SealSignView.OnMenuClickListener() {

                        @Override
                        public void onClickOK(PointF centerPoint) {
                            // Unlike the first overload, the outer menu listener is not notified
                            // on OK; only the cancel path reaches it.
                            signSealByLocation(mCurrentPdfView, mCurrentSealInfo, centerPoint, pwd, listener);
                        }

                        @Override
                        public void onClickCancel() {
                            Intent intent = new Intent();
                            intent.setAction("com.change");
                            mContext.sendBroadcast(intent);
                            onSignCancel();
                            onMenuClickListener.onClickCancel();
                        }
                    }
            );

        } else {
            mSignListener.onSignFailed(new PDFException(1, "无效的印章数据"));

        }

    }

    // 实现具体的盖章功能，在此功能中，会调用服务器接口
    public void signSealByLocation(final MuPDFView pdfView, final IPDFSeal seal,
                                   PointF centerPoint, final String pwd, final IPDFSignListener listener) {
        // Encrypted documents are refused before any dialog. clearSignData also releases the
        // mIsSigning flag set by the draggable caller.
        if (mCore.isEncryptedPDF()) {
            clearSignData();
            listener.onSignFailed(new PDFException(1, "文档已加密无法盖章"));
            return;
        }
        // 用户授权
        try {
            // The seal must be bound to a PDFCert, because its login, digest algorithm and signing
            // are used below.
            IPDFCert sealCert = seal.getBindingCert();
            if (null == sealCert || !(sealCert instanceof PDFCert)) {
                throw new PDFException(1, "无法获取印章证书");
            }
            mCurrentCert = (PDFCert) sealCert;
            // 印章所占的矩形区域
            mCurrentSealPosition = getSealImageRect(pdfView, seal,
                    centerPoint);
            // Certificate login happens here, before the task is created. A PDFException from it
            // leaves through the catch below, where code 5 counts as the user backing out.
            mCurrentCert.showLoginDialog(mContext, "盖章 数字证书登录", false, true, "", "123456");

            // A non-empty pwd adds a second authorization dialog, while "" skips it. pwd itself
            // must not be null, since equals is called on it.
            if (!pwd.equals("")) {
                // 显示授权密码对话框，并等待结果
                SignLoginDialog pwdDialog = new SignLoginDialog(mContext, "请输入授权密码",
                        pwd, null);
                pwdDialog.showDialog();
                // A dialog result of 0 counts as cancel: the view is hidden and state is cleared
                // without calling the listener.
                if (pwdDialog.getDialogResult() == 0) {
                    onSignCancel();
                    return;
                }
            }
        } catch (PDFException ex) {
            // Code 5 ends quietly through onSignCancel. Any other code clears state and is
            // reported with code 1 and the original message.
            if (5 == ex.getErrorCode()) {
                onSignCancel();
            } else {
                clearSignData();
                listener.onSignFailed(new PDFException(1,
                        ex.getErrorMessage()));
            }
            return;
        }
        // Any earlier task is cancelled and released first. Its onCancelled then sees a different
        // mSignTasker and leaves this run's state alone.
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        // Background pipeline: validate the seal, check the PNG alpha, copy to .tmp, insert the
        // image, sign, write the signature, replace the original, then upload the audit log.
        // Cancellation is checked between the file steps.
        mSignTasker = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... arg0) {
                try {
                    // Edition 2 asks the seal server for the seal's status; every other edition
                    // checks only the seal's local validity dates.
                    if (2 == PDFApplication.getConfig()
                            .getSealEdition()) {
                        // 检测印章在服务器上的合法性
                        int sealStatus = PDFApplication.getSealStatusInSealServer(seal);
                        // Status 0 means the seal is missing on the server and 1 means it is
                        // usable; 2, 3 and 4 map to stopped, revoked and not yet valid, and other
                        // values are unknown. Every status other than 1 aborts with code 3.
                        if (sealStatus == 0) {
                            throw new PDFException(3, "印章服务器不存在该印章");
                        } else if (sealStatus != 1) {
                            if (sealStatus == 2) {
                                FLog.d("印章状态已停用");
                                throw new PDFException(3, "印章已停用，无法盖章");
                            } else if (sealStatus == 3) {
                                FLog.d("印章状态已废除");
                                throw new PDFException(3, "印章已废除，无法盖章");
                            } else if (sealStatus == 4) {
                                FLog.d("印章未生效");
                                throw new PDFException(3, "印章未生效，无法盖章");
                            } else {
                                FLog.d("印章状态未知");
                                throw new PDFException(3, "印章状态未知，无法盖章");
                            }
                        } else {
                            FLog.d("印章状态可用");
                            // 印章状态可用
                            PDFApplication.getConfig().loadServerConfig();
                            PDFApplication.verifySealInSealServer(seal.getSealBase64(),
                                    seal.getFormatType());
                        }
                    } else {
                        // 印章合法性检测
                        Date now = new Date();
                        // The start date is always enforced, while the end date is checked only
                        // when the config enables it. Both compare epoch milliseconds against the
                        // current time.
                        if (now.getTime() < seal.getValidDataBegin().getTime()) {
                            throw new PDFException(1, "印章未生效, 无法盖章");
                        }
                        if (PDFApplication.getConfig().isVerifySealEndDate() && now.getTime() > seal
                                .getValidDataEnd().getTime()) {
                            throw new PDFException(1, "印章已过期, 无法盖章");
                        }
                    }
                    // 检测印章的图片格式以及Alpha信息
                    byte[] pictureData = seal.getPictureData();
                    // The first four bytes are compared with the start of the PNG signature, which
                    // assumes at least four bytes of data. A PNG whose decoded bitmap has no alpha
                    // channel is refused with code 4, and other formats pass unchecked.
                    if (0x89 == (pictureData[0] & 0xFF) && 0x50 == (pictureData[1] & 0xFF)
                            && 0x4E == (pictureData[2] & 0xFF) && 0x47 == (pictureData[3] & 0xFF)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0,
                                pictureData.length);

                        if (!bitmap.hasAlpha()) {
                            throw new PDFException(4,
                                    "PNG格式印章图片没有Alpha信息，无法盖章");
                        }
                    }
                    // 拷贝文件
                    tempFileCreate();
                    // From here on the work happens on the .tmp copy and the original is touched
                    // only by tempFileReplace. A run cancelled before that leaves the .tmp file
                    // behind, and the next tempFileCreate deletes it.
                    if (isCancelled()) {
                        return null;

                    }
                    // 在指定位置插入印章图片
                    int pageIndex = pdfView.getCurrentPage();
                    // Converts the view-space rectangle stored before the task started into page
                    // coordinates, using the same view whose current page is taken.
                    RectF realPosition = pdfView.getRealRect(mCurrentSealPosition);
                    String algType = mCurrentCert.getDigestAlgorithm();
                    // The last argument selects the digest: 2 when the certificate's algorithm is
                    // "SM3", 1 for anything else. Seals pass 0 as the auth type. The result
                    // carries the digest to sign and the byte range reserved for the signature.
                    PDFSealSignInternal sealInternal = mCore.insertSealImage(
                            getTempFileName(), pageIndex, realPosition, seal.getPictureData(), 0,
                            (algType.equals("SM3") ? 2 : 1));
                    Log.e("picture......", "" + seal.getPictureData());
                    // A null result means the image was not written; code 4 aborts before signing.
                    if (null == sealInternal) {
                        throw new PDFException(4, "写入印章图片失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 生成印章签名
                    SealSigner signer = new SealSigner(mContext, seal, mCurrentCert);
                    // Signs the digest returned by insertSealImage together with the document name
                    // and the seal's Base64 data. A null signature aborts with code 4 before the
                    // original is replaced.
                    byte[] signature = signer.generateSignature(getDocName(),
                            sealInternal.mDigest, seal.getSealBase64(),
                            null);
                    Log.e("picture++++++++", "" + seal.getPictureData());
                    if (null == signature) {
                        throw new PDFException(4, "生成签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }

                    // 更新印章签名
                    boolean ret = mCore.insertSealSignature(getTempFileName(),
                            sealInternal.mByteRange, signature);
                    // The signature is written into the byte range reserved by insertSealImage in
                    // the same .tmp file, so these two calls must target the same file and run in
                    // this order.
                    if (!ret) {
                        throw new PDFException(4, "写入印章签名结果失败");
                    }
                    // Last cancel check. After tempFileReplace the original has been overwritten,
                    // so later steps no longer look at cancellation.
                    if (isCancelled()) {
                        return null;
                    }

                    // 替换文件
                    tempFileReplace();

                    // 记录审计日志
                    if (2 == PDFApplication.getConfig()
                            .getSealEdition()) {
                        // The audit upload runs only for edition 2, after the file is already
                        // replaced. Its failures are caught and only logged, so the run still
                        // reports success.
                        try {
                            // 登录印章服务器
                            PDFApplication.loginSealServer(mCurrentCert);
                            // 上传日志
                            LogRequest logRequest = new LogRequest();
                            // These fields are read from signer.mSignature after
                            // generateSignature. Op type "1" is sent with the seal serial number
                            // and the Base64 signature.
                            logRequest.setAppName(signer.mSignature.getAppName());
                            logRequest.setAppVersion(signer.mSignature.getAppVersion());
                            logRequest.setDocDigest(Base64.encode(signer.mSignature.getDigest()));
                            logRequest.setDocName(signer.mSignature.getDocName());
                            logRequest.setHostIp(signer.mSignature.getHostIp());
                            logRequest.setHostMac(signer.mSignature.getHostMac());
                            logRequest.setHostName(signer.mSignature.getComputerName());
                            logRequest.setOpType("1");
                            logRequest.setSealSN(seal.getSerialNumber());
                            logRequest.setSealResult(Base64.encode(signature));
                            PDFApplication.sendLogToSealServer(mCurrentCert, logRequest);
                        } catch (PDFException ex) {
                            ex.printStackTrace();
                            FLog.e("记录日志失败 " + ex.getErrorMessage());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            FLog.e("记录日志失败 " + ex.getMessage());
                        }
                    }
                } catch (PDFException e) {
                    // A PDFException keeps its own code and message; any other exception becomes
                    // code 1 with its message appended.
                    return e;
                } catch (Exception e) {
                    return new PDFException(1, "盖章发生异常:" + e
                            .getMessage());
                }
                // null means success, but it is also returned by a cancelled run; onPostExecute
                // tells the two apart with isCancelled.
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground, so the listener hears onSignPre
                // before any validation.
                FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
                listener.onSignPre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                // Every branch clears run state, which also releases mIsSigning. Only a null
                // result from a task that was not cancelled counts as success.
                if (isCancelled()) {
                    clearSignData();

                } else if (null == result) {
                    clearSignData();

                    // 签名成功
                    listener.onSignSuccess();
                } else {
                    // 签名失败
                    clearSignData();
                    listener.onSignFailed(result);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Only the task still referenced clears state, so a task replaced by a newer call
                // cannot wipe the newer run's certificate and rectangle.
                if (mSignTasker == this) {
                    clearSignData();
                }
            }
        };

        mSignTasker.execute();
    }

    /**
     * Marks a session busy from outside; only clearSignData resets it.
     */
    public void startSign() {
        mIsSigning = true;
    }

    /**
     * Paired with isWriting and reset only by clearSignData.
     */
    public void startWrite() {
        mIsWriting = true;
    }

    /**
     * Takes a point already in page coordinates and sizes the rectangle from the seal's width and
     * height rather than the view scale. Its encrypted and login-failure paths report to the
     * listener without calling clearSignData.
     */
    public void signSealByRealLocation(final MuPDFView pdfView, final IPDFSeal seal,
                                       final Point realposition, final String pwd, final IPDFSignListener listener) {
        if (mCore.isEncryptedPDF()) {
            listener.onSignFailed(new PDFException(1, "文档已加密无法盖章"));
            return;
        }
        // 用户授权
        try {
            // Same certificate requirement as the other seal paths; the binding must be a PDFCert.
            IPDFCert sealCert = seal.getBindingCert();
            if (null == sealCert || !(sealCert instanceof PDFCert)) {
                throw new PDFException(1, "无法获取印章证书");
            }
            mCurrentCert = (PDFCert) sealCert;
            // Uses the showLoginDialog overload with a boolean in the fifth position, and passes
            // pwd as the last argument.
            mCurrentCert.showLoginDialog(mContext, "盖章 数字证书登录", false, true, false, pwd);
        } catch (PDFException ex) {
            // Code 5 goes to onSignCancel, which clears state. Other codes only report failure
            // with code 1.
            if (5 == ex.getErrorCode()) {
                onSignCancel();
            } else {
                listener.onSignFailed(new PDFException(1,
                        ex.getErrorMessage()));
            }
            return;
        }
        // The same replace-and-cancel handling as the other location methods keeps a single live
        // task.
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSignTasker = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... arg0) {
                try {
                    // Same seal validation, PNG check and temp-file sequence as
                    // signSealByLocation; only the rectangle is built differently.
                    if (2 == PDFApplication.getConfig()
                            .getSealEdition()) {
                        // 检测印章在服务器上的合法性
                        int sealStatus = PDFApplication.getSealStatusInSealServer(seal);
                        if (sealStatus == 0) {
                            throw new PDFException(3, "印章服务器不存在该印章");
                        } else if (sealStatus != 1) {
                            if (sealStatus == 2) {
                                FLog.d("印章状态已停用");
                                throw new PDFException(3, "印章已停用，无法盖章");
                            } else if (sealStatus == 3) {
                                FLog.d("印章状态已废除");
                                throw new PDFException(3, "印章已废除，无法盖章");
                            } else if (sealStatus == 4) {
                                FLog.d("印章未生效");
                                throw new PDFException(3, "印章未生效，无法盖章");
                            } else {
                                FLog.d("印章状态未知");
                                throw new PDFException(3, "印章状态未知，无法盖章");
                            }
                        } else {
                            FLog.d("印章状态可用");
                            // 印章状态可用
                            PDFApplication.getConfig().loadServerConfig();
                            PDFApplication.verifySealInSealServer(seal.getSealBase64(),
                                    seal.getFormatType());
                        }
                    } else {
                        // 印章合法性检测
                        Date now = new Date();
                        if (now.getTime() < seal.getValidDataBegin().getTime()) {
                            throw new PDFException(1, "印章未生效, 无法盖章");
                        }
                        if (PDFApplication.getConfig().isVerifySealEndDate() && now.getTime() > seal
                                .getValidDataEnd().getTime()) {
                            throw new PDFException(1, "印章已过期, 无法盖章");
                        }
                    }
                    // 检测印章的图片格式以及Alpha信息
                    byte[] pictureData = seal.getPictureData();
                    // Same PNG alpha check as the other seal paths; non-PNG data skips it.
                    if (0x89 == (pictureData[0] & 0xFF) && 0x50 == (pictureData[1] & 0xFF)
                            && 0x4E == (pictureData[2] & 0xFF) && 0x47 == (pictureData[3] & 0xFF)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0,
                                pictureData.length);

                        if (!bitmap.hasAlpha()) {
                            throw new PDFException(4,
                                    "PNG格式印章图片没有Alpha信息，无法盖章");
                        }
                    }
                    // 拷贝文件
                    tempFileCreate();
                    // Cancelled after the copy: the .tmp file stays until the next run deletes it.
                    if (isCancelled()) {
                        return null;
                    }
                    // The page still comes from the view's current page, not from the point.
                    int pageIndex = pdfView.getCurrentPage();
                    RectF realPosition = new RectF();

                    // 直接传入像素坐标，进行mm转换后盖章
                    PDFSeal test = (PDFSeal) seal;
                    // Each side is the seal size times 86.974 / 25.4 ≈ 3.424, so a seal 40 wide
                    // gives x0 ≈ 136.97.
                    float x0 = test.getWidth() * 86.974f / 25.4f;
                    float y0 = test.getHeight() * 86.974f / 25.4f;
                    // 注意左上角和左下角
                    realPosition.left = realposition.x - x0 / 2;
                    // top is y plus half the height and bottom is y minus half, so top > bottom.
                    // For centre (200, 300) and x0 = y0 ≈ 136.97 this gives left 131.52, top
                    // 368.48, right 268.48, bottom 231.52, passed to insertSealImage with no view
                    // conversion.
                    realPosition.top = realposition.y + y0 / 2;
                    realPosition.right = realposition.x + x0 / 2;
                    realPosition.bottom = realposition.y - y0 / 2;
                    // The digest selection is the same as elsewhere: "SM3" maps to 2 and
                    // everything else to 1.
                    String algType = mCurrentCert.getDigestAlgorithm();
                    PDFSealSignInternal sealInternal = mCore.insertSealImage(
                            getTempFileName(), pageIndex, realPosition, seal.getPictureData(), 0,
                            (algType.equals("SM3") ? 2 : 1));
                    if (null == sealInternal) {
                        throw new PDFException(4, "写入印章图片失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }

                    // Same signing step as signSealByLocation, with the seal's Base64 data and no
                    // PDFSign.
                    SealSigner signer = new SealSigner(mContext, seal, mCurrentCert);
                    byte[] signature = signer.generateSignature(getDocName(),
                            sealInternal.mDigest, seal.getSealBase64(),
                            null);
                    if (null == signature) {
                        throw new PDFException(4, "生成签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }

                    // 更新印章签名
                    boolean ret = mCore.insertSealSignature(getTempFileName(),
                            sealInternal.mByteRange, signature);
                    // Writing the signature into the reserved range of the .tmp file must succeed
                    // before the swap.
                    if (!ret) {
                        throw new PDFException(4, "写入印章签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }

                    // 替换文件
                    tempFileReplace();

                    // 记录审计日志
                    if (2 == PDFApplication.getConfig()
                            .getSealEdition()) {
                        // Audit upload as in signSealByLocation; its failures do not change the
                        // reported result.
                        try {
                            // 登录印章服务器
                            PDFApplication.loginSealServer(mCurrentCert);
                            // 上传日志
                            LogRequest logRequest = new LogRequest();
                            logRequest.setAppName(signer.mSignature.getAppName());
                            logRequest.setAppVersion(signer.mSignature.getAppVersion());
                            logRequest.setDocDigest(Base64.encode(signer.mSignature.getDigest()));
                            logRequest.setDocName(signer.mSignature.getDocName());
                            logRequest.setHostIp(signer.mSignature.getHostIp());
                            logRequest.setHostMac(signer.mSignature.getHostMac());
                            logRequest.setHostName(signer.mSignature.getComputerName());
                            logRequest.setOpType("1");
                            logRequest.setSealSN(seal.getSerialNumber());
                            logRequest.setSealResult(Base64.encode(signature));
                            PDFApplication.sendLogToSealServer(mCurrentCert, logRequest);
                        } catch (PDFException ex) {
                            ex.printStackTrace();
                            FLog.e("记录日志失败 " + ex.getErrorMessage());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            FLog.e("记录日志失败 " + ex.getMessage());
                        }
                    }
                } catch (PDFException e) {
                    // The PDFException passes through with its own code, so listeners see code 3
                    // for server status and 4 for image or signature errors.
                    return e;
                } catch (Exception e) {
                    return new PDFException(1, "盖章发生异常:" + e
                            .getMessage());
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Logged and announced on the UI thread before work starts.
                FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
                listener.onSignPre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                // Each outcome clears state; success is reported only for a null result from a
                // live task.
                if (isCancelled()) {
                    clearSignData();
                } else if (null == result) {
                    clearSignData();
                    // 签名成功
                    listener.onSignSuccess();
                } else {
                    // 签名失败
                    clearSignData();
                    listener.onSignFailed(result);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Identity check so that a superseded task leaves the newer run intact.
                if (mSignTasker == this) {
                    clearSignData();
                }
            }
        };
        mSignTasker.execute();
    }

    /**
     * Variant without a pwd dialog, used by the first draggable overload. It adds a
     * public-equipment shortcut for certificate login.
     */
    public void signSealByLocation(final MuPDFView pdfView, final IPDFSeal seal,
                                   PointF centerPoint, final IPDFSignListener listener) {
        // As in the pwd variant, clearSignData releases the draggable session's busy flag on this
        // early exit.
        if (mCore.isEncryptedPDF()) {
            clearSignData();
            listener.onSignFailed(new PDFException(1, "文档已加密无法盖章"));
            return;
        }
        // 用户授权
        try {
            IPDFCert sealCert = seal.getBindingCert();
            if (null == sealCert || !(sealCert instanceof PDFCert)) {
                throw new PDFException(1, "无法获取印章证书");
            }
            mCurrentCert = (PDFCert) sealCert;
            // 印章所占的矩形区域
            mCurrentSealPosition = getSealImageRect(pdfView, seal, centerPoint);
            Log.e("!!!!!!!", mConfig.getPublicCertUnique() + "++" + mCurrentCert.getCertGivenName());
            // On a device configured as public equipment, a certificate whose given name equals
            // the configured unique value logs in with the configured password and skips the
            // dialog. Every other case shows the login dialog.
            if (mConfig.isPublicEquipment()) {
                if (mConfig.getPublicCertUnique().equals(mCurrentCert.getCertGivenName())) {
                    mCurrentCert.login(mConfig.getPublicPassword());
                } else {
                    mCurrentCert.showLoginDialog(mContext, "盖章 数字证书登录", false, true, "", "123456");
                }
            } else {
                mCurrentCert.showLoginDialog(mContext, "盖章 数字证书登录", false, true, "", "123456");
            }
        } catch (PDFException ex) {
            Log.e("eccccccc", "" + ex.getErrorMessage());
            // Code 5 calls both onSignCancel and listener.onSignCancle, so this variant tells the
            // caller about the cancel. Other codes clear state and report code 1.
            if (5 == ex.getErrorCode()) {
                onSignCancel();
                listener.onSignCancle();
            } else {
                clearSignData();
                listener.onSignFailed(new PDFException(1,
                        ex.getErrorMessage()));
            }
            return;
        }
        // Drops any earlier task before creating this run's task.
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSignTasker = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... arg0) {
                try {
                    // Same edition switch: edition 2 checks server status, the others check local
                    // dates.
                    if (2 == PDFApplication.getConfig()
                            .getSealEdition()) {
                        // 检测印章在服务器上的合法性
                        int sealStatus = PDFApplication.getSealStatusInSealServer(seal);
                        // Same status mapping: any status other than 1 aborts with code 3 before
                        // the file is copied.
                        if (sealStatus == 0) {
                            throw new PDFException(3, "印章服务器不存在该印章");
                        } else if (sealStatus != 1) {
                            if (sealStatus == 2) {
                                FLog.d("印章状态已停用");
                                throw new PDFException(3, "印章已停用，无法盖章");
                            } else if (sealStatus == 3) {
                                FLog.d("印章状态已废除");
                                throw new PDFException(3, "印章已废除，无法盖章");
                            } else if (sealStatus == 4) {
                                FLog.d("印章未生效");
                                throw new PDFException(3, "印章未生效，无法盖章");
                            } else {
                                FLog.d("印章状态未知");
                                throw new PDFException(3, "印章状态未知，无法盖章");
                            }
                        } else {
                            FLog.d("印章状态可用");
                            // 印章状态可用
                            PDFApplication.getConfig().loadServerConfig();
                            PDFApplication.verifySealInSealServer(seal.getSealBase64(),
                                    seal.getFormatType());
                        }
                    } else {
                        // 印章合法性检测
                        Date now = new Date();
                        // Local validity: the start date is enforced, and the end date only if
                        // configured.
                        if (now.getTime() < seal.getValidDataBegin().getTime()) {
                            throw new PDFException(1, "印章未生效, 无法盖章");
                        }
                        if (PDFApplication.getConfig().isVerifySealEndDate() && now.getTime() > seal
                                .getValidDataEnd().getTime()) {
                            throw new PDFException(1, "印章已过期, 无法盖章");
                        }
                    }
                    // 检测印章的图片格式以及Alpha信息
                    byte[] pictureData = seal.getPictureData();
                    Log.e("picdata~~~~~", "" + pictureData);
                    // PNG without alpha is refused; the data must be at least four bytes long.
                    if (0x89 == (pictureData[0] & 0xFF) && 0x50 == (pictureData[1] & 0xFF)
                            && 0x4E == (pictureData[2] & 0xFF) && 0x47 == (pictureData[3] & 0xFF)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0,
                                pictureData.length);
                        if (!bitmap.hasAlpha()) {
                            throw new PDFException(4,
                                    "PNG格式印章图片没有Alpha信息，无法盖章");
                        }
                    }
                    // 拷贝文件
                    tempFileCreate();
                    // The first cancel point, after the copy.
                    if (isCancelled()) {
                        return null;

                    }
                    // 在指定位置插入印章图片
                    int pageIndex = pdfView.getCurrentPage();
                    // The stored view rectangle is converted to page space with getRealRect.
                    RectF realPosition = pdfView.getRealRect(mCurrentSealPosition);
                    Log.e("realPosition", "" + realPosition);
                    // The certificate's algorithm name again selects digest 2 for "SM3" and 1
                    // otherwise.
                    String algType = mCurrentCert.getDigestAlgorithm();
                    PDFSealSignInternal sealInternal = mCore.insertSealImage(
                            getTempFileName(), pageIndex, realPosition, seal.getPictureData(), 0,
                            (algType.equals("SM3") ? 2 : 1));
                    if (null == sealInternal) {
                        throw new PDFException(4, "写入印章图片失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 生成印章签名
                    SealSigner signer = new SealSigner(mContext, seal, mCurrentCert);
                    // The digest from the inserted image is signed; null aborts with code 4.
                    byte[] signature = signer.generateSignature(getDocName(),
                            sealInternal.mDigest, seal.getSealBase64(),
                            null);
                    if (null == signature) {
                        throw new PDFException(4, "生成签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 更新印章签名
                    boolean ret = mCore.insertSealSignature(getTempFileName(),
                            sealInternal.mByteRange, signature);
                    // A failed signature write aborts before the original is replaced.
                    if (!ret) {
                        throw new PDFException(4, "写入印章签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }

                    // 替换文件
                    tempFileReplace();

                    // 记录审计日志
                    if (2 == PDFApplication.getConfig()
                            .getSealEdition()) {
                        // Edition 2 audit upload after the replace; exceptions are logged and
                        // swallowed.
                        try {
                            // 登录印章服务器
                            PDFApplication.loginSealServer(mCurrentCert);
                            // 上传日志
                            LogRequest logRequest = new LogRequest();
                            logRequest.setAppName(signer.mSignature.getAppName());
                            logRequest.setAppVersion(signer.mSignature.getAppVersion());
                            logRequest.setDocDigest(Base64.encode(signer.mSignature.getDigest()));
                            logRequest.setDocName(signer.mSignature.getDocName());
                            logRequest.setHostIp(signer.mSignature.getHostIp());
                            logRequest.setHostMac(signer.mSignature.getHostMac());
                            logRequest.setHostName(signer.mSignature.getComputerName());
                            logRequest.setOpType("1");
                            logRequest.setSealSN(seal.getSerialNumber());
                            logRequest.setSealResult(Base64.encode(signature));
                            PDFApplication.sendLogToSealServer(mCurrentCert, logRequest);
                        } catch (PDFException ex) {
                            ex.printStackTrace();
                            FLog.e("记录日志失败 " + ex.getErrorMessage());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            FLog.e("记录日志失败 " + ex.getMessage());
                        }
                    }
                } catch (PDFException e) {
                    // Domain errors keep their code and message; other exceptions become code 1.
                    return e;
                } catch (Exception e) {
                    return new PDFException(1, "盖章发生异常:" + e
                            .getMessage());
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
                listener.onSignPre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                // Cancelled runs are cleared without a callback; a null result means success.
                if (isCancelled()) {
                    clearSignData();
                } else if (null == result) {
                    clearSignData();
                    // 签名成功
                    listener.onSignSuccess();
                } else {
                    // 签名失败
                    clearSignData();
                    listener.onSignFailed(result);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Only the current task clears shared state on cancel.
                if (mSignTasker == this) {
                    clearSignData();
                }
            }
        };

        mSignTasker.execute();
    }

    /**
     * Shows the text-signing view with a bitmap at a point, and on confirm calls
     * signTextByLocation with the PDFSign and point supplied by the view. It checks mIsSigning but
     * leaves it unchanged.
     */
    public void signSealTextByDraggable(final MuPDFView pdfView, PDFCert cert, View signok, View signcancle,
                                        Bitmap bitmap, Point centerPosition, final String certG, final String pwd,
                                        final IPDFSignListener listener) {
        mSignListener = listener;
        if (mIsSigning) {
            mSignListener.onSignFailed(new PDFException(1, "不能终止正在盖章的操作"));
            return;
        }
        String menuTitle = "签 批（文字可以拖动到任意想签批的位置）";
        // 如果传入的位置为空，则显示在页面水平居中、上方三分之一处
        if (centerPosition == null) {
            // The default is horizontally centred, a third of the way down: a page size of 600×900
            // gives (300, 300).
            centerPosition = new Point(pdfView.getPageSize().x / 2, pdfView.getPageSize().y / 3);
        }
        // The initial box is the bitmap's pixel size around the point, with no scaling.
        RectF imageRect = getSealImageRect(bitmap, centerPosition);
        mSealSignTextView.show(imageRect, centerPosition, menuTitle, cert, signok, signcancle, bitmap,
                new SealSignTextView.OnMenuClickListener() {

                    @Override
                    public void onClickOK(PDFSign seal, PDFCert cert, Point loc) {
                        // The PDFSign and location come from the view, while certG and pwd are
                        // passed through to the login dialog.
                        signTextByLocation(pdfView, seal, loc, certG, pwd, listener);
                    }

                    @Override
                    public void onClickCancel() {
                        Intent intent = new Intent();
                        intent.setAction("com.change");
                        mContext.sendBroadcast(intent);
                        // Cancel hides only the text view and does not notify the outer menu
                        // listener.
                        onTextCancel();
                    }

                    // This flow shows no wait dialog; both hooks are empty.
                    @Override
                    public void showWaitDlg(String msg) {
                    }

                    @Override
                    public void hideWaitDlg() {
                    }
                }
        );
    }

    /**
     * Signs a signature picture at a point given in view coordinates. The rectangle is the
     * PDFSign's width and height times 86.974 / 25.4 around the point, converted later with
     * getRealRect.
     */
    public void signTextByLocation(final MuPDFView pdfView, final PDFSign signinfo,
                                   Point centerPoint, final String certG, final String pwd, final IPDFSignListener listener) {
        if (mCore.isEncryptedPDF()) {
            listener.onSignFailed(new PDFException(1, "文档已加密无法盖章"));
            return;
        }
        // A null PDFSign or an auth type of 0 is rejected before login, and nothing is cleared on
        // this path.
        if (signinfo == null || signinfo.getAuthType() == 0) {
            listener.onSignFailed(new PDFException(1, "签批参数错误"));
            return;
        }
        // Stored because doInBackground reads the auth type from the field, not from the
        // parameter.
        msigninfo = signinfo;
        try {
            // The certificate comes from the PDFSign itself, not from a seal binding, and must be
            // a PDFCert.
            IPDFCert sealCert = signinfo.getCert();
            if (null == sealCert || !(sealCert instanceof PDFCert)) {
                throw new PDFException(1, "无法获取签名证书");
            }
            mCurrentCert = (PDFCert) sealCert;
            // 直接传入坐标，进行mm转换后填写签批信息
            float x0 = signinfo.getWidth() * 86.974f / 25.4f;
            float y0 = signinfo.getHeight() * 86.974f / 25.4f;
            mCurrentSealPosition = new RectF(centerPoint.x - x0 / 2,
                    centerPoint.y - y0 / 2, centerPoint.x + x0 / 2,
                    centerPoint.y + y0 / 2);
            // Login receives certG and pwd from the text view's caller.
            mCurrentCert.showLoginDialog(mContext, "签名 数字证书登录", false, true, certG, pwd);
        } catch (PDFException ex) {
            // Code 5 cancels through onSignCancel and also tells the listener with onSignCancle;
            // other codes report code 1 without clearing.
            if (5 == ex.getErrorCode()) {
                onSignCancel();
                listener.onSignCancle();
            } else {
                listener.onSignFailed(new PDFException(1,
                        ex.getErrorMessage()));
            }
            return;
        }
        // Keeps a single live task, as in the seal paths.
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSignTasker = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... arg0) {
                try {
                    // Edition 2 only reloads the server config; signature pictures get no
                    // server-side status check.
                    if (2 == PDFApplication.getConfig()
                            .getSealEdition()) {
                        PDFApplication.getConfig().loadServerConfig();
                    }
                    {
                        // 证书合法性检测
                        Date now = new Date();
                        // Validity uses the signing certificate's notBefore and notAfter instead
                        // of seal dates. The expiry check again depends on isVerifySealEndDate.
                        if (now.getTime() < mCurrentCert.getSignCert().getNotBefore()
                                .getTime()) {
                            throw new PDFException(1,
                                    "证书未生效, 无法签批");
                        }
                        if (PDFApplication.getConfig().isVerifySealEndDate()
                                && now.getTime() > mCurrentCert.getSignCert()
                                .getNotAfter().getTime()) {
                            throw new PDFException(1,
                                    "证书已过期, 无法签批");
                        }
                    }
                    // 检测印章的图片格式以及Alpha信息
                    byte[] pictureData = org.bouncycastle.util.encoders.Base64.decode(signinfo
                            .getPicture().getBytes());
                    // The picture arrives as a Base64 string decoded with Bouncy Castle, and the
                    // same decoded bytes are checked here and inserted below.
                    if (0x89 == (pictureData[0] & 0xFF)
                            && 0x50 == (pictureData[1] & 0xFF)
                            && 0x4E == (pictureData[2] & 0xFF)
                            && 0x47 == (pictureData[3] & 0xFF)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                pictureData, 0, pictureData.length);

                        if (!bitmap.hasAlpha()) {
                            throw new PDFException(4,
                                    "PNG格式印章图片没有Alpha信息，无法签批");
                        }
                    }
                    // 拷贝文件
                    tempFileCreate();
                    // Cancelled after the copy: the .tmp file stays behind.
                    if (isCancelled()) {
                        return null;
                    }
                    // 在指定位置插入印章图片
                    int pageIndex = pdfView.getCurrentPage();
                    // View rectangle to page rectangle via getRealRect, on the view's current
                    // page.
                    RectF realPosition = pdfView.getRealRect(mCurrentSealPosition);
                    String algType = mCurrentCert.getDigestAlgorithm();
                    // Passes msigninfo's auth type where seal paths pass 0; the digest choice
                    // follows the certificate's algorithm.
                    PDFSealSignInternal sealInternal = mCore.insertSealImage(
                            getTempFileName(), pageIndex, realPosition, pictureData,
                            msigninfo.getAuthType(),
                            (algType.equals("SM3") ? 2 : 1));
                    if (null == sealInternal) {
                        throw new PDFException(4, "写入印章图片失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 生成签名
                    SealSigner signer = new SealSigner(mContext, null,
                            mCurrentCert);
                    // SealSigner receives null for the seal, and the PDFSign replaces the seal's
                    // Base64 data in the signature call.
                    byte[] signature = signer.generateSignature(getDocName(),
                            sealInternal.mDigest, null, signinfo);
                    if (null == signature) {
                        throw new PDFException(4,
                                "生成签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 更新印章签名
                    boolean ret = mCore.insertSealSignature(getTempFileName(),
                            sealInternal.mByteRange, signature);
                    // A failed signature write aborts with code 4 before the swap.
                    if (!ret) {
                        throw new PDFException(4,
                                "写入印章签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }

                    // 替换文件
                    tempFileReplace();

                } catch (PDFException e) {
                    // Error codes pass through unchanged in this variant.
                    return e;
                } catch (Exception e) {
                    return new PDFException(1,
                            "盖章发生异常:" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
                listener.onSignPre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                // This return skips the System.gc call below, so that call runs only after success
                // or failure.
                if (isCancelled()) {
                    clearSignData();
                    return;
                } else if (null == result) {
                    clearSignData();
                    // 签名成功
                    listener.onSignSuccess();
                } else {
                    // 签名失败
                    clearSignData();
                    listener.onSignFailed(result);
                }
                // Asks for a collection after the decoded picture and bitmap have been released.
                System.gc();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (mSignTasker == this) {
                    clearSignData();
                }
                // A collection is requested on cancel as well, whether or not this task was still
                // current.
                System.gc();
            }
        };

        mSignTasker.execute();
    }

    /**
     * Like signTextByLocation, but it takes a PointF, uses fixed login arguments and converts the
     * rectangle with getRealRectTemp instead of getRealRect.
     */
    public void signByLocation(final MuPDFView pdfView,
                               final PDFSign signinfo, PointF centerPoint,
                               final IPDFSignListener listener) {
        if (mCore.isEncryptedPDF()) {
            listener.onSignFailed(new PDFException(
                    1, "文档已加密无法盖章"));
            return;
        }
        // Same parameter check: a null PDFSign or auth type 0 fails before any dialog.
        if (signinfo == null || signinfo.getAuthType() == 0) {
            listener.onSignFailed(new PDFException(
                    1, "签批参数错误"));
            return;
        }
        msigninfo = signinfo;
        try {
            IPDFCert sealCert = signinfo.getCert();
            if (null == sealCert || !(sealCert instanceof PDFCert)) {
                throw new PDFException(1, "无法获取签名证书");
            }
            mCurrentCert = (PDFCert) sealCert;
            // 直接传入坐标，进行mm转换后填写签批信息
            float x0 = signinfo.getWidth() * 86.974f / 25.4f;
            float y0 = signinfo.getHeight() * 86.974f / 25.4f;
            mCurrentSealPosition = new RectF(centerPoint.x - x0 / 2,
                    centerPoint.y - y0 / 2, centerPoint.x + x0 / 2,
                    centerPoint.y + y0 / 2);
            Log.e("seallocation~~~~", "" + mCurrentSealPosition);
            // Uses the boolean-argument login overload with a fixed last argument rather than
            // caller-supplied values.
            mCurrentCert.showLoginDialog(mContext, "签名 数字证书登录", false, true, false, "123456");
        } catch (PDFException ex) {
            // Code 5 only calls onSignCancel; the listener is not told about the cancel in this
            // variant.
            if (5 == ex.getErrorCode()) {
                onSignCancel();
            } else {
                listener.onSignFailed(new PDFException(
                        1, ex.getErrorMessage()));
            }
            return;
        }
        // Replaces any earlier task before creating this one.
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSignTasker = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... arg0) {
                try {
                    // Same certificate-date validation as the text path; edition 2 only reloads
                    // config.
                    if (2 == PDFApplication.getConfig()
                            .getSealEdition()) {
                        PDFApplication.getConfig().loadServerConfig();
                    }
                    {
                        // 证书合法性检测
                        Date now = new Date();
                        if (now.getTime() < mCurrentCert.getSignCert()
                                .getNotBefore().getTime()) {
                            throw new PDFException(
                                    1, "证书未生效, 无法签批");
                        }
                        if (PDFApplication.getConfig().isVerifySealEndDate()
                                && now.getTime() > mCurrentCert.getSignCert()
                                .getNotAfter().getTime()) {
                            throw new PDFException(
                                    1, "证书已过期, 无法签批");
                        }
                    }
                    // 检测印章的图片格式以及Alpha信息
                    byte[] pictureData = org.bouncycastle.util.encoders.Base64.decode(signinfo
                            .getPicture().getBytes());
                    // Same PNG alpha requirement for the decoded picture.
                    if (0x89 == (pictureData[0] & 0xFF)
                            && 0x50 == (pictureData[1] & 0xFF)
                            && 0x4E == (pictureData[2] & 0xFF)
                            && 0x47 == (pictureData[3] & 0xFF)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                pictureData, 0, pictureData.length);

                        if (!bitmap.hasAlpha()) {
                            throw new PDFException(
                                    4,
                                    "PNG格式印章图片没有Alpha信息，无法签批");
                        }
                    }


                    // 拷贝文件
                    tempFileCreate();
                    if (isCancelled()) {
                        return null;
                    }
                    // 在指定位置插入印章图片
                    int pageIndex = pdfView.getCurrentPage();
                    // This variant converts with getRealRectTemp, so a rectangle built from the
                    // same point can land elsewhere than with getRealRect.
                    RectF realPosition = pdfView.getRealRectTemp(mCurrentSealPosition);
                    String algType = mCurrentCert.getDigestAlgorithm();
                    Log.e("realposition!!!!!!!!", "" + realPosition);
                    // Auth type and digest selection match the text path.
                    PDFSealSignInternal sealInternal = mCore.insertSealImage(
                            getTempFileName(), pageIndex, realPosition, pictureData,
                            msigninfo.getAuthType(),
                            (algType.equals("SM3") ? 2 : 1));
                    if (null == sealInternal) {
                        throw new PDFException(4, "写入印章图片失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 生成签名
                    SealSigner signer = new SealSigner(mContext, null,
                            mCurrentCert);
                    // Signature over the inserted image's digest, built from the PDFSign rather
                    // than seal data.
                    byte[] signature = signer.generateSignature(getDocName(),
                            sealInternal.mDigest, null, signinfo);
                    if (null == signature) {
                        throw new PDFException(4,
                                "生成签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 更新印章签名
                    boolean ret = mCore.insertSealSignature(getTempFileName(),
                            sealInternal.mByteRange, signature);
                    // The signature must land in the range reserved by the image insertion.
                    if (!ret) {
                        throw new PDFException(4,
                                "写入印章签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }

                    // 替换文件
                    tempFileReplace();

                } catch (PDFException e) {
                    // Every PDFException from the steps above reaches the listener as one fixed
                    // network-error message with code 1; the original code and message are
                    // dropped.
                    return new PDFException(1, "网络异常，请检查您的网络");

                } catch (Exception e) {
                    // Any other exception becomes code 1 with its message appended.
                    return new PDFException(1,
                            "盖章发生异常:" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
                listener.onSignPre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                // Cancelled runs clear state and return before the gc request.
                if (isCancelled()) {
                    clearSignData();
                    return;
                } else if (null == result) {
                    clearSignData();
                    // 签名成功
                    listener.onSignSuccess();
                } else {
                    // 签名失败
                    clearSignData();
                    listener.onSignFailed(result);
                }
                System.gc();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                if (mSignTasker == this) {
                    clearSignData();
                }
                System.gc();
            }
        };

        mSignTasker.execute();
    }

    /**
     * Adds a scale that multiplies both sides, and an explicit page index used for insertion and
     * logging instead of the view's current page.
     */
    public void signByLocation(final MuPDFView pdfView,
                               final PDFSign signinfo, PointF centerPoint, float scale, final int page,
                               final IPDFSignListener listener) {
        if (mCore.isEncryptedPDF()) {
            listener.onSignFailed(new PDFException(
                    1, "文档已加密无法盖章"));
            return;
        }
        // A null PDFSign or auth type 0 fails before login.
        if (signinfo == null || signinfo.getAuthType() == 0) {
            listener.onSignFailed(new PDFException(
                    1, "签批参数错误"));
            return;
        }
        msigninfo = signinfo;
        try {
            IPDFCert sealCert = signinfo.getCert();
            if (null == sealCert || !(sealCert instanceof PDFCert)) {
                throw new PDFException(1, "无法获取签名证书");
            }
            mCurrentCert = (PDFCert) sealCert;
            // 直接传入坐标，进行mm转换后填写签批信息
            float x0 = signinfo.getWidth() * 86.974f / 25.4f * scale;
            float y0 = signinfo.getHeight() * 86.974f / 25.4f * scale;
            mCurrentSealPosition = new RectF(centerPoint.x - x0 / 2,
                    centerPoint.y - y0 / 2, centerPoint.x + x0 / 2,
                    centerPoint.y + y0 / 2);
            Log.e("盖章的显示大小~~~~", "" + mCurrentSealPosition + "++++" + x0 + "+++" + y0);
            // Fixed login arguments, as in the unscaled signByLocation.
            mCurrentCert.showLoginDialog(mContext, "签名 数字证书登录", false, true, false, "123456");
        } catch (PDFException ex) {
            // Code 5 ends quietly; other codes report code 1 without clearing state.
            if (5 == ex.getErrorCode()) {
                onSignCancel();
            } else {
                listener.onSignFailed(new PDFException(
                        1, ex.getErrorMessage()));
            }
            return;
        }
        // Keeps one live task.
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSignTasker = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... arg0) {
                try {
                    // Edition 2 only reloads config before the certificate-date checks.
                    if (2 == PDFApplication.getConfig()
                            .getSealEdition()) {
                        PDFApplication.getConfig().loadServerConfig();
                    }
                    {
                        // 证书合法性检测
                        Date now = new Date();
                        // The certificate must already be valid; expiry is checked only when
                        // configured.
                        if (now.getTime() < mCurrentCert.getSignCert()
                                .getNotBefore().getTime()) {
                            throw new PDFException(
                                    1, "证书未生效, 无法签批");
                        }
                        if (PDFApplication.getConfig().isVerifySealEndDate()
                                && now.getTime() > mCurrentCert.getSignCert()
                                .getNotAfter().getTime()) {
                            throw new PDFException(
                                    1, "证书已过期, 无法签批");
                        }
                    }

                    // 检测印章的图片格式以及Alpha信息
                    byte[] pictureData = org.bouncycastle.util.encoders.Base64.decode(signinfo
                            .getPicture().getBytes());
                    // PNG pictures need an alpha channel; other formats pass unchecked.
                    if (0x89 == (pictureData[0] & 0xFF)
                            && 0x50 == (pictureData[1] & 0xFF)
                            && 0x4E == (pictureData[2] & 0xFF)
                            && 0x47 == (pictureData[3] & 0xFF)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                pictureData, 0, pictureData.length);

                        if (!bitmap.hasAlpha()) {
                            throw new PDFException(
                                    4,
                                    "PNG格式印章图片没有Alpha信息，无法签批");
                        }
                    }


                    // 拷贝文件
                    tempFileCreate();
                    // Cancel point after the copy.
                    if (isCancelled()) {
                        return null;
                    }
                    // 在指定位置插入印章图片
                    int pageIndex = page;
                    // Converted with getRealRectTemp, then inserted on the caller-given page
                    // rather than the view's current page.
                    RectF realPosition = pdfView.getRealRectTemp(mCurrentSealPosition);
                    String algType = mCurrentCert.getDigestAlgorithm();
                    Log.e("realposition!!!!!!!!", "" + realPosition);
                    // Auth type from msigninfo, with digest 2 for "SM3" and 1 otherwise.
                    PDFSealSignInternal sealInternal = mCore.insertSealImage(
                            getTempFileName(), pageIndex, realPosition, pictureData,
                            msigninfo.getAuthType(),
                            (algType.equals("SM3") ? 2 : 1));
                    if (null == sealInternal) {
                        throw new PDFException(4, "写入印章图片失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 生成签名
                    SealSigner signer = new SealSigner(mContext, null,
                            mCurrentCert);
                    // Signs the digest of the inserted image using the PDFSign data.
                    byte[] signature = signer.generateSignature(getDocName(),
                            sealInternal.mDigest, null, signinfo);
                    if (null == signature) {
                        throw new PDFException(4,
                                "生成签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 更新印章签名
                    boolean ret = mCore.insertSealSignature(getTempFileName(),
                            sealInternal.mByteRange, signature);
                    // The signature write must succeed before the original is replaced.
                    if (!ret) {
                        throw new PDFException(4,
                                "写入印章签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }

                    // 替换文件
                    tempFileReplace();

                } catch (PDFException e) {
                    // All PDFExceptions are again collapsed into one fixed network-error message
                    // with code 1.
                    return new PDFException(1, "网路异常，请检查您的网络");

                } catch (Exception e) {
                    return new PDFException(1,
                            "盖章发生异常:" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Logs the caller's page, matching the page used for insertion.
                FLog.d("开始在第%d页进行盖章", page);
                listener.onSignPre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                // A cancelled run returns before the gc request; the other outcomes clear state,
                // call the listener and then request gc.
                if (isCancelled()) {
                    clearSignData();
                    return;
                } else if (null == result) {
                    clearSignData();
                    // 签名成功
                    listener.onSignSuccess();
                } else {
                    // 签名失败
                    clearSignData();
                    listener.onSignFailed(result);
                }
                System.gc();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Only the current task clears shared state.
                if (mSignTasker == this) {
                    clearSignData();
                }
                System.gc();
            }
        };

        mSignTasker.execute();
    }

    /**
     * Reached from the second draggable overload. It sizes the rectangle like signTextByLocation
     * and converts it with getRealRect, and it clears state on the encrypted and non-cancel login
     * failure paths so the session's mIsSigning is released.
     */
    public void signByDragLocation(final MuPDFView pdfView,
                                   final PDFSign signinfo, PointF centerPoint,
                                   final IPDFSignListener listener) {
        if (mCore.isEncryptedPDF()) {
            clearSignData();
            listener.onSignFailed(new PDFException(
                    1, "文档已加密无法盖章"));
            return;
        }
        // On this early exit the busy flag set by the draggable caller is not cleared.
        if (signinfo == null || signinfo.getAuthType() == 0) {
            listener.onSignFailed(new PDFException(
                    1, "签批参数错误"));
            return;
        }
        msigninfo = signinfo;
        try {
            IPDFCert sealCert = signinfo.getCert();
            if (null == sealCert || !(sealCert instanceof PDFCert)) {
                throw new PDFException(1, "无法获取签名证书");
            }
            mCurrentCert = (PDFCert) sealCert;
            // 直接传入坐标，进行mm转换后填写签批信息
            float x0 = signinfo.getWidth() * 86.974f / 25.4f;
            float y0 = signinfo.getHeight() * 86.974f / 25.4f;
            mCurrentSealPosition = new RectF(centerPoint.x - x0 / 2,
                    centerPoint.y - y0 / 2, centerPoint.x + x0 / 2,
                    centerPoint.y + y0 / 2);
            Log.e("seallocation~~~~", "" + mCurrentSealPosition);
            // Fixed login arguments, as in signByLocation.
            mCurrentCert.showLoginDialog(mContext, "签名 数字证书登录", false, true, false, "123456");
        } catch (PDFException ex) {
            // Code 5 runs onSignCancel, which hides the seal view used by the draggable overloads
            // and clears state.
            if (5 == ex.getErrorCode()) {
                onSignCancel();
            } else {
                clearSignData();
                listener.onSignFailed(new PDFException(
                        1, ex.getErrorMessage()));
            }
            return;
        }
        // Cancels and drops any earlier task.
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSignTasker = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... arg0) {
                try {
                    // Same certificate-based validation as the other PDFSign paths.
                    if (2 == PDFApplication.getConfig()
                            .getSealEdition()) {
                        PDFApplication.getConfig().loadServerConfig();
                    }
                    {
                        // 证书合法性检测
                        Date now = new Date();
                        if (now.getTime() < mCurrentCert.getSignCert()
                                .getNotBefore().getTime()) {
                            throw new PDFException(
                                    1, "证书未生效, 无法签批");
                        }
                        if (PDFApplication.getConfig().isVerifySealEndDate()
                                && now.getTime() > mCurrentCert.getSignCert()
                                .getNotAfter().getTime()) {
                            throw new PDFException(
                                    1, "证书已过期, 无法签批");
                        }
                    }

                    // 检测印章的图片格式以及Alpha信息
                    byte[] pictureData = org.bouncycastle.util.encoders.Base64.decode(signinfo
                            .getPicture().getBytes());
                    // Decoded PNG pictures must carry alpha.
                    if (0x89 == (pictureData[0] & 0xFF)
                            && 0x50 == (pictureData[1] & 0xFF)
                            && 0x4E == (pictureData[2] & 0xFF)
                            && 0x47 == (pictureData[3] & 0xFF)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                pictureData, 0, pictureData.length);

                        if (!bitmap.hasAlpha()) {
                            throw new PDFException(
                                    4,
                                    "PNG格式印章图片没有Alpha信息，无法签批");
                        }
                    }


                    // 拷贝文件
                    tempFileCreate();
                    // Cancelled after the copy leaves the .tmp file until the next run.
                    if (isCancelled()) {
                        return null;
                    }
                    // 在指定位置插入印章图片
                    int pageIndex = pdfView.getCurrentPage();
                    // Uses getRealRect, like the seal and text paths, not getRealRectTemp.
                    RectF realPosition = pdfView.getRealRect(mCurrentSealPosition);
                    String algType = mCurrentCert.getDigestAlgorithm();
                    Log.e("realposition!!!!!!!!", "" + realPosition);
                    // The PDFSign's auth type goes to the insert, as on the other PDFSign paths.
                    PDFSealSignInternal sealInternal = mCore.insertSealImage(
                            getTempFileName(), pageIndex, realPosition, pictureData,
                            msigninfo.getAuthType(),
                            (algType.equals("SM3") ? 2 : 1));
                    if (null == sealInternal) {
                        throw new PDFException(4, "写入印章图片失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 生成签名
                    SealSigner signer = new SealSigner(mContext, null,
                            mCurrentCert);
                    // Signature built from the inserted image's digest and the PDFSign.
                    byte[] signature = signer.generateSignature(getDocName(),
                            sealInternal.mDigest, null, signinfo);
                    if (null == signature) {
                        throw new PDFException(4,
                                "生成签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 更新印章签名
                    boolean ret = mCore.insertSealSignature(getTempFileName(),
                            sealInternal.mByteRange, signature);
                    // A failed signature write aborts with code 4.
                    if (!ret) {
                        throw new PDFException(4,
                                "写入印章签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }

                    // 替换文件
                    tempFileReplace();

                } catch (PDFException e) {
                    // Unlike signByLocation, the original code and message are kept here.
                    return e;

                } catch (Exception e) {
                    return new PDFException(1,
                            "盖章发生异常:" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
                listener.onSignPre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                // Cancel clears state without a listener call; the other outcomes report and then
                // request gc.
                if (isCancelled()) {
                    clearSignData();
                    return;
                } else if (null == result) {
                    clearSignData();
                    // 签名成功
                    listener.onSignSuccess();
                } else {
                    // 签名失败
                    clearSignData();
                    listener.onSignFailed(result);
                }
                System.gc();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // A superseded task leaves the newer run alone.
                if (mSignTasker == this) {
                    clearSignData();
                }
                System.gc();
            }
        };

        mSignTasker.execute();
    }

    /**
     * Scaled version reached from the third draggable overload: both sides are multiplied by the
     * scale reported by the view. Otherwise it matches signByDragLocation, including the
     * getRealRect conversion.
     */
    public void signByDragLocation(final MuPDFView pdfView,
                                   final PDFSign signinfo, PointF centerPoint, float scale,
                                   final IPDFSignListener listener) {
        if (mCore.isEncryptedPDF()) {
            clearSignData();
            listener.onSignFailed(new PDFException(
                    1, "文档已加密无法盖章"));
            return;
        }
        // A null PDFSign or auth type 0 is rejected without clearing the busy flag.
        if (signinfo == null || signinfo.getAuthType() == 0) {
            listener.onSignFailed(new PDFException(
                    1, "签批参数错误"));
            return;
        }
        msigninfo = signinfo;
        try {
            IPDFCert sealCert = signinfo.getCert();
            if (null == sealCert || !(sealCert instanceof PDFCert)) {
                throw new PDFException(1, "无法获取签名证书");
            }
            mCurrentCert = (PDFCert) sealCert;
            // 直接传入坐标，进行mm转换后填写签批信息
            float x0 = signinfo.getWidth() * 86.974f / 25.4f * scale;
            float y0 = signinfo.getHeight() * 86.974f / 25.4f * scale;
            mCurrentSealPosition = new RectF(centerPoint.x - x0 / 2,
                    centerPoint.y - y0 / 2, centerPoint.x + x0 / 2,
                    centerPoint.y + y0 / 2);
            Log.e("seallocation~~~~", "" + mCurrentSealPosition);
            // The same fixed login arguments as the unscaled drag path.
            mCurrentCert.showLoginDialog(mContext, "签名 数字证书登录", false, true, false, "123456");
        } catch (PDFException ex) {
            // Code 5 cancels quietly; other codes clear state and report code 1.
            if (5 == ex.getErrorCode()) {
                onSignCancel();
            } else {
                clearSignData();
                listener.onSignFailed(new PDFException(
                        1, ex.getErrorMessage()));
            }
            return;
        }
        // Keeps a single live task.
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSignTasker = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... arg0) {
                try {
                    // Config reload for edition 2, then the certificate date checks.
                    if (2 == PDFApplication.getConfig()
                            .getSealEdition()) {
                        PDFApplication.getConfig().loadServerConfig();
                    }
                    {
                        // 证书合法性检测
                        Date now = new Date();
                        if (now.getTime() < mCurrentCert.getSignCert()
                                .getNotBefore().getTime()) {
                            throw new PDFException(
                                    1, "证书未生效, 无法签批");
                        }
                        if (PDFApplication.getConfig().isVerifySealEndDate()
                                && now.getTime() > mCurrentCert.getSignCert()
                                .getNotAfter().getTime()) {
                            throw new PDFException(
                                    1, "证书已过期, 无法签批");
                        }
                    }

                    // 检测印章的图片格式以及Alpha信息
                    byte[] pictureData = org.bouncycastle.util.encoders.Base64.decode(signinfo
                            .getPicture().getBytes());
                    // Same alpha requirement for PNG pictures.
                    if (0x89 == (pictureData[0] & 0xFF)
                            && 0x50 == (pictureData[1] & 0xFF)
                            && 0x4E == (pictureData[2] & 0xFF)
                            && 0x47 == (pictureData[3] & 0xFF)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(
                                pictureData, 0, pictureData.length);

                        if (!bitmap.hasAlpha()) {
                            throw new PDFException(
                                    4,
                                    "PNG格式印章图片没有Alpha信息，无法签批");
                        }
                    }


                    // 拷贝文件
                    tempFileCreate();
                    // Cancel point after the copy.
                    if (isCancelled()) {
                        return null;
                    }
                    // 在指定位置插入印章图片
                    int pageIndex = pdfView.getCurrentPage();
                    // View-to-page conversion with getRealRect on the current page.
                    RectF realPosition = pdfView.getRealRect(mCurrentSealPosition);
                    String algType = mCurrentCert.getDigestAlgorithm();
                    Log.e("realposition!!!!!!!!", "" + realPosition);
                    PDFSealSignInternal sealInternal = mCore.insertSealImage(
                            getTempFileName(), pageIndex, realPosition, pictureData,
                            msigninfo.getAuthType(),
                            (algType.equals("SM3") ? 2 : 1));
                    if (null == sealInternal) {
                        throw new PDFException(4, "写入印章图片失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 生成签名
                    SealSigner signer = new SealSigner(mContext, null,
                            mCurrentCert);
                    // Signs the digest of the inserted image together with the PDFSign.
                    byte[] signature = signer.generateSignature(getDocName(),
                            sealInternal.mDigest, null, signinfo);
                    if (null == signature) {
                        throw new PDFException(4,
                                "生成签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    // 更新印章签名
                    boolean ret = mCore.insertSealSignature(getTempFileName(),
                            sealInternal.mByteRange, signature);
                    // A failed signature write aborts before the swap.
                    if (!ret) {
                        throw new PDFException(4,
                                "写入印章签名结果失败");
                    }
                    if (isCancelled()) {
                        return null;
                    }

                    // 替换文件
                    tempFileReplace();

                } catch (PDFException e) {
                    // Error codes pass through unchanged.
                    return e;

                } catch (Exception e) {
                    return new PDFException(1,
                            "盖章发生异常:" + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                FLog.d("开始在第%d页进行盖章", pdfView.getCurrentPage());
                listener.onSignPre();
            }

            @Override
            protected void onPostExecute(PDFException result) {
                // A cancelled run clears state and returns before the gc request.
                if (isCancelled()) {
                    clearSignData();
                    return;
                } else if (null == result) {
                    clearSignData();
                    // 签名成功
                    listener.onSignSuccess();
                } else {
                    // 签名失败
                    clearSignData();
                    listener.onSignFailed(result);
                }
                System.gc();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Only the current task clears state on cancel.
                if (mSignTasker == this) {
                    clearSignData();
                }
                System.gc();
            }
        };

        mSignTasker.execute();
    }

    /**
     * Full abort: cancels any task, hides both views, raises the fingerprint cancel flag and
     * clears state. It covers both seal and text sessions.
     */
    public void stopSignature() {
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSealSignView.hidden();
        mSealSignTextView.hidden();
        // A static flag shared with FingerprintHelper; this class only sets it.
        FingerprintHelper.cancle = true;
        clearSignData();
    }

    /**
     * Seal-session teardown: cancels any task, hides only the seal view and clears state,
     * releasing mIsSigning.
     */
    public void onSignCancel() {
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSealSignView.hidden();
        clearSignData();
    }

    /**
     * Text-session counterpart of onSignCancel; it hides only the text view.
     */
    public void onTextCancel() {
        if (null != mSignTasker) {
            mSignTasker.cancel(true);
            mSignTasker = null;
        }
        mSealSignTextView.hidden();
        clearSignData();
    }

    /**
     * Resets the per-run fields and both flags. msigninfo, mSignTasker and mSignListener are left
     * as they are.
     */
    private void clearSignData() {
        mCurrentPdfView = null;
        mCurrentSealInfo = null;
        mCurrentSealPosition = null;
        mCurrentCert = null;
        mIsSigning = false;
        mIsWriting = false;
    }

    /**
     * Returns the part after the last '/': "/docs/a/b.pdf" gives "b.pdf", and a path with no slash
     * is returned whole.
     */
    private String getDocName() {
        int pos = mFileName.lastIndexOf('/');
        return new String(pos == -1 ? mFileName : mFileName.substring(pos + 1));
    }

    /**
     * The work copy sits beside the original: "/docs/b.pdf" becomes "/docs/b.pdf.tmp".
     */
    private String getTempFileName() {
        return new String(mFileName + ".tmp");
    }

    /**
     * Copies the original to the .tmp path so that the image and signature can be written without
     * touching the original. All failures use code 2.
     */
    private void tempFileCreate() throws PDFException {
        File src = new File(mFileName);
        File temp = new File(getTempFileName());
        // A missing or unreadable original aborts before anything is created.
        if (!src.exists() || !src.canRead()) {
            throw new PDFException(2, "文件状态不正确, 无法创建临时文件");
        }
        // A leftover .tmp from an earlier cancelled or failed run is deleted first; if that delete
        // fails, signing stops.
        if (temp.exists() && !temp.delete()) {
            throw new PDFException(2, "删除已存在的临时文件失败");
        }
        // try-with-resources closes both streams even when the copy throws.
        try (InputStream fosfrom = new FileInputStream(src);
             FileOutputStream fosto = new FileOutputStream(temp)) {
            byte bt[] = new byte[1024];
            int c;
            // Copies in 1024-byte chunks until read returns -1; the last chunk writes only the c
            // bytes actually read.
            while ((c = fosfrom.read(bt)) != -1) {
                fosto.write(bt, 0, c);
            }
            fosto.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any I/O error becomes code 2 with the exception message appended.
            throw new PDFException(2, "创建临时文件失败" + ex.getMessage());
        }
        FLog.d("创建签名临时文件%s", getTempFileName());
    }

    /**
     * Swaps the signed .tmp file in for the original: it deletes the original first, then renames
     * the .tmp file to the original path. Both failures use code 2.
     */
    private void tempFileReplace() throws PDFException {
        File old = new File(mFileName);
        if (old.exists()) {
            // The original is removed first so that the rename target path is free.
            if (true != old.delete()) {
                throw new PDFException(2, "删除原文件失败");
            }
        }
        File current = new File(getTempFileName());
        // If the rename fails after the delete, the signed document remains only under the .tmp
        // name.
        if (true != current.renameTo(new File(mFileName))) {
            throw new PDFException(2, "重命名文件失败");
        }
        FLog.d("替换签名文件成功");
    }

    /**
     * Removes the .tmp copy if one exists; the result of delete is ignored.
     */
    private void tempFileClear() {
        File temp = new File(getTempFileName());
        if (temp.exists()) {
            temp.delete();
        }
    }
}
