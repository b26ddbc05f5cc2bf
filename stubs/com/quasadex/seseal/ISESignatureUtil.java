/* Stand-in for the seal SDK's ISESignatureUtil: encodes a seal signature. */
package com.quasadex.seseal;

public interface ISESignatureUtil {
    String SESignatureToBase64(Signature signature, IDoSign signer) throws Exception;
}
