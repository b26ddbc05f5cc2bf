/*
 * Stand-in for MuPDF's MuPDFReaderView (this code base's fork): the ReaderView with the
 * document's hooks and the map from view points to page points. A single tap calls
 * onTapMainDocArea, dragging onDocMotion, a long press onTapLongPress. The signature hooks are
 * for whoever finds a signature under a tap (the seal verifier).
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.quasadex.pdf.seal.IPDFSignature;

public class MuPDFReaderView extends ReaderView {

    public MuPDFReaderView(Activity act, MuPDFCore core) {
        super(act);
    }

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    protected void onTapLongPress(int x, int y) {
    }

    protected void onTapSignatureArea(IPDFSignature signature, float x, float y) {
    }

    protected void onPDFMenuClickVerifySignature(IPDFSignature signature) {
    }

    protected void onPDFMenuClickDeleteSignature(IPDFSignature signature) {
    }

    /** True once the displayed page has its bitmap. */
    public boolean isPageDrawFinished() {
        View v = getDisplayedView();
        return v != null && ((PageView) v).isDrawFinished();
    }

    /** The point of the displayed page (page units, from its lower left) under loc of this view. */
    public Point getRealLoc(Point loc) {
        MuPDFPageView v = (MuPDFPageView) getDisplayedView();
        if (v == null) {
            return null;
        }
        PointF p = v.toPage(loc.x, loc.y);
        return new Point((int) p.x, (int) p.y);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        onTapMainDocArea();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        onDocMotion();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        onTapLongPress((int) e.getX(), (int) e.getY());
    }
}
