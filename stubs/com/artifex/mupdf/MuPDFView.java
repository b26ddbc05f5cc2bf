/*
 * Stand-in for MuPDF's MuPDFView (this code base's fork): a page view as the signer sees it.
 * Rectangles come in this reader's view pixels and go out in page units from the page's lower
 * left, so their top lies above their bottom.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;

public interface MuPDFView {

    /** The page's size on screen, in pixels. */
    Point getPageSize();

    int getCurrentPage();

    /** The rectangle in page units: both its place and its size. */
    RectF getRealRect(RectF rect);

    /** The rectangle's centre in page units; its size, already in page units, is kept. */
    RectF getRealRectTemp(RectF rect);

    void addWritePad(Context context);
}
