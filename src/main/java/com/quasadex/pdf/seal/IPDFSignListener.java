/*
 * Callbacks of one signing run: start, then success, failure or cancellation.
 */
package com.quasadex.pdf.seal;

public interface IPDFSignListener {
    void onSignPre();

    void onSignSuccess();

    void onSignFailed(PDFException result);

    void onSignCancle();
}
