/* Stand-in for the seal SDK's relocated copy of BouncyCastle's TSPException (org3.bouncycastle): hands on to BouncyCastle. */
package org3.bouncycastle.tsp;

public class TSPException extends org.bouncycastle.tsp.TSPException {
    public TSPException(String message, Throwable cause) {
        super(message, cause);
    }
}
