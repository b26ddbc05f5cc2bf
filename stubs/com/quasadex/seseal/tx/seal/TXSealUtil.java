/* Stand-in for the seal SDK's TXSealUtil: parses a seal (Base64) into its SealInfo. */
package com.quasadex.seseal.tx.seal;

import com.quasadex.seseal.SealInfo;
import com.quasadex.seseal.tx.seal.parse.TXSealParse;

public class TXSealUtil {
    public SealInfo parseSeal(String sealBase64) {
        return new SealInfo(new TXSealParse(sealBase64));
    }
}
