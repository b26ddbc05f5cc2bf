/* Stand-in for the seal SDK's TSParse: reads an RFC 3161 time-stamp response (Base64) with BouncyCastle. */
package com.quasadex.tsp;

import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.encoders.Base64;

import java.io.IOException;
import java.util.Date;

public class TSParse {
    private final TimeStampToken token;

    public TSParse(String responseB64) throws TSPException, IOException {
        token = new TimeStampResponse(Base64.decode(responseB64)).getTimeStampToken();
        if (token == null) {
            throw new TSPException("时间戳响应中没有时间戳");
        }
    }

    public Date getGenTime() {
        return token.getTimeStampInfo().getGenTime();
    }
}
