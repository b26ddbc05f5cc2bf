/* Stand-in for the seal SDK's TSParse: reads an RFC 3161 time-stamp response (Base64) with BouncyCastle. */
package com.quasadex.tsp;

import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.encoders.Base64;

import org3.bouncycastle.tsp.TSPException;

import java.io.IOException;
import java.util.Date;

public class TSParse {
    private final TimeStampToken token;

    public TSParse(String responseB64) throws TSPException, IOException {
        try {
            token = new TimeStampResponse(Base64.decode(responseB64)).getTimeStampToken();
        } catch (org.bouncycastle.tsp.TSPException e) {
            throw new TSPException(e.getMessage(), e);
        }
        if (token == null) {
            throw new TSPException("时间戳响应中没有时间戳", null);
        }
    }

    public Date getGenTime() {
        return token.getTimeStampInfo().getGenTime();
    }
}
