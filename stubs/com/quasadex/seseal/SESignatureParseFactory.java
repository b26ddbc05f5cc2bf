/* Stand-in for the seal SDK's SESignatureParseFactory: parses a seal signature (its format is read from the value). */
package com.quasadex.seseal;

public class SESignatureParseFactory {
    public static ISignatureParser getInstance(String signatureB64, int type) {
        return Signature.parse(signatureB64);
    }
}
