package com.quasadex.pdf.seal;

/**
 * A seal or signature in the open document, as the viewer hands it to the listeners.
 */
public interface IPDFSignature {

    void verifySignature();

    int getPage();

    int getIndex();

    int getAuthType();
}
