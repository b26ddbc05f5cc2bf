/* Stand-in for the seal SDK's SESigntureUtilFactory: the encoder for a seal's format. */
package com.quasadex.seseal;

public class SESigntureUtilFactory {
    public static ISESignatureUtil getInstance(int formatType) {
        return (signature, signer) -> signature.encode(formatType, signer);
    }
}
