/*
 * Lists the device's signing certificates and the seals bound to them, stamps text with a chosen
 * seal into a signed value, verifies such values and shows the result in views and dialogs.
 * loadSeals and loadCerts fill the shared lists of certificates, seal parsers and seal beans, and
 * the signing, login and password methods search those lists, so a loader has to run before them.
 * showSeals picks a parser and stores it, the text and the target layout in fields, then submits
 * background tasks that read those fields. Depending on the edition, a validity check may run
 * first and chain into stamping, which renders the result and saves it to preferences. installSeal
 * and reset clear the lists and make the provider list its devices again.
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
import com.tellafen.crypto.exception.SetPasswordException;
import com.tellafen.crypto.exception.SignException;
import com.tellafen.crypto.imp.DigestImp;
import com.quasadex.base.ConfigManager;
import com.quasadex.base.SealManager;
import com.quasadex.base.server.HttpException;
import com.quasadex.base.server.ResponseDataException;
import com.quasadex.base.server.ServerResponseException;
import com.quasadex.seal.app.adapt.SealListAdapter;
import com.quasadex.seal.app.bean.CertBean;
import com.quasadex.seal.app.bean.PicBean;
import com.quasadex.seal.app.bean.SealBean;
import com.quasadex.seal.app.bean.SignResult;
import com.quasadex.seal.app.config.GetServerTime;
import com.quasadex.seal.app.config.TimeShowUtil;
import com.quasadex.seal.app.interfaces.HSealImage;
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

public class SealFactory {

	/**
	 * Verification code passed to showSeal when a stamp is rendered; it stays 0 until
	 * confrimSealTask stores a verifySignature result.
	 */
	private int checkedResult;
	/**
	 * Output of addSeal as stored by addSealTask: a base64 signed value, an empty string, or one
	 * of the codes "-1" and "-2".
	 */
	private String signedResult;
	private ViewGroup targetLayout;
	private SealManager sealManager = null;
	private ProviderManager providerManager = null;
	/**
	 * Read once from the local config in the constructor and passed to the verifier whenever the
	 * edition is not 1.
	 */
	private String netServerUrl = null;
	/**
	 * Kept index-aligned with seallists: loadSeals adds one parser and one bean together for every
	 * seal found.
	 */
	private List<ISealParser> sealparsers = null;
	private List<SealCert> sealCerts = null;
	private List<CertBean> certlists = null;
	private List<SealBean> seallists = null;
	private SignResult result = null;
	private Context context = null;
	private ConfigManager configManager = null;
	/**
	 * Written by showSeals, directly or from the list click, and read by the background tasks, so
	 * it must be set before they are submitted.
	 */
	private ISealParser sealChoosen = null;
	/**
	 * Written on the worker side of sealValidTask and read in its onSuccess; only the value 1 lets
	 * stamping proceed.
	 */
	private int sealValidCode = 0;
	private String source = null;

	public SealFactory(Context context) {
		this.context = context;
		this.sealManager = new SealManager(context);
		this.configManager = new ConfigManager(context);
		sealCerts = new ArrayList<SealCert>(); 
		sealparsers = new ArrayList<ISealParser>();
		certlists = new ArrayList<CertBean>();
		seallists = new ArrayList<SealBean>();
		
		// Static assignment, so every user of Config sees the context of the most recently built
		// factory.
		Config.mContext = context;
		netServerUrl = this.sealManager.getConfig().getLocalKeyValue("android.seal.net.server.url");
		try {
			this.providerManager = ProviderManager.Factory.getInstance(context);
			// Providers are loaded from the crypto.xml asset only on first use; an already
			// initialised manager keeps its current providers.
			if (!providerManager.isInited()) {
				CryptoConfigFactory factory = CryptoConfigFactory
						.getInstance(context);
				CryptoConfig cryptoConfig = factory.create(context, context.getAssets().open("crypto.xml"));
				List<Provider> providers = cryptoConfig.createProviders();
				providerManager.addProviders(providers);
				providerManager.initialize();
			}
		} catch (Exception e) {
			// Any failure here is only printed, so construction still completes even if the
			// provider setup did not.
			e.printStackTrace();
		}
	}

	public void installSeal(String sn) throws HttpException, CryptoException, ResponseDataException, ServerResponseException, IOException{
		this.sealManager.installSeal(sn);
		// After installation the lists are cleared and the provider re-lists its certificates, so
		// loadSeals must run again before stamping.
		this.reset();
	}
	
	
	public List<SealBean> loadSeals() throws CryptoException {
		this.getSealCerts().clear();
		this.getSeallists().clear();
		this.getSealparsers().clear();
		// The loop is bounded by the provider's certificate count, not by the size of the returned
		// list.
		int j = this.providerManager.getCertCount();
		List<Cert> certs = this.providerManager.getCerts();
		List<ISealParser> sis = null;
		if (certs != null) {
			for (int i = 0; i < j; i++) {
				final Cert c = certs.get(i);
				// Only signing certificates are kept; the other certificates never reach
				// sealCerts.
				if (c.isSignCert())
					this.sealCerts.add(new SealCert(c));
			}
		}
		Iterator<SealCert> i = this.sealCerts.iterator();
		while (i.hasNext()) {
			final SealCert sc = i.next();
			final Cert c = sc.getCert();
			sis = null;
			try {
				// A lookup failure for one certificate is printed and that certificate simply
				// contributes no seals. For example, with two signing certificates where the first
				// has 2 seals and the second lookup throws, sealCerts holds 2 entries while
				// seallists and sealparsers hold 2 each.
				sis = this.sealManager.getSealParserListByCert(c);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (sis != null) {
				Iterator<ISealParser> it = sis.iterator();
				while (it.hasNext()) {
					SealBean bean = new SealBean();
					final ISealParser parser = it.next();
					bean.setCertSn(c.getSerialNumber().toString());
					bean.setSealName(parser.getSealName());
					bean.setSealSn(parser.getSerialNumber());
					this.seallists.add(bean);
					this.sealparsers.add(parser);
				}
			}
		}
		// Returns the field itself, so the next loadSeals call clears the list the caller holds.
		return this.seallists;
	}
	
	public void getInstallCode(String phone) throws HttpException, ResponseDataException, ServerResponseException, IOException{
		this.sealManager.getInstallCode(phone);
	}
	
	public String getInstallCodeByCert(String certSn, String pwd) throws IOException, SignException, ConnectionException,  ServerResponseException, ResponseDataException, LoginException, CertException, CertDetachedContainerException, HttpException {
		List<Cert> certs = this.providerManager.getCerts();
		Cert cert = null;
		// There is no break, so if two certificates share a serial number the last one wins.
		for (Cert temp:certs){
			if (temp.getSerialNumber().toString().equals(certSn)){
				cert = temp;
			}
		}
		if (cert != null){
			 return this.sealManager.getInstallCodeByCert(cert, pwd);
		}else{
			// When no serial matches, a fixed message string comes back instead of an install
			// code, so callers get a String either way.
			return "没有找到对应的证书";
		}
	}

	public List<CertBean> loadCerts() throws CryptoException {
		// Only certlists and sealCerts are cleared here; seallists and sealparsers keep whatever
		// loadSeals last put in them.
		this.getCertlists().clear();
		this.getSealCerts().clear();
		int j = this.providerManager.getCertCount();
		List<Cert> certs = this.providerManager.getCerts();

		if (certs != null) {
			CertBean bean = null;

			for (int i = 0; i < j; i++) {
				// A bean is created for every certificate, but only signing certificates are
				// filled in and added. The algorithm stays unset for a key that is neither SM2 nor
				// RSA.
				bean = new CertBean();
				final Cert c = certs.get(i);
				if (c.isSignCert()) {
					bean.setCn(c.getSubjectItem(0, 0));
					bean.setEndDate(c.getNotAfterDateString());
					bean.setSn(c.getSerialNumber().toString());
					bean.setCertG(c.getSubjectItem(7, 0));
					// 证书算法信息
					if (c.isSM2Cert()) {
						bean.setAlg("SM2");
					} else if (c.isRSACert()) {
						bean.setAlg("RSA");
					}
					this.sealCerts.add(new SealCert(c));
					this.certlists.add(bean);
				}
			}
			return this.certlists;
		}

		return this.certlists;
	}

	public void showSeals(final String source, final ViewGroup targetLayout) {
		// Exactly one parser is used directly. With zero or several, the list dialog is shown, and
		// with zero it is empty.
		if (!this.getSealparsers().isEmpty() && this.getSealparsers().size() == 1) {
			this.sealChoosen = this.getSealparsers().get(0);
			this.source = source;
			this.targetLayout = targetLayout;
			// Edition 2 checks the seal's status on the server first, and that task submits
			// addSealTask only for status 1; other editions stamp at once.
			if (ConfigManager.getSealEdition() == 2)	
				TaskManager.getManager().submit(sealValidTask);
			else
				TaskManager.getManager().submit(addSealTask);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			ListView lv = new ListView(context);
			final SealListAdapter sealListAdapter = new SealListAdapter(context, this.getSealparsers());
			lv.setAdapter(sealListAdapter);
			builder.setView(lv);
			builder.create();
			final Dialog dialogAlerted = builder.show();

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The fields are assigned inside the click because the user picks only after
					// the dialog is shown; the tasks read them when they run.
					sealChoosen = (ISealParser) sealListAdapter.getItem(position);
					dialogAlerted.dismiss();
					SealFactory.this.source = source;
					SealFactory.this.targetLayout = targetLayout;
					if (ConfigManager.getSealEdition() == 2)
						TaskManager.getManager().submit(sealValidTask);
					else
						TaskManager.getManager().submit(addSealTask);
				}
			});
		}
	}

	/**
	 * Finds the parser and bean by seal serial, then the certificate by the bean's certificate
	 * serial, and builds the signature. It returns "-1" if no parser matches, "-3" when a
	 * timestamp is required but there is no network, "-2" when the timestamp request returns null,
	 * "-4" when the fresh signature fails verification, or otherwise the base64 signature.
	 */
	public String SignSeal(String sealSn, String source) throws Exception {
		SealCert sealCert = null;
		ISealParser sealInfo = null;
		SealBean bean = null;
		
		Iterator<ISealParser> i = this.getSealparsers().iterator();
		while (i.hasNext()) {
			final ISealParser parser = i.next();
			if (parser.getSerialNumber().equals(sealSn))
				sealInfo = parser;
		}
		
		Iterator<SealBean> j = this.getSeallists().iterator();
		while (j.hasNext()) {
			SealBean temp = j.next();
			if (temp.getSealSn().equals(sealSn)){
				bean = temp;
			}
		}
		if (sealInfo == null) {
			return "-1";
		}
		
		Iterator<SealCert> s = this.getSealCerts().iterator();
		while (s.hasNext()) {
			final SealCert sc = s.next();
			
			if (bean.getCertSn().equals(sc.getCert().getSerialNumber().toString())){
				sealCert = sc;
				break;
			}
		}

		ISESignatureUtil gen = null;
		Signature sig = new Signature();
		byte[] mdRes = null;
		// The content digest follows the key type: SM3 for SM2 certificates and SHA-1 for RSA,
		// both over the GBK bytes of the source.
		if (sealCert.getCert().isSM2Cert()) {
			gen = SESigntureUtilFactory.getInstance(sealInfo
					.getSealFormatType());
			DigestImp md = new DigestImp();
			md.init("SM3");
			mdRes = md.digest(source.getBytes("GBK"));
			sig.setDigest(mdRes);
		} else if (sealCert.getCert().isRSACert()) {
			gen = SESigntureUtilFactory.getInstance(sealInfo
					.getSealFormatType());
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			mdRes = md.digest(source.getBytes("GBK"));
			sig.setDigest(mdRes);
		}

		sig.setSignCertNotAfter(sealCert.getCert().getNotAfter());
		sig.setSignCertSN(sealCert.getCert().getSerialNumber().toString());
		sig.setSignCertDN(new DN(sealCert.getCert().getIssuer()));
		sig.setAppName(ConfigManager.getBaseSealAppName());
		sig.setAppVersion(ConfigManager.getBaseSealAppVersion());
		sig.setSoftVersion(ConfigManager.getBaseSealVersion());
		sig.setSoftVersionType(ConfigManager.getSealEdition());
		sig.setDocName("TestDoc");

		HostInfo hostInfo = new HostInfo(context);
		sig.setComputerName(hostInfo.getHostName());
		sig.setHostIp(hostInfo.getIP());
		sig.setHostMac(hostInfo.getMAC());
		sig.setVersion(1);
		// With timestamps on, the authority is sent a hash of the content digest, not the content.
		// On the RSA path, for example, the 20-byte SHA-1 digest is hashed again with SHA1 or SM3,
		// depending on the config flag.
		if (ConfigManager.getSealTimestampEnable()) {
			if (!Utils.isConnect(context)) {
				return "-3";
			}
			String url = ConfigManager.getSealTimestampUrl();
			String digestAlg;
			if(!ConfigManager.getSealTimestampAlg()){
				digestAlg = "SHA1";
			}else{
				digestAlg = "SM3";
			}
			MessageDigest hash = MessageDigest.getInstance(digestAlg);
			String result = TSGenerator.getTSResponseBase64(
					url,
					hash.digest(mdRes),
					digestAlg, true);
			if(result == null){
				return "-2";
			}else{
				sig.setTimestamp(result);
				Date date = null;
				// When a token timestamp is present, the local time info is explicitly left null.
				sig.setTimeInfo(date);
			}
		} else {
			Date time;
			// Without a timestamp authority, edition 2 takes the time from the server's getTime.do
			// endpoint, and other editions use the device clock.
			if (ConfigManager.getSealEdition() ==  2) {
				time = GetServerTime.getTime(ConfigManager.getSealServerNetUrl() + "/getTime.do");
			} else {
				time = new Date();
			}
			sig.setTimeInfo(time);
			// The empty string marks that there is no timestamp on this path; addSeal passes null
			// instead.
			sig.setTimestamp("");
		}
		// When the time is not shown, the format, size and colour are zeroed and the font and
		// position are nulled, so no stamp-time styling is carried.
		if(ConfigManager.getShowTime()){
			sig.setFormat(ConfigManager.getSealTimeFormat());
			sig.setFontName(ConfigManager.getSealTimeFontName());
			sig.setFontSize(ConfigManager.getSealTimeFontSize());
			sig.setColor(ConfigManager.getSealTimeFontColor());
			sig.setPosition(ConfigManager.getSealTimePosition());
		} else {
			sig.setFormat(0);
			String none = null;
			sig.setFontName(none);
			sig.setFontSize(0);
			sig.setColor(0);
			sig.setPosition(none);
		}
		

		sig.setContent(source.getBytes("GBK"));
		sig.setCert(sealCert.getCert().getCertB64());
		sig.setSealBase64(sealInfo.getSealBase64());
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
		// Round-trip check: the new value is verified against the same source, and any result
		// other than 0 replaces it with "-4".
		if(result != "" && result != null){
			if(this.verifySignature(result, source).getResult() != 0){
				result = "-4";
			}
		}
		return result;
	}
	
	public boolean ChangePassword(String sn,String oldpass,String newpass) throws SetPasswordException, DeviceException, CertDetachedContainerException{
		// Only certificates already in sealCerts are found, so a loader must run first. It returns
		// false when none matches; setPassword failures propagate.
		Iterator<SealCert> s = this.getSealCerts().iterator();
		while (s.hasNext()) {
			SealCert temp = s.next();
			if(temp.getCert().getSerialNumber().toString().equals(sn)){
				temp.getCert().getContainer().getDevice()
						.setPassword(oldpass, newpass);
				return true;
			}
		}
		return false;
	}
	
	public boolean Login(String certSn,String password) throws LoginException, ConnectionException, UnsupportedEncodingException, CertDetachedContainerException, SignException, CertException{
		Iterator<SealCert> s = this.getSealCerts().iterator();
		while (s.hasNext()) {
			SealCert temp = s.next();
			if (temp.getCert().getSerialNumber().toString().equals(certSn)){
				// If a session is already open, it is closed and reopened so the given password is
				// checked again. True means login returned without throwing.
				boolean isLogin = temp.getCert().getContainer().getDevice().isLogined();
				if (!isLogin){
					temp.getCert().getContainer().getDevice()
						.login(password);
				}else{
					temp.getCert().getContainer().getDevice().logout();
					temp.getCert().getContainer().getDevice()
						.login(password);
				}
					return true;
			}
		}
		return false;
	}
	
	
	
	public SignResult Sign(String sn,String password,String source) throws LoginException, ConnectionException, UnsupportedEncodingException, CertDetachedContainerException, SignException, CertException{
		SignResult result = null;
		// Returns null when no certificate matches the serial. If the certificate is neither RSA
		// nor SM2, the result carries only the certificate.
		Iterator<SealCert> s = this.getSealCerts().iterator();
		while (s.hasNext()) {
			SealCert temp = s.next();
			if (temp.getCert().getSerialNumber().toString().equals(sn)){
				result = new SignResult();
				boolean isLogin = temp.getCert().getContainer().getDevice().isLogined();
				// Login is attempted only if the device has no open session, so an existing
				// session is reused and the password is not checked again.
				if (!isLogin){
					temp.getCert().getContainer().getDevice()
							.login(password);
				}
				if (temp.getCert().isRSACert()){
					// Unlike the seal methods, which digest GBK bytes, this signs the UTF-8 bytes
					// of the source and base64-encodes the raw signature.
					result.setSignature(new String(Base64.encode(temp.getCert().sign("SHA1WithRSA", source.getBytes("utf-8")))));
				}else if(temp.getCert().isSM2Cert()){
					result.setSignature(new String(Base64.encode(temp.getCert().sign("SM3WithSM2", source.getBytes("utf-8")))));
				}
				result.setCertB64(temp.getCert().getCertB64());
				return result;
			}
		}
		return result;
	}
	
	/**
	 * 用指定印章对原文盖章
	 * @param source
	 * @param sealInfo
	 * @return 签章值；"-1" 无法获取时间戳，"-2" 签章验证失败
	 * @throws Exception 
	 */
	public String addSeal(String source,ISealParser sealInfo) throws Exception{
		SealCert sealCert = null;
		final ISealParser si;
		si = sealInfo;
		// The first matching certificate wins. A parser that embeds a certificate is matched by
		// its base64 text; otherwise the certificate identity parsed from each candidate is
		// compared with the parser's binding value.
		Iterator<SealCert> i = this.getSealCerts().iterator();
		while (i.hasNext()) {
			final SealCert sc = i.next();
			String cert = si.getCert();
			if (cert != null){
				// Removes every CR and LF from the device certificate's base64, so line-wrapped
				// text can equal the unwrapped copy held in the seal.
				if (si.getCert().equals(sc.getCert().getCertB64().replaceAll("\r|\n", ""))){
					sealCert = sc;
					break;
				}
			}else {
				HSCertParse parse = new HSCertParse(sc.getCertBase64());
				String certId = parse.getCertIdentity();
				String certId1 = si.getCertBindingValue();
				if (certId.equals(certId1)){
					sealCert = sc;
					break;
				}
			}
			
		}
		
		ISESignatureUtil gen = null;
		Signature sig = new Signature();
		byte[] mdRes = null;
		String digestAlg = null;
		if(sealCert.getCert().isSM2Cert()){
			gen = SESigntureUtilFactory.getInstance(si.getSealFormatType());
			DigestImp md = new DigestImp();
			md.init("SM3");
			// digestAlg is chosen together with the content digest and reused as the timestamp
			// hash algorithm, so the two always agree here.
			digestAlg = "SM3";
			mdRes = md.digest(source.getBytes("GBK"));
			sig.setDigest(mdRes);
		}else if(sealCert.getCert().isRSACert()){
			gen = SESigntureUtilFactory.getInstance(si.getSealFormatType());
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			digestAlg = "SHA1";
			mdRes = md.digest(source.getBytes("GBK"));
			sig.setDigest(mdRes);
		}
		sig.setSignCertNotAfter(sealCert.getCert().getNotAfter());
		sig.setSignCertSN(sealCert.getCert().getSerialNumber().toString());
		sig.setSignCertDN(new DN(sealCert.getCert().getIssuer()));
		sig.setAppName(ConfigManager.getBaseSealAppName());
		sig.setAppVersion(ConfigManager.getBaseSealAppVersion());
		sig.setSoftVersion(ConfigManager.getBaseSealVersion());
		sig.setSoftVersionType(ConfigManager.getSealEdition());
		sig.setDocName("TestDoc");
		
		HostInfo hostInfo = new HostInfo(context);
		sig.setComputerName(hostInfo.getHostName());
		sig.setHostIp(hostInfo.getIP());
		sig.setHostMac(hostInfo.getMAC());
		
		if (ConfigManager.getSealTimestampEnable()){
			if (!Utils.isConnect(context)){
				// A missing network and a failed timestamp both map to "-1", as the Javadoc
				// states.
				return "-1";
			}
			String url = ConfigManager.getSealTimestampUrl();
			MessageDigest hash = MessageDigest.getInstance(digestAlg);
			String timestamp = TSGenerator.getTSResponseBase64(url, hash.digest(mdRes), digestAlg, true);
			if(timestamp == null){
				return "-1";
			}else{
				sig.setTimestamp(timestamp);
				Date date = null;
				sig.setTimeInfo(date);
			}
		}else {
			Date time;
			if (ConfigManager.getSealEdition() ==  2) {
				time = GetServerTime.getTime(ConfigManager.getSealServerNetUrl() + "/getTime.do");
			} else {
				time = new Date();
			}
			sig.setTimeInfo(time);
			// The timestamp is null on this path, where SignSeal passes an empty string.
			sig.setTimestamp(null);
		}
		if (ConfigManager.getShowTime()){
			sig.setFormat(ConfigManager.getSealTimeFormat());
			sig.setFontName(ConfigManager.getSealTimeFontName());
			sig.setFontSize(ConfigManager.getSealTimeFontSize());
			sig.setColor(ConfigManager.getSealTimeFontColor());
			sig.setPosition(ConfigManager.getSealTimePosition());
		}else {
			sig.setFormat(0);
			sig.setFontName(null);
			sig.setFontSize(0);
			sig.setColor(0);
			sig.setPosition(null);
		}
		sig.setContent(source.getBytes("GBK"));
		sig.setCert(sealCert.getCert().getCertB64());
		sig.setSealBase64(si.getSealBase64());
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
		// Any nonzero verification result turns the value into "-2", which addSealTask reports to
		// the user.
		if(result != "" && result != null){
			if(this.verifySignature(result, source).getResult() != 0){
				result = "-2";
			}
		}
		return result;
	}
	/**
	 * 在目标布局中显示印章图片和签名值
	 * @param signedValue
	 * @param isPass
	 * @param targetLayout
	 */
	public void showSeal(String signedValue, int isPass,
			ViewGroup targetLayout) {
		// Existing children are removed first, so repeated calls replace the stamp instead of
		// stacking it.
		targetLayout.removeAllViews();
		
		RelativeLayout root = new RelativeLayout(context);
		// Each view gets a generated id because the BELOW rules resolve siblings by id; this
		// chains the title, then the image, then the label, then the value.
		root.setId(Utils.generateViewId());

		TextView tvSealTitle = new TextView(context);
		tvSealTitle.setId(Utils.generateViewId());
		RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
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
	
	public PicBean showSeal(String signedValue, int isPass){
		HSealImage sealImage = new HSealImage(context, signedValue, isPass);
		// Returns null when HSealImage produced no parser for the value, so callers must check
		// before using the picture.
		if (sealImage.getParser() != null){
			return sealImage.getPicBean();
		}
		return null;
	}

	/**
	 * 验证电子签名
	 * @param signatureResult
	 * @param source
	 * @return
	 * @throws Exception 
	 */
	public Result verifySignature(String signatureResult,
			String source) throws Exception {
		Result result;
		// Edition 1 uses the verifier created with an empty URL; every other edition uses the one
		// built with netServerUrl from the constructor.
		if (ConfigManager.getSealEdition() == 1) {
			result = SignatureVerifyFactory.getInstance(1, context, "").verify(
					signatureResult, source, 1);
		} else {
			result = SignatureVerifyFactory.getInstance(2, context,
					netServerUrl).verify(signatureResult, source, 1);
		}
		return result;
	}
	
	public List<ResultDetail> verifySignatureDetail(String signatureResult, String source, int items) throws Exception{
		List<ResultDetail> resultDetail;
		// Same edition split as verifySignature; items is passed through unchanged to select which
		// checks are reported.
		if (ConfigManager.getSealEdition() == 1) {
			resultDetail = SignatureVerifyFactory.getInstance(1,
					context, "").verifyDetail(signatureResult, source, 1, items);
		} else {
			resultDetail = SignatureVerifyFactory.getInstance(2,
					context, netServerUrl).verifyDetail(signatureResult, source, 1,
					items);
		}
		return resultDetail;
	}

	/**
	 * 显示验签详情
	 * @param checkedResults
	 */
	public void showVerifySignatureDetail(List<ResultDetail> checkedResults) {
		// Each detail becomes a label with a mark. Types that getVerifyNameByType does not know
		// give an empty string and still appear as a blank row.
		List<String> resStr = new ArrayList<String>();
		for (ResultDetail rd : checkedResults) {
			resStr.add(getVerifyNameByType(rd.getType(), rd.getResult()));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		ListView lv = new ListView(context);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, resStr);
		lv.setAdapter(adapter);
		builder.setView(lv);
		builder.create();
		final Dialog dialogAlerted = builder.show();
		WindowManager.LayoutParams params = dialogAlerted.getWindow().getAttributes();
		dialogAlerted.getWindow().setAttributes(params);
		// Tapping any row only closes the dialog.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialogAlerted.dismiss();
			}
		});
	}

	
	public void reset(){
		// Clears parsers and certificates but not seallists or certlists, which keep their last
		// contents until the next load.
		this.sealparsers.clear();
		this.sealCerts.clear();
		try {
			// Devices are listed before containers and containers before certificates, matching
			// how certificates reach their devices in this class.
			this.providerManager.listDevice();
			this.providerManager.listContainer();
			this.providerManager.listCert();
		}catch(com.tellafen.crypto.exception.DeviceException e){
			e.printStackTrace();
		}catch(NullPointerException e){
			Toast.makeText(context, "无文件读取权限！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the seal server for the chosen seal's status. A successful query returns 1 and an
	 * exception is printed and returns 3, so only a real reply sets sealValidCode.
	 */
	Task sealValidTask = new Task() {

		@Override
		protected void onBegin() {
		}

		@Override
		protected int doBackground() throws Exception {
			try {
				sealValidCode = sealManager
						.getSealStatusInSealServer(
								sealChoosen.getSerialNumber(), 0L);
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 3;
		}

		@Override
		protected void onSuccess() {
			// Only status 1 chains into addSealTask. Statuses 2 to 4 each show their own message,
			// and any other value shows nothing.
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
		protected void onError(int error, String msg) {
			Toast.makeText(context, "无效印章", Toast.LENGTH_LONG).show();
		}

		@Override
		protected void onException(Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}

	};

	Task addSealTask = new Task() {
		// The progress dialog opened in onBegin is dismissed in onSuccess and onException.
		private ProgressDialog dialog;
		@Override
		protected void onBegin() {
			this.dialog = ProgressDialog.show(context, "加载", "正在盖章...");
		}

		@Override
		protected int doBackground() throws Exception {
			// Reads source and sealChoosen from the fields set by showSeals.
			signedResult = addSeal(source, sealChoosen);
			return 1;
		}

		@Override
		protected void onSuccess() {
			this.dialog.dismiss();
			// An empty result shows nothing. The two known codes get messages, and anything else
			// is treated as a signed value.
			if("".equals(signedResult)){
				return;
			}else if("-1".equals(signedResult)){
				Toast.makeText(context, "网络不可用，无法链接时间戳服务器！", Toast.LENGTH_LONG).show();
			}else if("-2".equals(signedResult)){
				Toast.makeText(context, "证书或印章无效", Toast.LENGTH_LONG).show();
			}else{
				try{
					showSeal(signedResult,checkedResult, targetLayout);
					// The value, the current checkedResult and the layout id are saved in the
					// "appseal" preferences; commit writes them synchronously.
					final SharedPreferences sp = context.getSharedPreferences("appseal",Context.MODE_PRIVATE);
					final SharedPreferences.Editor ed = sp.edit();
					ed.putString("signedResult",signedResult);
					ed.putInt("checkedResult",checkedResult);
					ed.putInt("targetLayout", targetLayout.getId());
					ed.commit();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onError(int error, String msg) {
		}

		@Override
		protected void onException(Exception e) {
			this.dialog.dismiss();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	};

	
	Task confrimSealTask = new Task(){

		@Override
		protected void onBegin() {
		}

		@Override
		protected int doBackground() throws Exception {
			// Verifies the stored signedResult against the stored source and re-renders with the
			// returned code.
			checkedResult = verifySignature(signedResult,
					source).getResult();
			return 1;
		}

		@Override
		protected void onSuccess() {
			try {
				showSeal(signedResult, checkedResult, targetLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onError(int error, String msg) {
		}

		@Override
		protected void onException(Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	};
	
	
	public List<CertBean> getCertlists() {
		return certlists;
	}

	public void setCertlists(List<CertBean> certlists) {
		this.certlists = certlists;
	}
	
	public SealManager getSealManager() {
		return sealManager;
	}

	public void setSealManager(SealManager sealManager) {
		this.sealManager = sealManager;
	}

	public List<ISealParser> getSealparsers() {
		return sealparsers;
	}

	/**
	 * Replacing a list here swaps the instance that the loaders later clear and refill.
	 */
	public void setSealparsers(List<ISealParser> sealInfos) {
		this.sealparsers = sealInfos;
	}

	public List<SealCert> getSealCerts() {
		return sealCerts;
	}
	
	public List<SealBean> getSeallists() {
		return seallists;
	}




	public void setSeallists(List<SealBean> seallists) {
		this.seallists = seallists;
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
	
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			// The label is read from this application's own package info.
			packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (String) packageManager
				.getApplicationLabel(applicationInfo);
	}
	
	public String getVersionName(){
		return getPackageInfo(context).versionName;
	}
	
	public int getVersionCode(){
		return getPackageInfo(context).versionCode;
	}
	
	
	/**
	 * Returns null when the lookup throws, after printing the error; the flag asks for
	 * configuration data along with the package info.
	 */
	private android.content.pm.PackageInfo getPackageInfo(Context context) {
		android.content.pm.PackageInfo pi = null;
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
	
	
	public static void loadFontTypeface(Context context) {
		// The shared cache is rebuilt from scratch, with one typeface per supported font name, so
		// earlier entries are dropped.
		TimeShowUtil.mFontTypeFace.clear();

		for (String fontName : TimeShowUtil.getSupportFontNameValue()) {
			Typeface fontFace = TimeShowUtil.getFontNameTypeface(context,
					fontName);
			TimeShowUtil.mFontTypeFace.put(fontName, fontFace);
		}
	}
	
	/**
	 * The known types are single-bit values. The result is the type's label followed by ✔ for code
	 * 0 or ✘ otherwise. For example, type 16 with code 0 gives the timestamp status label plus ✔,
	 * while type 3 matches no case and returns "" with no mark.
	 */
	public String getVerifyNameByType(int type,int code){
		String result = "";
		switch(type){
		case 1:
			result += "印章签名:";
			break;
		case 2:
			result += "签发者证书:";
			break;
		case 4:
			result += "印章状态:";
			break;
		case 8:
			result += "印章时间:";
			break;
		case 16:
			result += "时间戳状态:";
			break;
		case 32:
			result += "时间戳签名:";
			break;
		case 64:
			result += "时间戳证书:";
			break;
		case 128:
			result += "时间戳摘要:";
			break;
		case 256:
			result += "印章结果:";
			break;
		case 512:
			result += "印章证书绑定:";
			break;
		case 4096:
			result += "印章人证书:";
			break;
		case 8192:
			result += "签名摘要:";
			break;
		case 131072:
			result += "印章版本:";
			break;
		default:
			// 未知类型不显示结果标记
			return result;
		}
		if(code == 0){
			result += "✔"; 
		}else{
			result += "✘";
		}
		return result;
	}
}
