/*
 * Stand-in for MuPDF's MuPDFReaderView (this code base's fork): the ReaderView with the
 * document's hooks and the map from view points to page points. Dragging calls onDocMotion, a
 * long press onTapLongPress. A single tap on a seal (PDFSealVerifier's list of the document's
 * signature fields) frames it with a SealVerifyView over the page and calls onTapSignatureArea;
 * a tap on the frame's verify or delete icon calls onPDFMenuClickVerifySignature or
 * onPDFMenuClickDeleteSignature; any other tap takes the frame away and calls onTapMainDocArea.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quasadex.pdf.seal.IPDFSignature;
import com.quasadex.pdf.seal.verify.SealSignature;
import com.quasadex.pdf.seal.verify.SealVerifyView;

public class MuPDFReaderView extends ReaderView {
    private final SealVerifyView mSealVerifyView;
    /** The seal that mSealVerifyView frames while it lies on a page. */
    private SealSignature mTappedSeal;

    public MuPDFReaderView(Activity act, MuPDFCore core) {
        super(act);
        mSealVerifyView = new SealVerifyView(act);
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
        MuPDFPageView v = (MuPDFPageView) getDisplayedView();
        if (v != null) {
            // the seal list and the verify frame count from the page's top left
            PointF p = v.toPage(e.getX(), e.getY());
            p.y = v.mSize.y - p.y;
            if (mSealVerifyView.getParent() == v && mSealVerifyView.tapOnVerify(p)) {
                hideSealVerifyView();
                onPDFMenuClickVerifySignature(mTappedSeal);
                return true;
            }
            if (mSealVerifyView.getParent() == v && mSealVerifyView.tapOnDelete(p)) {
                hideSealVerifyView();
                onPDFMenuClickDeleteSignature(mTappedSeal);
                return true;
            }
            SealSignature seal = mSealVerifyView.tapOnSignature(v.getCurrentPage(), p);
            if (seal != null) {
                hideSealVerifyView();
                mTappedSeal = seal;
                mSealVerifyView.show(seal);
                v.addView(mSealVerifyView);
                onTapSignatureArea(seal, e.getX(), e.getY());
                return true;
            }
        }
        hideSealVerifyView();
        onTapMainDocArea();
        return true;
    }

    private void hideSealVerifyView() {
        if (mSealVerifyView.getParent() != null) {
            ((ViewGroup) mSealVerifyView.getParent()).removeView(mSealVerifyView);
        }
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
