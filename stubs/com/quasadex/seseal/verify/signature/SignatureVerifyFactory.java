/*
 * Stand-in for the seal SDK's SignatureVerifyFactory: checks a seal signature against the source data.
 * Check types (ResultDetail.getType): 1 seal maker's signature, 2 seal maker's certificate, 4 seal status
 * in the seal server (edition 2), 8 signing time within the seal's validity, 16/32/64/128 time stamp
 * status, signature, certificate and imprint, 256 signer's signature, 512 signer certificate bound to
 * the seal, 4096 signer certificate valid, 8192 digest of the source.
 */
package com.quasadex.seseal.verify.signature;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.quasadex.base.server.ServerManager;
import com.quasadex.seseal.SESignatureParseFactory;
import com.quasadex.seseal.Signature;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;
import com.quasadex.seseal.verify.cert.HSCertParse;
import com.quasadex.seseal.verify.result.Result;
import com.quasadex.seseal.verify.result.ResultDetail;

import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.encoders.Base64;

import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import static com.quasadex.seseal.verify.cert.HSCertParse.BC;

public class SignatureVerifyFactory {
    private final int edition;
    private final Context context;
    private final String url;

    private SignatureVerifyFactory(int edition, Context context, String url) {
        this.edition = edition;
        this.context = context;
        this.url = url;
    }

    public static SignatureVerifyFactory getInstance(int edition, Context context, String url) {
        return new SignatureVerifyFactory(edition, context, url);
    }

    public Result verify(String signed, String source, int sourceType) throws Exception {
        int failed = 0;
        for (ResultDetail d : verifyDetail(signed, source, sourceType, -1)) {
            failed |= d.getResult() == 0 ? 0 : d.getType();
        }
        return new Result(failed);
    }

    /** sourceType 1: the source is text, signed as its GBK bytes; otherwise the source is the Base64 of the data. */
    public List<ResultDetail> verifyDetail(String signed, String source, int sourceType, int items) throws Exception {
        Signature sig = (Signature) SESignatureParseFactory.getInstance(signed, 0);
        TXSealParse seal = new TXSealParse(sig.getSeal());
        JSONObject structure = seal.getSealStructure();
        X509Certificate maker = new HSCertParse(structure.getString("sealMakerCert")).getCertificate();
        X509Certificate signer = new HSCertParse(sig.getCert()).getCertificate();
        TimeStampResponse ts = sig.getTimeStampB64() == null ? null : new TimeStampResponse(Base64.decode(sig.getTimeStampB64()));
        TimeStampToken token = ts == null ? null : ts.getTimeStampToken();
        Date time = sig.getTime() != null ? sig.getTime() : token != null ? token.getTimeStampInfo().getGenTime() : new Date();

        List<ResultDetail> details = new ArrayList<>();
        check(details, items, 1, verifies(structure.getString("algorithmIdentifier"), maker.getPublicKey(),
                Base64.decode(structure.getString("tbSign")), Base64.decode(structure.getString("signedData"))));
        check(details, items, 2, validAt(maker, time));
        if (edition == 2) {
            check(details, items, 4, ServerManager.getManager(context, url).getSealStatus(seal.getSerialNumber(), time.getTime()) == 1);
        }
        check(details, items, 8, !time.before(seal.getProperties().getDate("beginDate")) && !time.after(seal.getSealExpiryTime()));
        if (ts != null) {
            check(details, items, 16, ts.getStatus() == PKIStatus.GRANTED && token != null);
            Collection<X509CertificateHolder> tsa = token == null ? new ArrayList<>() : token.getCertificates().getMatches(token.getSID());
            check(details, items, 32, !tsa.isEmpty()
                    && token.isSignatureValid(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(tsa.iterator().next())));
            check(details, items, 64, !tsa.isEmpty() && tsa.iterator().next().isValidOn(token.getTimeStampInfo().getGenTime()));
            check(details, items, 128, token != null && Arrays.equals(token.getTimeStampInfo().getMessageImprintDigest(),
                    MessageDigest.getInstance(token.getTimeStampInfo().getMessageImprintAlgOID().getId(), BC).digest(sig.getDigest())));
        }
        check(details, items, 256, verifies(sig.getSignAlgorithm(), signer.getPublicKey(), sig.getTbs(), sig.getSignedValue()));
        check(details, items, 512, seal.getCert() != null
                ? Arrays.equals(new HSCertParse(seal.getCert()).getCertificate().getEncoded(), signer.getEncoded())
                : new HSCertParse(sig.getCert()).getCertIdentity().equals(seal.getCertBindingValue()));
        check(details, items, 4096, validAt(signer, time));
        byte[] data = sourceType == 1 ? source.getBytes("GBK") : Base64.decode(source);
        String digestAlg = sig.getSignAlgorithm().toUpperCase().startsWith("SM3") ? "SM3" : "SHA-1";
        check(details, items, 8192, Arrays.equals(sig.getDigest(), MessageDigest.getInstance(digestAlg, BC).digest(data)));
        return details;
    }

    private static void check(List<ResultDetail> details, int items, int type, boolean passed) {
        if ((items & type) != 0) {
            details.add(new ResultDetail(type, passed ? 0 : 1));
        }
    }

    private static boolean verifies(String algorithm, PublicKey key, byte[] data, byte[] signature) {
        try {
            java.security.Signature s = java.security.Signature.getInstance(algorithm, BC);
            s.initVerify(key);
            s.update(data);
            return s.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean validAt(X509Certificate cert, Date time) {
        try {
            cert.checkValidity(time);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
