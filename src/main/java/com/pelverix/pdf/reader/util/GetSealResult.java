/*
 * Produces a seal signature over a digest supplied by the caller and reports it to an
 * ISealResultListener. SignResult reads fileName, sealSN and digest from the request, loads the
 * seal library's lists if none are loaded yet, and then calls GetSeals. GetSeals finds the seal by
 * serial number, logs into its bound certificate and starts an AsyncTask that checks the seal's
 * server status or validity dates and its picture before calling SealSigner. Results are sent as
 * Messages to the Handler made in SignResult: what 0 carries a failure string and what 1 the
 * signature bytes. Listener callbacks therefore run on the thread that called SignResult.
 */
package com.pelverix.pdf.reader.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.artifex.mupdf.AsyncTask;
import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSeal;
import com.quasadex.pdf.seal.sign.SealSigner;
import com.quasadex.pdf.seal.util.FLog;
import com.pelverix.pdf.reader.AppContext;
import com.pelverix.pdf.reader.R;
import com.pelverix.pdf.reader.interf.ISealResultListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSealResult {
    Activity context;
    String fileName;
    String sealSN;
    byte[] digest;
    /**
     * Holds the signing task that is running; GetSeals cancels it before starting another, so one
     * instance runs one signing task at a time.
     */
    private AsyncTask<Void, Void, PDFException> mSignTasker;
    PDFSeal seal;
    PDFCert mCurrentCert;

    public GetSealResult(Activity context) {
        this.context = context;
    }
    /**
     * Needs to be called on a thread with a Looper, because the no-argument Handler below binds to
     * the calling thread's Looper.
     */
    public void SignResult(JSONObject json,final ISealResultListener resultListener) throws PDFException {
        // Turns worker-thread Messages into listener calls: what 0 carries a String error and what
        // 1 the signature byte array.
        final Handler mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    String exception = (String) msg.obj;
                    resultListener.onSealResultFailed(exception);
                }else  if (msg.what == 1) {
                    byte[] signature = (byte[]) msg.obj;
                    JSONObject jsonObject = new JSONObject();
                   try {
                       jsonObject.put("interUrl",""+ context.getString(R.string.BaseSEALURL));
                       // org.json stores the byte array itself as the value, so the listener
                       // receives the raw bytes, not an encoded string.
                       jsonObject.put("signature",signature);
                       resultListener.onSealResultSuccess(jsonObject);
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
                }
            }
        };
        try {
           //接受参数
            fileName = json.getString("fileName");
            sealSN = json.getString("sealSN");
            // The digest has to be stored in the JSONObject as a byte[] object; any other type
            // fails this cast, which is not a JSONException and is not caught here.
            digest = (byte[]) json.get("digest");

            if (!sealSN.equals("")){
                // An empty certificate list triggers an asynchronous load first; GetSeals then
                // searches the seal list, which it relies on being loaded along with it.
                if (PDFApplication.getCertList().size() == 0) {
                    PDFApplication.asyncLoadSeals(new PDFApplication.AsyncTaskListener() {
                        @Override
                        public void onExecutePre() {

                        }

                        @Override
                        public void onExecuteSuccess() {

                            // Runs after loading completes, with the seal field, which GetSeals
                            // uses only when no serial number matches.
                            GetSeals(seal, mhandler);

                        }
                        @Override
                        public void onExecuteFail(PDFException result) {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = "列取印章失败，请重新扫码";
                            mhandler.sendMessage(msg);
                        }
                    });
                } else {

                    GetSeals(seal, mhandler);
                }

            }else {
                Message msg = mhandler.obtainMessage();
                msg.what = 0;
                msg.obj = "证书SN为空";
                mhandler.sendMessage(msg);
                // A missing serial number is reported to the listener and also shown to the user
                // as a Toast.
                AppContext.showToast("请传入需要的证书SN");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = mhandler.obtainMessage();
            msg.what = 0;
            msg.obj = e.getMessage();
            mhandler.sendMessage(msg);
        }
    }

    /**
     * The seal argument is replaced by the first loaded seal whose serial number equals sealSN; a
     * null result at that point is reported as "not found".
     */
    public void GetSeals(PDFSeal seal, final Handler mhandler){
        try {
            for (IPDFSeal temp : PDFApplication.getSealList()) {
                if (temp.getSerialNumber().equals(sealSN)) {
                    seal = (PDFSeal) temp;
                    break;
                }
            }
            if (seal != null) {
                IPDFCert sealCert = seal.getBindingCert();
                // Signing needs the seal's bound certificate as a PDFCert; anything else throws a
                // PDFException, which the catch at the end turns into a failure message.
                if ((sealCert == null) || (!(sealCert instanceof PDFCert))) {
                    throw new PDFException(1,  "无法获取印章证书");
                }
                mCurrentCert = (PDFCert) sealCert;


                mCurrentCert.login( "123456");
                // Cancels a task left running from an earlier request before replacing it.
                if (null != mSignTasker) {
                    mSignTasker.cancel(true);
                    mSignTasker = null;
                }
                // Copied into a final local so that the anonymous task can use it.
                final PDFSeal finalSeal = seal;
                mSignTasker = new AsyncTask<Void, Void, PDFException>() {
                    @Override
                    protected void onPreExecute() {
                    }
                    @Override
                    protected PDFException doInBackground(Void... params) {
                        try {
                            // A single Message is created per run and each path sends it at most
                            // once, because a Message cannot be sent twice.
                            Message msg = new Message();
                            // Seal edition 2 asks the seal server for the seal's status; any other
                            // edition only checks the seal's local validity dates.
                            if (PDFApplication.getConfig().getSealEdition() == 2) {
                                // status in the seal server: 0 missing, 1 usable, 2 disabled, 3 revoked
                                int status = PDFApplication.getSealStatusInSealServer(finalSeal);
                                if (status == 0) {
                                    msg.what = 0;
                                    msg.obj = "印章服务器不存在该印章";
                                    mhandler.sendMessage(msg);
                                    return null;
                                } else if (status == 1) {
                                    FLog.d("印章状态可用");
                                    // A usable seal is also verified on the server; a PDFException
                                    // from it reaches the catch below and is reported.
                                    PDFApplication.getConfig().loadServerConfig();
                                    PDFApplication.verifySealInSealServer(finalSeal.getSealBase64(),
                                            finalSeal.getFormatType());
                                } else if (2 == status) {
                                    FLog.d("印章状态已停用");
                                    msg.what = 0;
                                    msg.obj = "印章已停用，无法盖章";
                                    mhandler.sendMessage(msg);
                                    return null;
                                } else if (3 == status) {
                                    FLog.d("印章状态已废除");
                                    msg.what = 0;
                                    msg.obj = "印章状态已废除";
                                    mhandler.sendMessage(msg);
                                    return null;
                                } else {
                                    FLog.d("印章状态未知");
                                    msg.what = 0;
                                    msg.obj = "印章状态未知";
                                    mhandler.sendMessage(msg);
                                    return null;
                                }

                            } else {
                                // Local check: before the begin date the seal is always refused,
                                // while after the end date it is refused only when the
                                // configuration asks to verify the end date.
                                Date now = new Date();
                                if(now.getTime()< finalSeal.getValidDataBegin().getTime()){
                                    msg.what = 0;
                                    msg.obj = "印章未生效, 无法盖章";
                                    mhandler.sendMessage(msg);
                                    return null;
                                }else if(PDFApplication.getConfig().isVerifySealEndDate()
                                        && now.getTime() > finalSeal.getValidDataEnd().getTime()){
                                    msg.what = 0;
                                    msg.obj = "印章已过期, 无法盖章";
                                    mhandler.sendMessage(msg);
                                    return null;
                                }
                            }
                            byte[] imageData = finalSeal.getPictureData();
                            // PNG signature
                            if(   (imageData[0] & 0xFF )== 0x89 &&
                                    (imageData[1] & 0xFF )== 0x50 &&
                                    (imageData[2] & 0xFF )== 0x4E &&
                                    (imageData[3] & 0xFF )== 0x47){
                                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                                if(!bitmap.hasAlpha()){
                                    msg.what = 0;
                                    msg.obj = "PNG格式印章图片没有Alpha信息，无法盖章";
                                    mhandler.sendMessage(msg);
                                    return null;
                                }
                            }
                            SealSigner sealSigner = new SealSigner(context, finalSeal, mCurrentCert);

                            // A null signature from SealSigner is treated as a failure; otherwise
                            // the bytes go to the handler with what 1.
                            byte[]  resultSign = sealSigner.generateSignature(fileName,digest,finalSeal.getSealBase64(),null);
                            if (resultSign == null){
                                msg.what = 0;
                                msg.obj = "生成签名结果失败";
                                mhandler.sendMessage(msg);
                                return null;
                            }
                            msg.what = 1;
                            msg.obj = resultSign;
                            mhandler.sendMessage(msg);

                        }catch (PDFException  e) {

                            e.printStackTrace();
                            Message msg = mhandler.obtainMessage();
                            msg.what = 0;
                            msg.obj = e.getMessage();
                            mhandler.sendMessage(msg);

                        }
                        return null;
                    }


                    // Outcomes have already been sent through the handler, so nothing is needed
                    // after the task finishes.
                    @Override
                    protected void onPostExecute(PDFException result) {
                        if (isCancelled()) return;
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();

                    }
                };
                mSignTasker.execute();

            }else {
                Message msg = mhandler.obtainMessage();
                msg.what = 0;
                msg.obj = "没有找到对应的证书";
                mhandler.sendMessage(msg);
                AppContext.showToast("没有找到对应的证书");
            }
        } catch (PDFException e) {
            e.printStackTrace();
            Message msg = mhandler.obtainMessage();
            msg.what = 0;
            msg.obj = e.getMessage();
            mhandler.sendMessage(msg);
        }
    }

}
