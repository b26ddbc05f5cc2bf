/*
 * Manages an app's signing certificates and the electronic seals bound to them: it installs seals
 * with a code, stamps a source text with a chosen seal, verifies the resulting signature, and
 * draws the outcome into a caller-supplied layout. Public entry points only store their inputs in
 * fields (source, targetLayout, requestCode, phone, cert, pwd, temp) and submit a Task; each task
 * reads those fields in doBackground and reports through toasts, dialogs or views in its
 * callbacks. The usual order is listAndSeal, which loads certificates and seal parsers and then
 * calls showSeals to pick a seal and run addSealTask; that stores signedResult, which VerifyAll
 * and VerifyItem later check against the same source. ConfigManager.getSealEdition() selects the
 * path: edition 2 asks a seal server for seal status, time and verification, while other editions
 * work locally.
 */
package com.quasadex.seal.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Provider;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.config.CryptoConfig;
import com.tellafen.crypto.config.CryptoConfigFactory;
import com.tellafen.crypto.exception.CertDetachedContainerException;
import com.tellafen.crypto.exception.CertException;
import com.tellafen.crypto.exception.ConnectionException;
import com.tellafen.crypto.exception.CryptoException;
import com.tellafen.crypto.exception.DeviceException;
import com.tellafen.crypto.exception.LoginException;
import com.tellafen.crypto.exception.SignException;
import com.tellafen.crypto.imp.DigestImp;
import com.tellafen.pki.CertCodingException;
import com.tellafen.pki.CertParsingException;
import com.quasadex.base.ConfigManager;
import com.quasadex.base.SealManager;
import com.quasadex.base.server.HttpException;
import com.quasadex.base.server.ResponseDataException;
import com.quasadex.base.server.ServerManager;
import com.quasadex.base.server.ServerResponseException;
import com.quasadex.seal.app.adapt.SealListAdapter;
import com.quasadex.seal.app.bean.CertBean;
import com.quasadex.seal.app.bean.SignResult;
import com.quasadex.seal.app.config.GetServerTime;
import com.quasadex.seal.app.config.TimeShowUtil;
import com.quasadex.seal.app.interfaces.HostInfo;
import com.quasadex.seal.app.interfaces.SealCert;
import com.quasadex.seal.app.interfaces.SealImage;
import com.quasadex.seal.app.task.Task;
import com.quasadex.seal.app.task.TaskManager;
import com.quasadex.seseal.Config;
import com.quasadex.seseal.DN;
import com.quasadex.seseal.ISESignatureUtil;
import com.quasadex.seseal.ISealParser;
import com.quasadex.seseal.SESigntureUtilFactory;
import com.quasadex.seseal.Signature;
import com.quasadex.seseal.verify.cert.HSCertParse;
import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;
import com.quasadex.seseal.verify.signature.SignatureVerifyFactory;
import com.quasadex.tsp.TSGenerator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UnknownFormatConversionException;

import org.bouncycastle.util.encoders.Base64;

/**
 * Holds per-session state in mutable fields shared by the tasks, so starting a second operation
 * before the first finishes can overwrite inputs the first still reads.
 */
public class SealApplication {

    /**
     * Gives access to seal installation, install codes, seal parsers per certificate and, for
     * edition 2, seal status on the server.
     */
    private SealManager sealManager = null;

    /**
     * Obtained and, if not already initialized, set up from the assets file crypto.xml in the
     * constructor; stays null if the factory call threw there.
     */
    private ProviderManager providerManager = null;

    /**
     * Read once from the local config key android.seal.net.server.url and handed to the edition-2
     * verifier.
     */
    private String netServerUrl = null;

    /**
     * Seal parsers for all loaded signing certificates, filled by loadCertsAndSeals, emptied by
     * reset, and offered for selection by showSeals.
     */
    private List<ISealParser> sealparsers = null;

    /**
     * Wrappers for every signing certificate found by the provider manager; Sign,
     * getInstallCodeByCert and addSeal search this list, so it must be loaded first.
     */
    private List<SealCert> sealCerts = null;

    /**
     * Display beans built by loadCerts; the same list instance is cleared and returned on every
     * call.
     */
    private List<CertBean> certlists = null;

    private List<String> certsName = null;

    private Context context = null;

    private String phone = null;

    private ConfigManager configManager = null;

    /**
     * Seal picked in showSeals, read later by sealValidTask (serial number) and addSealTask
     * (signing).
     */
    private ISealParser sealChoosen = null;

    /**
     * Overall verification code from confrimSealTask, where 0 means valid; addSealTask passes and
     * stores whatever value the last verification left, 0 if none ran.
     */
    public int checkedResult;

    /**
     * Server status from sealValidTask: 1 valid, 2 stopped, 3 revoked, 4 invalid.
     */
    private int sealValidCode = 0;

    /**
     * Certificate chosen by getInstallCodeByCert and sent to the server with pwd to obtain an
     * install code.
     */
    private Cert cert = null;

    private String pwd = null;

    /**
     * Install code returned by getInstallCodeByCert; blanked in onBegin and written into temp on
     * success.
     */
    private String code;

    /**
     * Text being stamped and verified; set by listAndSeal and read by addSealTask and both verify
     * tasks.
     */
    private String source = null;

    /**
     * Base64 seal signature from addSeal, or the marker "-1" (no timestamp) or "-2" (self-check
     * failed).
     */
    private String signedResult;

    private String requestCode;

    /**
     * Field that receives the install code once getInstallCodeByCert succeeds.
     */
    private EditText temp;

    private List<ResultDetail> checkedResults = null;

    /**
     * Container that showSeal empties and fills; its id is also saved to preferences after
     * stamping.
     */
    private ViewGroup targetLayout;

    private List<CertBean> certs = null;

    /**
     * Builds the managers and empty lists, reads the verification server URL, and initializes the
     * crypto providers once. Any exception during provider setup is printed and swallowed, so
     * later calls such as loadCerts can fail if setup did not finish.
     */
    public SealApplication(Context context) {
        this.context = context;
        sealManager = new SealManager(context);
        configManager = new ConfigManager(context);
        sealCerts = new ArrayList<SealCert>();
        sealparsers = new ArrayList<ISealParser>();
        certlists = new ArrayList<CertBean>();
        // Sets a static context on the signature library's Config class, shared by every instance.
        Config.mContext = context;
        netServerUrl = sealManager.getConfig()
                .getLocalKeyValue("android.seal.net.server.url");
        try {
            providerManager = ProviderManager.Factory.getInstance(context);

            // Providers are created and initialized only when the shared manager is not yet
            // initialized, so a second SealApplication reuses the first setup.
            if (!providerManager.isInited()) {
                CryptoConfig config = CryptoConfigFactory.getInstance(context)
                        .create(context, context.getAssets().open("crypto.xml"));
                List<Provider> providers = config.createProviders();
                providerManager.addProviders(providers);
                providerManager.initialize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The code goes into requestCode instead of a task parameter, because installTask reads the
     * field when it runs.
     */
    public void installCertAndSeal(String code) {
        this.requestCode = code;
        TaskManager.getManager().submit(installTask);
    }

    /**
     * Shows a progress dialog, installs the seal and re-enumerates devices through installSeal,
     * and closes the dialog on success, error or exception alike.
     */
    Task installTask = new Task() {

        private ProgressDialog dialog;

        @Override
        protected void onBegin() {
            dialog = ProgressDialog.show(context, "加载", "正在加载证书...");
        }

        @Override
        protected int doBackground() throws Exception {
            installSeal(requestCode);
            return 1;
        }

        @Override
        protected void onSuccess() {
            dialog.dismiss();
            Toast.makeText(context, "安装成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onError(int error, String message) {
            dialog.dismiss();
            Toast.makeText(context, "安装失败" + message, Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        protected void onException(Exception e) {
            dialog.dismiss();
            Toast.makeText(context, "安装失败: " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }

    };

    /**
     * Both values are kept in fields because addSealTask, confrimSealTask and
     * confrimSealDetailTask all read them later.
     */
    public void listAndSeal(String source, ViewGroup targetLayout) {
        this.source = source;
        this.targetLayout = targetLayout;
        TaskManager.getManager().submit(listAndSealTask);
    }

    /**
     * Loads certificates and seals; edition 2 also loads the server config. On success an empty
     * parser list only shows an install-first message, otherwise showSeals begins seal selection.
     */
    Task listAndSealTask = new Task() {

        private ProgressDialog dialog;

        @Override
        protected void onBegin() {
            dialog = ProgressDialog.show(context, "加载", "正在加载印章...");
        }

        @Override
        protected int doBackground() throws Exception {
            loadCertsAndSeals();
            if (ConfigManager.getSealEdition() == 2){
                ConfigManager.loadServerConfig();
            }

            return 1;
        }

        @Override
        protected void onSuccess() {
            dialog.dismiss();
            if (getSealparsers().isEmpty()){
                Toast.makeText(context, "请先安装印章", Toast.LENGTH_SHORT).show();
            }else {
                showSeals();
            }
        }

        @Override
        protected void onError(int error, String message) {
            // Errors only close the dialog and show no message.
            dialog.dismiss();
        }

        @Override
        protected void onException(Exception e) {
            dialog.dismiss();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    };

    public void getFontType() {
        TaskManager.getManager().submit(fontTask);
    }

    /**
     * Fills the shared typeface cache through loadFontTypeface and reports completion with a
     * toast.
     */
    Task fontTask = new Task() {

        @Override
        protected void onBegin() {
        }

        @Override
        protected int doBackground() throws Exception {
            loadFontTypeface(context);
            return 1;
        }

        @Override
        protected void onSuccess() {
            Toast.makeText(context, "字体加载完成", Toast.LENGTH_LONG).show();

        }

        @Override
        protected void onError(int error, String message) {
        }

    };

    /**
     * Verifies the stored signedResult against source, so a seal must have been stamped first.
     */
    public void VerifyAll() {
        TaskManager.getManager().submit(confrimSealTask);
    }

    Task confrimSealTask = new Task() {

        @Override
        protected void onBegin() {
        }

        @Override
        protected int doBackground() throws Exception {
            // Only the overall code is kept; onSuccess redraws the seal with it, so the image
            // reflects this verification.
            checkedResult = verifySignature(getSignedResult(), source)
                    .getResult();
            return 1;
        }

        @Override
        protected void onSuccess() {
            try {
                showSeal(getSignedResult(), checkedResult,
                        targetLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Zero means the whole signature verified; any other code is shown as invalid.
            if (checkedResult == 0) {
                Toast.makeText(context, "有效印章", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "无效印章", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onError(int error, String message) {
        }

    };

    /**
     * Runs item-by-item verification and lists each check with a pass or fail mark.
     */
    public void VerifyItem() {
        TaskManager.getManager().submit(confrimSealDetailTask);
    }

    Task confrimSealDetailTask = new Task() {

        @Override
        protected void onBegin() {
        }

        @Override
        protected int doBackground() throws Exception {
            // Integer.MAX_VALUE is passed as the items argument of verifyDetail.
            checkedResults = verifySignatureDetail(getSignedResult(), source,
                    Integer.MAX_VALUE);
            return 1;
        }

        @Override
        protected void onSuccess() {
            showVerifySignatureDetail(checkedResults);
        }

        @Override
        protected void onError(int error, String message) {
        }

    };

    /**
     * Stores phone for getInstallCode, whose background step asks sealManager for an install code
     * for that number.
     */
    public void getInstallCode(String phone) throws HttpException, ResponseDataException, ServerResponseException, IOException {
        this.phone = phone;
        TaskManager.getManager().submit(getInstallCode);
    }

    /**
     * Signs source with the first loaded certificate whose serial number, as a decimal string,
     * equals sn. The device is logged in with password only if it is not already logged in. RSA
     * certificates use SHA1WithRSA and SM2 certificates use SM3WithSM2 over the UTF-8 bytes,
     * giving a Base64 signature plus the certificate's Base64. Returns null when no serial
     * matches; a certificate that is neither RSA nor SM2 yields a result with the certificate but
     * no signature.
     */
    public SignResult Sign(String sn, String password, String source)
            throws LoginException, ConnectionException,
            UnsupportedEncodingException, CertDetachedContainerException,
            SignException, CertException {
        SignResult result = null;
        for (SealCert temp : sealCerts) {
            if (temp.getCert().getSerialNumber().toString().equals(sn)) {
                result = new SignResult();
                boolean isLogin = temp.getCert().getContainer().getDevice()
                        .isLogined();
                if (isLogin) {
                } else {
                    temp.getCert().getContainer().getDevice().login(password);
                }
                if (temp.getCert().isRSACert()) {
                    result.setSignature(new String(Base64.encode(temp
                            .getCert().sign("SHA1WithRSA",
                                    source.getBytes("utf-8")))));
                } else if (temp.getCert().isSM2Cert()) {
                    result.setSignature(new String(Base64.encode(temp
                            .getCert().sign("SM3WithSM2",
                                    source.getBytes("utf-8")))));
                }
                result.setCertB64(temp.getCert().getCertB64());
                return result;
            }
        }
        return result;

    }

    /**
     * Clears code, fetches a random challenge from the server at the configured URL, then requests
     * an install code for cert and pwd with that challenge; on success the code is written into
     * temp.
     */
    Task getInstallCodeByCert = new Task() {

        private ProgressDialog dialog;

        @Override
        protected void onBegin() {
            code = "";
            dialog = ProgressDialog.show(context, "加载", "正在加载证书...");
        }

        @Override
        protected int doBackground() throws Exception {
            ServerManager sManager = ServerManager.getManager(context,
                    configManager.getLocalKeyValue("android.seal.net.server.url"));
            String random = sManager.getRandom().getRandomString();
            code = sManager.getInstallCode(cert, pwd, random);
            return 1;
        }

        @Override
        protected void onSuccess() {
            dialog.dismiss();
            Toast.makeText(context, "获取成功", Toast.LENGTH_SHORT).show();
            temp.setText(code);
        }

        @Override
        protected void onError(int error, String message) {
            dialog.dismiss();
            Toast.makeText(context, "获取失败" + message, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onException(Exception e) {
            dialog.dismiss();
            Toast.makeText(context, "获取失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    };

    /**
     * Picks the loaded certificate whose subject item (7, 0) string equals cert. The loop does not
     * break, so the last match wins; with no match, this.cert keeps its previous value. sealCerts
     * must already be loaded, for example by loadCerts.
     */
    public void getInstallCodeByCert(String cert, String pwd, EditText view) throws ServerResponseException, ResponseDataException, HttpException, IOException, LoginException, CertDetachedContainerException, ConnectionException, SignException, CertException {

        for (SealCert temp : getSealCerts()) {
            if (temp.getCert().getSubjectItem(7, 0).toString().equals(cert)) {
                this.cert = temp.getCert();
            }

        }
        this.pwd = pwd;
        this.temp = view;

        TaskManager.getManager().submit(getInstallCodeByCert);
    }

    /**
     * Background step asks sealManager for an install code for phone; success and failure are
     * shown only as toasts.
     */
    Task getInstallCode = new Task() {

        private ProgressDialog dialog;

        @Override
        protected void onBegin() {
            dialog = ProgressDialog.show(context, "加载", "正在加载证书...");
        }

        @Override
        protected int doBackground() throws Exception {
            sealManager.getInstallCode(phone);
            return 1;
        }

        @Override
        protected void onSuccess() {
            dialog.dismiss();
            Toast.makeText(context, "获取成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onError(int error, String message) {
            dialog.dismiss();
            Toast.makeText(context, "获取失败" + message, Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onException(Exception e) {
            dialog.dismiss();
            Toast.makeText(context, "获取失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    };

    // 安装印章
    public void installSeal(String sn) throws HttpException, CryptoException,
            ResponseDataException, ServerResponseException, IOException,
            CertParsingException, CertCodingException {
        // reset then clears the cached parser and certificate lists, so they stay empty until
        // loadCerts or loadCertsAndSeals runs again.
        sealManager.installSeal(sn);
        reset();
    }

    /**
     * Rebuilds sealCerts and the display beans from the provider's certificates, keeping only
     * signing certificates. For each it records subject item (0, 0), expiry string, decimal serial
     * and subject item (7, 0), and sets the algorithm to SM2 or RSA. Any other type leaves it
     * unset. sealparsers is not touched here.
     */
    public List<CertBean> loadCerts() throws CryptoException {
        getSealCerts().clear();
        certlists.clear();
        int j = providerManager.getCertCount();
        List<Cert> certs = providerManager.getCerts();
        if (certs != null) {
            // Iterates getCertCount() entries of getCerts(), so the list must hold at least that
            // many certificates.
            for (int i = 0; i < j; i++) {
                Cert c = certs.get(i);
                if (c.isSignCert()) {
                    sealCerts.add(new SealCert(c));
                    CertBean bean = new CertBean();
                    bean.setCn(c.getSubjectItem(0, 0));
                    bean.setEndDate(c.getNotAfterDateString());
                    bean.setSn(c.getSerialNumber().toString());
                    bean.setCertG(c.getSubjectItem(7, 0));
                    if (c.isSM2Cert()) {
                        bean.setAlg("SM2");
                    } else if (c.isRSACert()) {
                        bean.setAlg("RSA");
                    }
                    certlists.add(bean);

                }

            }
        }
        return certlists;
    }

    /**
     * Rebuilds sealCerts from the provider's signing certificates, then gathers every seal parser
     * bound to each certificate into sealparsers.
     */
    public void loadCertsAndSeals() throws CryptoException {
        getSealCerts().clear();
        getSealparsers().clear();
        int j = providerManager.getCertCount();
        List<Cert> certs = providerManager.getCerts();
        if (certs != null) {
            for (int i = 0; i < j; i++) {
                Cert c = certs.get(i);
                if (c.isSignCert()) {
                    sealCerts.add(new SealCert(c));
                }
            }
        }
        Iterator<SealCert> i = sealCerts.iterator();
        while (i.hasNext()) {
            SealCert sc = i.next();
            Cert c = sc.getCert();
            List<ISealParser> sis = null;
            // A failure for one certificate is printed and skipped, so seals of the other
            // certificates still load.
            try {
                sis = sealManager.getSealParserListByCert(c);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (sis != null) {
                Iterator<ISealParser> it = sis.iterator();
                while (it.hasNext()) {
                    ISealParser parser = it.next();
                }
                sealparsers.addAll(sis);
            }
        }
    }

    /**
     * One seal is used directly; otherwise a list dialog lets the user choose. Edition 2 first
     * checks the seal on the server through sealValidTask, which starts addSealTask only for a
     * valid seal; other editions stamp straight away.
     */
    public void showSeals() {

        // The size check alone decides this; an empty list falls through to the dialog, which
        // listAndSealTask avoids by checking for emptiness first.
        if (!getSealparsers().isEmpty() && getSealparsers().size() == 1) {
            // 加载印章
            sealChoosen = getSealparsers().get(0);
            if (ConfigManager.getSealEdition() == 2){
                TaskManager.getManager().submit(sealValidTask);
            }else {
                TaskManager.getManager().submit(addSealTask);
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            ListView lv = new ListView(context);
            final SealListAdapter sealListAdapter = new SealListAdapter(context,
                    getSealparsers());
            lv.setAdapter(sealListAdapter);
            builder.setView(lv);
            builder.create();
            final Dialog dialogAlerted = builder.show();

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The choice is stored before the dialog closes because the submitted task
                    // reads sealChoosen.
                    sealChoosen = (ISealParser) sealListAdapter.getItem(position);
                    dialogAlerted.dismiss();
                    if (ConfigManager.getSealEdition() == 2){
                        TaskManager.getManager().submit(sealValidTask);
                    }else {
                        TaskManager.getManager().submit(addSealTask);
                    }

                }
            });
        }

    }

    /**
     * Looks up the chosen seal's status on the seal server by serial number, passing 0L as the
     * second argument.
     */
    Task sealValidTask = new Task() {

        @Override
        protected void onBegin() {
        }

        @Override
        protected int doBackground() throws Exception {
            try {
                sealValidCode = sealManager.getSealStatusInSealServer(sealChoosen.getSerialNumber(), 0L);
            } catch (Exception e) {
                e.printStackTrace();
                return 3;
            }

            return 1;
        }

        @Override
        protected void onSuccess() {
            // Only status 1 goes on to stamping; 2, 3 and 4 show stopped, revoked or invalid, and
            // any other value shows nothing.
            if (sealValidCode == 1) {
                TaskManager.getManager().submit(addSealTask);
                Toast.makeText(context, "有效印章", Toast.LENGTH_LONG).show();
            } else if (sealValidCode == 2) {
                Toast.makeText(context, "印章已停用", Toast.LENGTH_LONG).show();
            } else if (sealValidCode == 3) {
                Toast.makeText(context, "印章已废除", Toast.LENGTH_LONG).show();
            } else if (sealValidCode == 4) {
                Toast.makeText(context, "无效印章", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onError(int error, String message) {
            Toast.makeText(context, "无效印章", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onException(Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    };

    /**
     * Stamps source with sealChoosen through addSeal, then interprets signedResult in onSuccess.
     */
    Task addSealTask = new Task() {
        private ProgressDialog dialog;

        @Override
        protected void onBegin() {
            dialog = ProgressDialog.show(context, "加载", "正在盖章...");
        }

        @Override
        protected int doBackground() throws Exception {
            signedResult = addSeal(source, sealChoosen);
            return 1;
        }

        @Override
        protected void onSuccess() {
            dialog.dismiss();
            // An empty result shows nothing; "-1" means no timestamp could be obtained, "-2" means
            // the new signature failed its own verification.
            if (!"".equals(signedResult)) {
                if ("-1".equals(signedResult)) {
                    Toast.makeText(context, "网络不可用，无法链接时间戳服务器！", Toast.LENGTH_LONG).show();
                } else if ("-2".equals(signedResult)) {
                    Toast.makeText(context, "证书或印章无效", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        showSeal(signedResult, checkedResult, targetLayout);
                        // A valid signature is drawn and saved to the private "appseal"
                        // preferences together with checkedResult and the target layout id; commit
                        // writes synchronously.
                        SharedPreferences sp = context.getSharedPreferences(
                                "appseal",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = sp.edit();// 获取编辑器
                        ed.putString("signedResult", signedResult);
                        ed.putInt("checkedResult", checkedResult);
                        ed.putInt("targetLayout", targetLayout.getId());
                        ed.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onError(int error, String message) {

        }

        @Override
        protected void onException(Exception e) {
            dialog.dismiss();
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    };

    /**
     * Builds a seal signature over source with the given seal and its bound certificate. It first
     * finds the certificate, then digests the GBK bytes of source, fills the signature metadata,
     * adds a timestamp or a time value, and generates the Base64 result. The result is then
     * verified again before return. Returns "-1" when timestamping is enabled but no connection or
     * no timestamp response is available.
     */
    private String addSeal(String source, ISealParser sealInfo)
            throws Exception {
        SealCert sealCert = null;
        Iterator<SealCert> i = getSealCerts().iterator();
        while (i.hasNext()) {
            SealCert sc = (SealCert) i.next();
            String cert = sealInfo.getCert();
            // When the seal carries a certificate, matching compares it with each loaded
            // certificate's Base64 with CR and LF removed, so line breaks do not affect equality.
            if (cert != null) {
                if (!sealInfo.getCert().equals(
                        sc.getCert().getCertB64().replaceAll("\r|\n", ""))) {
                    continue;
                }
                sealCert = sc;
                break;
            } else {
                // Without an embedded certificate, the binding value is compared with either a
                // certificate extension (when the health user id is non-empty) or the certificate
                // identity; the first matching certificate is used.
                HSCertParse parse = new HSCertParse(sc.getCertBase64());
                if (!parse.getHealthUserid().equals("")) {
                    byte[] temp = parse.getExtensionValue("1.2.156.112586.1.4");
                    // The extension bytes are turned into a string with the platform default
                    // charset and trimmed before comparing.
                    String certId = new String(temp).trim();
                    String certId1 = sealInfo.getCertBindingValue();
                    if (!certId.equals(certId1)) {
                        continue;
                    }
                    sealCert = sc;
                    break;
                } else {
                    String certId = parse.getCertIdentity();
                    String certId1 = sealInfo.getCertBindingValue();
                    if (!certId.equals(certId1)) {
                        continue;
                    }
                    sealCert = sc;
                    break;
                }
            }
        }
        ISESignatureUtil gen = null;

        Signature sig = new Signature();
        byte[] mdRes = null;
        String digestAlg = null;

        // The signature generator comes from the seal's format type; the digest is SM3 for SM2
        // certificates and SHA-1 for RSA, and digestAlg keeps the name for the timestamp request.
        if (sealCert.getCert().isSM2Cert()) {

            gen = SESigntureUtilFactory.getInstance(sealInfo
                    .getSealFormatType());
            DigestImp md = new DigestImp();
            md.init("SM3");
            digestAlg = "SM3";
            // GBK is used here and for setContent below, while Sign encodes with UTF-8, so the two
            // methods sign different bytes for non-ASCII text.
            mdRes = md.digest(source.getBytes("GBK"));
            sig.setDigest(mdRes);
        } else if (sealCert.getCert().isRSACert()) {
            gen = SESigntureUtilFactory.getInstance(sealInfo
                    .getSealFormatType());
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            digestAlg = "SHA1";
            mdRes = md.digest(source.getBytes("GBK"));
            sig.setDigest(mdRes);
        }

        // Signer certificate expiry, decimal serial and issuer DN are copied into the signature.
        sig.setSignCertNotAfter(sealCert.getCert().getNotAfter());
        sig.setSignCertSN(sealCert.getCert().getSerialNumber().toString());
        sig.setSignCertDN(new DN(sealCert.getCert().getIssuer()));

        // App name, versions and edition come from ConfigManager; the document name is fixed and
        // the host name, IP and MAC come from HostInfo.
        sig.setAppName(ConfigManager.getBaseSealAppName());
        sig.setAppVersion(ConfigManager.getBaseSealAppVersion());
        sig.setSoftVersion(ConfigManager.getBaseSealVersion());
        sig.setSoftVersionType(ConfigManager.getSealEdition());
        sig.setDocName("TestDoc");
        HostInfo hostInfo = new HostInfo(context);
        sig.setComputerName(hostInfo.getHostName());
        sig.setHostIp(hostInfo.getIP());
        sig.setHostMac(hostInfo.getMAC());

        // Exactly one of timestamp and time info is set: a timestamp token when timestamping is
        // enabled, otherwise a plain date.
        if (ConfigManager.getSealTimestampEnable()) {
            if (!Utils.isConnect(context)) {
                return "-1";
            }
            String url = ConfigManager.getSealTimestampUrl();
            // The request hashes mdRes again with the same algorithm name, so the token covers a
            // digest of the digest, not mdRes itself.
            String timestamp = TSGenerator.getTSResponseBase64(url,
                    MessageDigest.getInstance(digestAlg).digest(mdRes), digestAlg,
                    true);
            if (timestamp == null) {
                return "-1";
            }
            sig.setTimestamp(timestamp);
            sig.setTimeInfo(null);
        } else {
            Date serverTime;
            // Edition 2 takes the time from the seal server's getTime.do endpoint; other editions
            // use the device clock.
            if (ConfigManager.getSealEdition() == 2) {
                serverTime = GetServerTime.getTime(ConfigManager.getSealServerNetUrl() + "/getTime.do");
            } else {
                serverTime = new Date();
            }

            sig.setTimeInfo(serverTime);
            sig.setTimestamp(null);
        }

        // When time display is off, every time-display field is zeroed or nulled.
        if (ConfigManager.getShowTime()) {
            sig.setFormat(ConfigManager.getSealTimeFormat());
            sig.setFontName(ConfigManager.getSealTimeFontName());
            sig.setFontSize(ConfigManager.getSealTimeFontSize());
            sig.setColor(ConfigManager.getSealTimeFontColor());
            sig.setPosition(ConfigManager.getSealTimePosition());
        } else {
            sig.setFormat(0);
            sig.setFontName(null);
            sig.setFontSize(0);
            sig.setColor(0);
            sig.setPosition(null);
        }

        sig.setContent(source.getBytes("GBK"));
        sig.setCert(sealCert.getCert().getCertB64());
        sig.setSealBase64(sealInfo.getSealBase64());

        // The certificate list holds just the signing certificate.
        List<String> strList = new ArrayList<String>();
        strList.add(sealCert.getCert().getCertB64());
        sig.setCertificates(strList);

        String result = "";
        try {
            result = gen.SESignatureToBase64(sig, sealCert);
        } catch (UnknownFormatConversionException e) {
            e.printStackTrace();
            throw e;
        }

        // Each generated signature is verified against source; any non-zero result replaces it
        // with "-2", which addSealTask reports as an invalid certificate or seal.
        if (result != "" && result != null) {
            if (!(verifySignature(result, source).getResult() == 0)) {
                result = "-2";
            }
        }

        return result;
    }

    /**
     * Clears targetLayout and adds one RelativeLayout stacking a title, the seal image drawn from
     * signedValue and isPass, a label and the raw signature text. Each child gets a generated id
     * because the BELOW rules refer to the view above by id.
     */
    public void showSeal(String signedValue, int isPass,
                         ViewGroup targetLayout) throws Exception {
        targetLayout.removeAllViews();
        RelativeLayout root = new RelativeLayout(context);
        root.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView tvSealTitle = new TextView(context);
        tvSealTitle.setId(Utils.generateViewId());
        tvSealTitle.setText("印章");
        root.addView(tvSealTitle, params0);

        SealImage sealImage = new SealImage(context, signedValue, isPass);
        sealImage.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, tvSealTitle.getId());
        root.addView(sealImage, params);

        TextView tvSignBody = new TextView(context);
        tvSignBody.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.BELOW, sealImage.getId());
        tvSignBody.setText("签名值");
        root.addView(tvSignBody, params1);

        TextView tvSignValue = new TextView(context);
        tvSignValue.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.BELOW, tvSignBody.getId());
        tvSignValue.setText(signedValue);
        root.addView(tvSignValue, params2);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        targetLayout.addView(root, layoutParams);
    }

    /**
     * Edition 1 uses the local verifier with an empty URL; any other edition uses the server
     * verifier at netServerUrl. Both pass 1 as the third argument, and the caller treats result 0
     * as valid.
     */
    public Result verifySignature(String signatureResult, String source)
            throws Exception {
        Result result = null;
        if (ConfigManager.getSealEdition() == 1) {
            result = SignatureVerifyFactory.getInstance(1, context, "").verify(
                    signatureResult, source, 1);
        } else {
            result = SignatureVerifyFactory.getInstance(2, context,
                    netServerUrl).verify(signatureResult, source, 1);
        }
        return result;
    }

    /**
     * Same edition split as verifySignature, but it returns one ResultDetail per check, limited by
     * items.
     */
    public List<ResultDetail> verifySignatureDetail(String signatureResult,
                                                    String source, int items) throws Exception {
        List<ResultDetail> resultDetail;
        if (ConfigManager.getSealEdition() == 1) {
            resultDetail = SignatureVerifyFactory.getInstance(1, context, "")
                    .verifyDetail(signatureResult, source, 1, items);
        } else {
            resultDetail = SignatureVerifyFactory.getInstance(2, context,
                    netServerUrl).verifyDetail(signatureResult, source, 1, items);
        }
        return resultDetail;
    }

    /**
     * Turns each detail into a label with a pass or fail mark and shows them in a list dialog;
     * tapping any row closes it.
     */
    public void showVerifySignatureDetail(
            List<ResultDetail> checkedResults) {
        List<String> resStr = new ArrayList<String>();

        for (ResultDetail rd : checkedResults) {
            resStr.add(getVerifyNameByType(rd.getType(), rd.getResult()));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        ListView lv = new ListView(context);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, resStr);
        lv.setAdapter(adapter);
        builder.setView(lv);
        builder.create();
        final Dialog dialogAlerted = builder.show();

        final WindowManager.LayoutParams params = dialogAlerted.getWindow()
                .getAttributes();
        dialogAlerted.getWindow().setAttributes(params);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                dialogAlerted.dismiss();
            }
        });
    }

    /**
     * Empties the cached lists and re-lists the provider's devices, containers and certificates. A
     * NullPointerException there is reported to the user as missing file-read permission.
     */
    public void reset() {
        sealparsers.clear();
        sealCerts.clear();
        try {
            providerManager.listDevice();
            providerManager.listContainer();
            providerManager.listCert();
        } catch (DeviceException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            Toast.makeText(context,"无文件读取权限！",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps one check type, a single power-of-two flag such as 1, 8 or 4096, to a label followed by
     * ✔ when code is 0 and ✘ otherwise. For example, type 8 with code 0 gives "印章时间:✔". Unknown
     * types return an empty string, which still shows as a blank row.
     */
    public String getVerifyNameByType(int type, int code) {
        String result = "";
        switch (type) {
            case 1:
                result = "印章签名:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;
            case 2:
                result = "签发者证书:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;
            case 4:
                result = "印章状态:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;
            case 8:
                result = "印章时间:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;
            case 16:
                result = "时间戳状态:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;
            case 32:
                result = "时间戳签名:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;
            case 64:
                result = "时间戳证书:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;
            case 128:
                result = "时间戳摘要:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;
            case 256:
                result = "印章结果:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;
            case 512:
                result = "印章证书绑定:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;
            case 4096:
                result = "印章人证书:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;
            case 8192:
                result = "签名摘要:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;
            case 131072:
                result = "印章版本:";
                if (code != 0) {
                    result += "✘";
                } else {
                    result += "✔";
                }
                break;

            default:
                break;
        }
        return result;
    }

    // Get and set
    public SealManager getSealManager() {
        return sealManager;
    }

    public void setSealManager(SealManager sealManager) {
        this.sealManager = sealManager;
    }

    public List<ISealParser> getSealparsers() {
        return sealparsers;
    }

    public void setSealparsers(List<ISealParser> sealInfos) {
        this.sealparsers = sealInfos;
    }

    public List<SealCert> getSealCerts() {
        return sealCerts;
    }

    public void setSealCerts(List<SealCert> sealCerts) {
        this.sealCerts = sealCerts;
    }

    public ISealParser getSealChoosen() {
        return sealChoosen;
    }

    public void setSealChoosen(ISealParser sealInfoChoosen) {
        this.sealChoosen = sealInfoChoosen;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSignedResult() {
        return signedResult;
    }

    public void setSignedResult(String signedResult) {
        this.signedResult = signedResult;
    }

    /**
     * Looks up the label of this app's own package.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager
                .getApplicationLabel(applicationInfo);
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo(context);
        return info.versionName;
    }

    public int getVersionCode() {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Returns null when the package lookup throws, after printing the exception.
     */
    private PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * Clears the static font typeface cache, then stores one typeface for each supported font
     * name; it works on shared static state, so every instance sees the refreshed cache.
     */
    public static void loadFontTypeface(Context context) {

        TimeShowUtil.mFontTypeFace.clear();

        for (String fontName : TimeShowUtil.getSupportFontNameValue()) {
            Typeface fontFace = TimeShowUtil.getFontNameTypeface(context,
                    fontName);
            TimeShowUtil.mFontTypeFace.put(fontName, fontFace);
        }
    }
}
