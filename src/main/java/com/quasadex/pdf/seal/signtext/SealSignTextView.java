/*
 * Overlay for placing a text image on a page: a dark title strip and the image in a FrameLayout,
 * hidden until show is called. show sizes and centres the image and wires the caller's OK and
 * Cancel buttons, and the image can then be dragged. OK turns the bitmap into a PDFSign and
 * reports the image centre as the signing point.
 */
package com.quasadex.pdf.seal.signtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasadex.pdf.seal.global.PDFCert;
import com.quasadex.pdf.seal.global.PDFSign;

import java.io.ByteArrayOutputStream;

/**
 * 签批文字的放置层：文字图片可拖到任意位置，点确定后以图片中心的位置签批。
 */
public class SealSignTextView {

    public interface OnMenuClickListener {
        void onClickOK(PDFSign sign, PDFCert cert, Point location);

        void onClickCancel();

        void showWaitDlg(String msg);

        void hideWaitDlg();
    }

    /** 签名的认证类型（签名域 /AuthType），印章为 0 */
    private static final int AUTH_TYPE_TEXT = 1;

    public View mView;
    private final ImageView mImage;
    private final TextView mTitle;

    public SealSignTextView(Context context) {
        FrameLayout layout = new FrameLayout(context);
        mTitle = new TextView(context);
        mTitle.setBackgroundColor(Color.argb(160, 0, 0, 0));
        mTitle.setTextColor(Color.WHITE);
        mTitle.setGravity(Gravity.CENTER);
        layout.addView(mTitle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Raw screen coordinates are used because event-relative coordinates shift as the view
        // itself moves. The last point is stored on every event, so each ACTION_MOVE shifts the
        // view by the distance since the previous event and ACTION_DOWN only sets the start.
        mImage.setOnTouchListener(new View.OnTouchListener() {
            private float mX;
            private float mY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    v.setX(v.getX() + event.getRawX() - mX);
                    v.setY(v.getY() + event.getRawY() - mY);
                }
                mX = event.getRawX();
                mY = event.getRawY();
                // Returning true keeps the later events of the gesture coming to this view.
                return true;
            }
        });
        layout.addView(mImage);
        mView = layout;
        mView.setVisibility(View.INVISIBLE);
    }

    /**
     * imageRect supplies only the size, and center and the reported location are in this layout's
     * coordinates. Each call replaces the click listeners on btnOk and btnCancel.
     */
    public void show(final RectF imageRect, Point center, String title, final PDFCert cert, View btnOk, View btnCancel,
                     final Bitmap bitmap, final OnMenuClickListener listener) {
        mTitle.setText(title);
        mImage.setImageBitmap(bitmap);
        mImage.setLayoutParams(new FrameLayout.LayoutParams((int) imageRect.width(), (int) imageRect.height()));
        mImage.setX(center.x - imageRect.width() / 2);
        mImage.setY(center.y - imageRect.height() / 2);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is turned into millimetres with the factor noted below. For example, a
                // 200-pixel-wide image gives 200 × 25.4 / 86.974 ≈ 58.4 mm. The quality value 100
                // has no effect on PNG, which is lossless.
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                // 视图像素按 86.974/25.4 换算为毫米
                PDFSign sign = new PDFSign(AUTH_TYPE_TEXT, cert, imageRect.width() * 25.4f / 86.974f,
                        imageRect.height() * 25.4f / 86.974f, Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
                // The location is the image centre after any dragging, truncated to whole pixels.
                Point location = new Point((int) (mImage.getX() + imageRect.width() / 2),
                        (int) (mImage.getY() + imageRect.height() / 2));
                listener.onClickOK(sign, cert, location);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickCancel();
            }
        });
        mView.setVisibility(View.VISIBLE);
    }

    /**
     * Only visibility changes, so the last image and button listeners stay attached.
     */
    public void hidden() {
        mView.setVisibility(View.INVISIBLE);
    }
}
