/*
 * Builds a signature over a document digest and returns its encoded bytes. generateSignature fills
 * a Signature with the digest and the certificate held by PDFCert. It adds ConfigManager settings,
 * the host name, IP and MAC, and either a timestamp token or a signing time. A factory then signs
 * and encodes it with the certificate. The last Signature built stays readable in mSignature.
 */
package com.quasadex.pdf.seal.sign;

import android.content.Context;

import com.tellafen.crypto.Cert;
import com.quasadex.base.ConfigManager;
import com.quasadex.pdf.seal.IPDFSeal;
import com.quasadex.pdf.seal.PDFException;
import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSign;
import com.quasadex.seal.app.Utils;
import com.quasadex.seal.app.config.GetServerTime;
import com.quasadex.seal.app.interfaces.HostInfo;
import com.quasadex.seal.app.interfaces.SealCert;
import com.quasadex.seseal.DN;
import com.quasadex.seseal.SESigntureUtilFactory;
import com.quasadex.seseal.Signature;
import com.quasadex.tsp.TSGenerator;

import org.bouncycastle.util.encoders.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 生成文档摘要的印章签名（印章或签名图片、证书、主机与时间信息），由证书签名。
 */
public class SealSigner {
    private final Context mContext;
    private final IPDFSeal mSeal;
    private final PDFCert mCert;
    /**
     * Replaced on each generateSignature call, and left set even when that call later fails.
     */
    public Signature mSignature;

    public SealSigner(Context context, IPDFSeal seal, PDFCert cert) {
        mContext = context;
        mSeal = seal;
        mCert = cert;
    }

    /** 证书所在设备须已登录。sealB64 为印章（盖章时），sign 为签名（签批时）。 */
    public byte[] generateSignature(String docName, byte[] digest, String sealB64, PDFSign sign) throws PDFException {
        // Called outside the try, so a failure here is not turned into a PDFException with code 4.
        Cert cert = mCert.getCert();
        try {
            mSignature = new Signature();
            mSignature.setVersion(1);
            mSignature.setDigest(digest);
            mSignature.setSignCertNotAfter(cert.getNotAfter());
            mSignature.setSignCertSN(cert.getSerialNumber().toString());
            mSignature.setSignCertDN(new DN(cert.getIssuer()));
            mSignature.setAppName(ConfigManager.getBaseSealAppName());
            mSignature.setAppVersion(ConfigManager.getBaseSealAppVersion());
            mSignature.setSoftVersion(ConfigManager.getBaseSealVersion());
            mSignature.setSoftVersionType(ConfigManager.getSealEdition());
            mSignature.setDocName(docName);
            HostInfo hostInfo = new HostInfo(mContext);
            mSignature.setComputerName(hostInfo.getHostName());
            mSignature.setHostIp(hostInfo.getIP());
            mSignature.setHostMac(hostInfo.getMAC());
            // The network is checked first, so an offline device fails at once with code 3 and no
            // request is made.
            if (ConfigManager.getSealTimestampEnable()) {
                if (!Utils.isConnect(mContext)) {
                    throw new PDFException(3, "网络不可用，无法连接时间戳服务器");
                }
                // The timestamp request carries a hash of the digest, not the digest itself. The
                // config flag picks SM3 or SHA1, both from the provider named by Cert.BC.
                String alg = ConfigManager.getSealTimestampAlg() ? "SM3" : "SHA1";
                String timestamp = TSGenerator.getTSResponseBase64(ConfigManager.getSealTimestampUrl(),
                        MessageDigest.getInstance(alg, Cert.BC).digest(digest), alg, true);
                if (timestamp == null) {
                    throw new PDFException(3, "获取时间戳失败");
                }
                mSignature.setTimestamp(timestamp);
            } else {
                // Without a timestamp, edition 2 takes the time from the seal server's getTime.do
                // and any other edition uses the device clock.
                mSignature.setTimeInfo(ConfigManager.getSealEdition() == 2
                        ? GetServerTime.getTime(ConfigManager.getSealServerNetUrl() + "/getTime.do") : new Date());
            }
            if (ConfigManager.getShowTime()) {
                mSignature.setFormat(ConfigManager.getSealTimeFormat());
                mSignature.setFontName(ConfigManager.getSealTimeFontName());
                mSignature.setFontSize(ConfigManager.getSealTimeFontSize());
                mSignature.setColor(ConfigManager.getSealTimeFontColor());
                mSignature.setPosition(ConfigManager.getSealTimePosition());
            } else {
                // With the time hidden only format 0 is stored, and the font, size, color and
                // position stay unset.
                mSignature.setFormat(0);
            }
            // Only a handwritten signature supplies picture content, and its Base64 text is
            // decoded to raw bytes.
            if (sign != null) {
                mSignature.setContent(Base64.decode(sign.getPicture()));
            }
            mSignature.setCert(cert.getCertB64());
            mSignature.setSealBase64(sealB64);
            List<String> certs = new ArrayList<>();
            certs.add(cert.getCertB64());
            mSignature.setCertificates(certs);
            // The format type comes from the seal, and format 1 is used when there is no seal, as
            // in the signature case.
            String result = SESigntureUtilFactory.getInstance(mSeal != null ? mSeal.getFormatType() : 1)
                    .SESignatureToBase64(mSignature, new SealCert(cert));
            return Base64.decode(result);
        } catch (PDFException e) {
            throw e;
        } catch (Exception e) {
            throw new PDFException(4, "生成签名结果失败: " + e.getMessage());
        }
    }
}
