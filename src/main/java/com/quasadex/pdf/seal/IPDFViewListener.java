/*
 * Events the PDF view reports to its host: writing, page moves with the page count, taps, long
 * presses, motion, and menu actions on an existing signature.
 */
package com.quasadex.pdf.seal;

/**
 * PDFView 的事件。
 */
public interface IPDFViewListener {
    void onPDFWriteon();

    void onPDFDocPageMoveProgress(int page, int pageCount);

    void onPDFTapDocMainArea();

    void onPDFTapSignatureArea(IPDFSignature signature, float x, float y);

    void onPDFDocMotion();

    void onPDFDocLongPress(int x, int y);

    void onPDFMenuClickVerifySignature(IPDFSignature signature);

    void onPDFMenuClickDeleteSignature(IPDFSignature signature);
}
