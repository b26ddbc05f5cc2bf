/*
 * PDFSealDeleter calls onDeletePre first, then exactly one of success or failure.
 */
package com.quasadex.pdf.seal;

public interface IPDFDeleteListener {
    void onDeletePre();

    void onDeleteSuccess();

    void onDeleteFailed(PDFException result);
}
