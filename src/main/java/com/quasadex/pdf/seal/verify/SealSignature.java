/*
 * One signature read from a document, holding its raw signature bytes and the bytes it covers.
 * verifySignature stores a numeric result that isValid reads. A signature with a seal goes to a
 * verifier chosen by seal edition. One without a seal is checked here through its certificate's
 * validity, its signature over the TBS data and its digest of the signed content.
 */
package com.quasadex.pdf.seal.verify;

import android.content.Context;
import android.graphics.RectF;

import com.quasadex.base.ConfigManager;
import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.seseal.SESignatureParseFactory;
import com.quasadex.seseal.Signature;
import com.quasadex.seseal.verify.cert.HSCertParse;
import com.quasadex.seseal.verify.signature.SignatureVerifyFactory;

import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.util.encoders.Base64;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

/**
 * 文档中的一个签章：所在页、页内序号、签章域的位置（页面单位，左上角为原点）、
 * 印章签名与它所签的文档内容。
 */
public class SealSignature implements IPDFSignature {
    private final Context mContext;
    private final int mPage;
    private final int mIndex;
    private final int mAuthType;
    private final RectF mWidgetRect;
    private final byte[] mSignature;
    private final byte[] mSignedContent;
    /** -1 未验证，0 通过，其余为未通过的检查项 */
    private int mVerifyResult = -1;

    SealSignature(Context context, int page, int index, int authType, RectF widgetRect, byte[] signature, byte[] signedContent) {
        mContext = context;
        mPage = page;
        mIndex = index;
        mAuthType = authType;
        mWidgetRect = widgetRect;
        mSignature = signature;
        mSignedContent = signedContent;
    }

    @Override
    public void verifySignature() {
        // The parser and verifiers take Base64 text, so the raw bytes are encoded first.
        String signed = new String(Base64.encode(mSignature));
        try {
            Signature parser = (Signature) SESignatureParseFactory.getInstance(signed, 0);
            if (parser.getSeal() != null) {
                int edition = PDFApplication.getConfig().getSealEdition();
                // The verifier's result code is stored unchanged, and only 0 counts as valid.
                mVerifyResult = SignatureVerifyFactory.getInstance(edition, mContext, ConfigManager.getSealServerNetUrl())
                        .verify(signed, new String(Base64.encode(mSignedContent)), 2).getResult();
            } else {
                // 签批没有印章：验证签名人证书在签名时的有效期、签名人的签名与文档摘要
                X509Certificate cert = new HSCertParse(parser.getCert()).getCertificate();
                // The certificate must be valid at signing time. That is the stored time if
                // present, else the timestamp token's generation time, else now. An expired or
                // not-yet-valid certificate throws and lands in the catch.
                cert.checkValidity(parser.getTime() != null ? parser.getTime() : parser.getTimeStampB64() != null
                        ? new TimeStampResponse(Base64.decode(parser.getTimeStampB64())).getTimeStampToken().getTimeStampInfo().getGenTime()
                        : new Date());
                java.security.Signature verifier = java.security.Signature.getInstance(parser.getSignAlgorithm(), HSCertParse.BC);
                verifier.initVerify(cert.getPublicKey());
                verifier.update(parser.getTbs());
                // The digest algorithm follows the signature algorithm name: a name starting with
                // SM3, such as SM3withSM2, uses SM3, and any other uses SHA-1.
                String alg = parser.getSignAlgorithm().toUpperCase().startsWith("SM3") ? "SM3" : "SHA-1";
                boolean valid = verifier.verify(parser.getSignedValue()) && Arrays.equals(parser.getDigest(),
                        MessageDigest.getInstance(alg, HSCertParse.BC).digest(mSignedContent));
                mVerifyResult = valid ? 0 : 256;
            }
        } catch (Exception e) {
            // Any parse, certificate or crypto failure marks the signature invalid.
            mVerifyResult = Integer.MAX_VALUE;
        }
    }

    public boolean isValid() {
        return mVerifyResult == 0;
    }

    @Override
    public int getPage() {
        return mPage;
    }

    @Override
    public int getIndex() {
        return mIndex;
    }

    @Override
    public int getAuthType() {
        return mAuthType;
    }

    public RectF getWidgetRect() {
        return mWidgetRect;
    }
}
