package com.quasadex.pdf.seal.sign;

/**
 * What MuPDFCore.insertSealImage leaves for the signer: the digest of the signed byte range and
 * the byte range itself ({start, length, start, length}), which insertSealSignature fills.
 */
public class PDFSealSignInternal {
    public byte[] mDigest;
    public int[] mByteRange;

    public PDFSealSignInternal(byte[] digest, int[] byteRange) {
        mDigest = digest;
        mByteRange = byteRange;
    }
}
