/* Stand-in for the seal SDK's relocated copy of BouncyCastle's Base64 (org2.bouncycastle): hands on to BouncyCastle. */
package org2.bouncycastle.util.encoders;

public class Base64 {
    public static byte[] encode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.encode(data);
    }

    public static byte[] decode(String data) {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }

    public static byte[] decode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }
}
