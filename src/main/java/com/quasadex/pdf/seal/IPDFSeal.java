/*
 * PDFSeal implements it by delegating to a seal parser and the certificate it was loaded with.
 */
package com.quasadex.pdf.seal;

import java.util.Date;

/**
 * 可用于盖章的印章。
 */
public interface IPDFSeal {
    IPDFCert getBindingCert() throws PDFException;

    String getSerialNumber();

    byte[] getPictureData();

    String getSealBase64();

    int getFormatType();

    Date getValidDataBegin();

    Date getValidDataEnd();
}
