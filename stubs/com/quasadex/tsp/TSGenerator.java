/* Stand-in for the seal SDK's TSGenerator: asks the time-stamp authority at the URL given for an RFC 3161 time stamp (BouncyCastle's tsp classes). */
package com.quasadex.tsp;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

public class TSGenerator {

    /** The time-stamp response (Base64) for the digest, made with "SHA1" or "SM3"; null when none was granted. */
    public static String getTSResponseBase64(String url, byte[] digest, String algorithm, boolean certReq) {
        try {
            TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
            generator.setCertReq(certReq);
            TimeStampRequest request = generator.generate("SM3".equals(algorithm) ? GMObjectIdentifiers.sm3
                    : OIWObjectIdentifiers.idSHA1, digest, new BigInteger(64, new SecureRandom()));
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/timestamp-query");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.getEncoded());
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
            }
            TimeStampResponse response = new TimeStampResponse(buf.toByteArray());
            response.validate(request);
            return response.getStatus() == PKIStatus.GRANTED ? Base64.toBase64String(response.getEncoded()) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
