/*
 * Static hub shared by the whole process. It lazily creates the config and loads the device's
 * signing certificates and their seals into two volatile lists. It wraps SealManager and
 * ServerManager calls so their failures become a PDFException with code 1 or 3. Seal loading runs
 * synchronously, or in one AsyncTask at a time with a newer request cancelling the older one. A
 * server session is opened lazily on the first log upload and reused afterwards.
 */
package com.quasadex.pdf.seal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.artifex.mupdf.OutlineItem;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ProviderManager;
import com.quasadex.base.ConfigManager;
import com.quasadex.base.SealManager;
import com.quasadex.base.server.ServerManager;
import com.quasadex.base.server.request.LogRequest;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSeal;
import com.quasadex.seal.app.config.TimeShowUtil;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;
import com.quasadex.seseal.verify.cert.HSCertParse;
import com.wk.mobilesign.application.MyApplication;
import com.wk.mobilesign.utils.CertUtil;

import org.bouncycastle.util.encoders.Base64;

import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 签章模块的入口：配置，设备中的签名证书与其绑定的印章，印章服务器上的印章状态、登录与日志，屏幕参数，字体。
 */
public class PDFApplication {

    public interface AsyncTaskListener {
        void onExecutePre();

        void onExecuteSuccess();

        void onExecuteFail(PDFException e);
    }

    /** 当前设备是手机 */
    public static boolean isPhone = true;
    /** 调用方在新办印章后置为 true，印章列表加载完成后置回 false */
    public static boolean isRequestOnline = false;

    /**
     * Both lists are replaced as a whole and never changed in place, so a reader sees either the
     * old or the new complete list. They start empty.
     */
    private static volatile List<IPDFSeal> mSealList = Collections.emptyList();
    private static volatile List<IPDFCert> mCertList = Collections.emptyList();
    private static IPDFConfig mConfig;
    private static ServerManager mSealServer;
    /**
     * The pending load, kept so that a new request or asyncLoadSealsCancel can cancel it.
     */
    private static AsyncTask<Void, Void, PDFException> mLoadTask;
    private static OutlineItem[] mDocOutline;

    private static Context context() {
        return MyApplication.getContext();
    }

    /**
     * Synchronized so that two first calls create one config. A ConfigManager is constructed with
     * the context before PDFConfig, whose edition and server-config methods call ConfigManager's
     * static methods.
     */
    public static synchronized IPDFConfig getConfig() {
        if (mConfig == null) {
            new ConfigManager(context());
            mConfig = new PDFConfig();
        }
        return mConfig;
    }

    public static List<IPDFSeal> getSealList() {
        return mSealList;
    }

    public static List<IPDFCert> getCertList() {
        return mCertList;
    }

    public static DisplayMetrics getMetrics() {
        return context().getResources().getDisplayMetrics();
    }

    /** 列出设备中的签名证书及绑定的印章 */
    public static void loadSeals() throws PDFException {
        loadSeals(null);
    }

    /** certG 非空时只列出用户标识为 certG（可用逗号分隔多个）的证书 */
    private static void loadSeals(String certG) throws PDFException {
        getConfig();
        List<Cert> certs;
        try {
            ProviderManager providerManager = CertUtil.getProviderManager(context());
            providerManager.reset();
            certs = new ArrayList<>(providerManager.getCerts());
        } catch (Exception e) {
            // Any failure resetting or reading the provider becomes code 1.
            throw new PDFException(1, "读取证书失败");
        }
        // Names are split on commas and compared exactly, without trimming. "A,B" matches A and B,
        // while "A, B" looks for " B".
        List<String> names = certG == null ? null : Arrays.asList(certG.split(","));
        List<IPDFCert> certList = new ArrayList<>();
        List<IPDFSeal> sealList = new ArrayList<>();
        SealManager manager = new SealManager(context());
        for (Cert cert : certs) {
            PDFCert pdfCert = new PDFCert(cert);
            // Certificates that are not signing certificates, or not in the name list, are
            // skipped. A kept certificate stays in the list even if it has no seals.
            if (!cert.isSignCert() || (names != null && !names.contains(pdfCert.getCertGivenName()))) {
                continue;
            }
            certList.add(pdfCert);
            List<ISealParser> parsers;
            try {
                parsers = manager.getSealParserListByCert(cert);
            } catch (Exception e) {
                // One failing seal query aborts the whole load with code 3. The assignments below
                // are not reached, so the previous lists stay in place.
                throw new PDFException(3, "获取印章失败: " + e.getMessage());
            }
            for (ISealParser parser : parsers) {
                sealList.add(new PDFSeal(parser, pdfCert));
            }
        }
        mCertList = certList;
        mSealList = sealList;
    }

    public static void asyncLoadSeals(AsyncTaskListener listener) {
        asyncLoadSeals(null, listener);
    }

    public static void asyncLoadSeals(final String certG, final AsyncTaskListener listener) {
        // Cancelling first means only the newest request's listener gets a result, because
        // Android's AsyncTask calls onCancelled instead of onPostExecute for a cancelled task.
        asyncLoadSealsCancel();
        // Called synchronously on the caller's thread before any work starts. An
        // android.os.AsyncTask must be created and executed on the UI thread, so call this method
        // from there.
        listener.onExecutePre();
        mLoadTask = new AsyncTask<Void, Void, PDFException>() {
            @Override
            protected PDFException doInBackground(Void... voids) {
                // Errors come back as the task result instead of being thrown, so onPostExecute
                // can choose the listener callback.
                try {
                    loadSeals(certG);
                    return null;
                } catch (PDFException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(PDFException e) {
                if (e == null) {
                    listener.onExecuteSuccess();
                } else {
                    listener.onExecuteFail(e);
                }
            }
        };
        mLoadTask.execute();
    }

    public static void asyncLoadSealsCancel() {
        if (mLoadTask != null) {
            // A load that is already running may still finish and replace the lists; only its
            // listener callback is dropped.
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
    }

    /** 0 不存在，1 可用，2 停用，3 废除，4 不在有效期内 */
    public static int getSealStatusInSealServer(IPDFSeal seal) throws PDFException {
        try {
            // Any lookup failure is reported as code 3 instead of a status.
            return new SealManager(context()).getSealStatusInSealServer(seal.getSerialNumber(), 0L);
        } catch (Exception e) {
            throw new PDFException(3, "查询印章状态失败: " + e.getMessage());
        }
    }

    /** 验证印章：制章者的签名与其证书的有效期 */
    public static void verifySealInSealServer(String sealB64, int formatType) throws PDFException {
        boolean valid;
        try {
            // The check runs locally. The maker certificate must be within its validity dates, and
            // the seal's format must equal formatType. The maker's key must also verify signedData
            // over tbSign, using the seal's own algorithm under the BC provider.
            TXSealParse seal = new TXSealParse(sealB64);
            X509Certificate maker = new HSCertParse(seal.getSealStructure().getString("sealMakerCert")).getCertificate();
            maker.checkValidity();
            Signature verifier = Signature.getInstance(seal.getSealStructure().getString("algorithmIdentifier"), HSCertParse.BC);
            verifier.initVerify(maker.getPublicKey());
            verifier.update(Base64.decode(seal.getSealStructure().getString("tbSign")));
            // The format check comes first, so a mismatch skips signature verification.
            valid = seal.getSealFormatType() == formatType
                    && verifier.verify(Base64.decode(seal.getSealStructure().getString("signedData")));
        } catch (Exception e) {
            // Any parsing or crypto error counts as invalid, so every failure ends in the same
            // code 3 exception.
            valid = false;
        }
        if (!valid) {
            throw new PDFException(3, "印章验证失败，无法盖章");
        }
    }

    /** 与印章服务器建立会话，之后的日志经此会话上传 */
    public static void loginSealServer(PDFCert cert) throws PDFException {
        try {
            ServerManager server = ServerManager.getManager(context(), ConfigManager.getSealServerNetUrl());
            // mSealServer is set only after getRandom succeeds, so a failed login leaves it null
            // and the next log upload tries again.
            server.getRandom();
            mSealServer = server;
        } catch (Exception e) {
            throw new PDFException(3, "登录印章服务器失败: " + e.getMessage());
        }
    }

    public static void sendLogToSealServer(PDFCert cert, LogRequest log) throws PDFException {
        if (mSealServer == null) {
            loginSealServer(cert);
        }
        try {
            mSealServer.sendLog(log);
        } catch (Exception e) {
            throw new PDFException(3, "上传日志失败: " + e.getMessage());
        }
    }

    /** 打开的文档的目录，关闭时为 null */
    public static void setDocOutline(OutlineItem[] outline) {
        mDocOutline = outline;
    }

    public static Typeface getFontTypeface(String fontName) {
        // Typefaces are cached by name in TimeShowUtil's shared map, so a cached name skips
        // loading.
        Typeface typeface = TimeShowUtil.mFontTypeFace.get(fontName);
        if (typeface == null) {
            typeface = TimeShowUtil.getFontNameTypeface(context(), fontName);
            TimeShowUtil.mFontTypeFace.put(fontName, typeface);
        }
        return typeface;
    }

    private static class PDFConfig implements IPDFConfig {
        /**
         * Defaults are a black pen and thickness level 1 of the 0..3 range.
         */
        private int mSignColor = Color.BLACK;
        private int mSignWidth = 1;

        @Override
        public int getSignColor() {
            return mSignColor;
        }

        @Override
        public void setSignColor(int color) {
            mSignColor = color;
        }

        @Override
        public int getSignWidth() {
            return mSignWidth;
        }

        @Override
        public void setSignWidth(int width) {
            mSignWidth = width;
        }

        @Override
        public int[] getSignUseableColor() {
            // A new array is returned on each call, so callers may change it freely.
            return new int[]{Color.BLACK, Color.RED, Color.BLUE};
        }

        @Override
        public int getSealEdition() {
            return ConfigManager.getSealEdition();
        }

        @Override
        public void loadServerConfig() {
            ConfigManager.loadServerConfig();
        }

        @Override
        public boolean isVerifySealEndDate() {
            return true;
        }

        /** 本应用装在个人设备上，不是公共设备 */
        @Override
        public boolean isPublicEquipment() {
            return false;
        }

        @Override
        public String getPublicCertUnique() {
            return "";
        }

        @Override
        public String getPublicPassword() {
            return "";
        }
    }
}
