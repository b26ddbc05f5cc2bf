/*
 * Stamps seals into real PDFs through the reader screen and checks both what the app announces and
 * what the file then holds. Each test enrolls a certificate, makes a seal for it on the seal
 * server, writes a PDF and opens the screen through open(). stampFirstSeal then walks the chooser
 * dialog and the confirm button, and signed() finds the broadcast sent once a file is signed.
 * press turns page coordinates of the first seal into taps on the verify and delete icons. Every
 * asynchronous step is waited for with SealKit.await.
 */
package com.pelverix.pdf.reader.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.artifex.mupdf.PageView;
import com.pelverix.pdf.reader.R;
import com.quasadex.pdf.seal.PDFView;
import com.quasadex.pdf.seal.SealKit;
import com.quasadex.pdf.seal.verify.PDFSealVerifier;
import com.tellafen.crypto.Cert;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewActivityTest {

    /**
     * Builds the JSON string extra the screen reads at start-up, with a 150 by 150 signrect and an
     * empty Osignlist array, and returns the fully set-up activity.
     */
    private PDFViewActivity open(File pdf, Cert cert) {
        JSONObject json = new JSONObject();
        json.put("path", pdf.getPath());
        json.put("page", "");
        json.put("usertype", "0");
        json.put("readonly", "0");
        json.put("signtype", "0");
        json.put("writevisible", "0");
        json.put("signvisible", "1");
        json.put("signposition", "");
        json.put("signrect", "150:150");
        json.put("psigncertg", cert.getSubjectItem(7, 0));
        json.put("Osignlist", new JSONArray());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewActivity.class).putExtra("json", json.toJSONString());
        return Robolectric.buildActivity(PDFViewActivity.class, intent).setup().get();
    }

    /** Picks the first seal in the chooser and confirms where it was dragged to. */
    private void stampFirstSeal(PDFViewActivity screen) throws Exception {
        screen.findViewById(R.id.btn_pdf_seal).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView seals = dialog.findViewById(R.id.gv_quick_option_list);
        // The chooser list fills in later, so clicking at once could find no child; await pumps
        // the main looper until one appears.
        SealKit.await(() -> seals.getChildCount() > 0);
        seals.getChildAt(0).performClick();
        final View ok = screen.findViewById(R.id.btn_sign_ok);
        // The confirm button is waited on until shown, since it appears only after a seal has been
        // picked.
        SealKit.await(() -> ok.isShown());
        ok.performClick();
    }

    private Intent signed() {
        // Robolectric records each broadcast sent through the application. The first one with the
        // signing action is returned, or null while none has been sent, which lets callers poll on
        // it.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent i : sent) {
            if ("com.yizhengqian.qianzhang".equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void aSealIsStampedIntoThePdfAndTheSignedFileIsAnnounced() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Cert cert = SealKit.enroll(activity);
        // createSeal answers "ok " followed by JSON, so substring(3) strips the three-character
        // prefix before the serial number is read.
        String sealSN = JSON.parseObject(SealKit.createSeal(activity, cert).substring(3)).getString("sealSerialNumber");
        File pdf = SealKit.pdf(activity, "合同.pdf");
        PDFViewActivity screen = open(pdf, cert);
        stampFirstSeal(screen);
        // Signing finishes after the clicks return, so the broadcast is awaited before any of its
        // extras are read.
        SealKit.await(() -> signed() != null);
        assertEquals("0", signed().getStringExtra("signResult"));
        // The broadcast must name the seal just made and keep the file's own name.
        assertEquals(sealSN, signed().getStringExtra("sealSN"));
        assertEquals("合同.pdf", signed().getStringExtra("pdfName"));

        // the file was reopened with its seal, and the seal verifies
        PDFView view = screen.findViewById(R.id.pdf_view);
        assertEquals(1, view.getSignatureCount());
        assertEquals(1, view.getChildCount());
        // the page is drawn from the file, its seal with it
        View page = view.getmMuPDFReaderView().getDisplayedView();
        // The displayed page is drawn into an ARGB bitmap of its own size. A bitmap that stayed
        // all white would mean nothing was painted.
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        shot.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(c -> c != Color.WHITE));
        screen.findViewById(R.id.btn_pdf_verify).performClick();
        // Verification reports through a toast, and the text awaited says one seal in all, all
        // passed.
        SealKit.await(() -> "共1个签章，全部验证通过".equals(ShadowToast.getTextOfLatestToast()));

        // a change to the signed bytes is caught
        byte[] bytes = java.nio.file.Files.readAllBytes(pdf.toPath());
        // Whatever byte is there, the ternary makes the new value differ: '7' becomes '6' and any
        // other byte becomes '7'. The file therefore always changes in exactly one place.
        bytes[7] = (byte) (bytes[7] == '7' ? '6' : '7');
        java.nio.file.Files.write(pdf.toPath(), bytes);
        // Closing and reopening makes the view read the altered bytes from disk instead of what it
        // loaded before.
        view.closeFile();
        view.openFile(pdf.getPath(), 0);
        screen.findViewById(R.id.btn_pdf_verify).performClick();
        // The toast now says one seal in all, one of which failed verification.
        SealKit.await(() -> "共1个签章，1个验证未通过".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Presses the reader for ms at dx, dy page units from the middle of the first seal's top edge. */
    private View press(PDFView view, float dx, float dy, long ms) {
        ViewGroup page = (ViewGroup) view.getmMuPDFReaderView().getDisplayedView();
        RectF seal = PDFSealVerifier.getInstance(page.getContext()).getSignatureSortList().get(0).getWidgetRect();
        // The seal's widget rectangle is in page units; scaling by PageView.scale and adding the
        // page view's offset gives reader coordinates. For example, with scale 2, page left 0 and
        // seal centre 100, dx -10 lands at x 180.
        float x = page.getLeft() + (seal.centerX() + dx) * PageView.scale;
        float y = page.getTop() + (seal.top + dy) * PageView.scale;
        long t = SystemClock.uptimeMillis();
        // Both events share downTime t, and the up is stamped t + ms after the looper clock has
        // run ms. A ms of 1000 therefore reads as a held press and 0 as a tap.
        view.getmMuPDFReaderView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        view.getmMuPDFReaderView().dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
        return page;
    }

    @Test
    public void aTapOnASealOffersVerifyAndVerifiesThatSeal() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Cert cert = SealKit.enroll(activity);
        SealKit.createSeal(activity, cert);
        PDFViewActivity screen = open(SealKit.pdf(activity, "合同.pdf"), cert);
        stampFirstSeal(screen);
        SealKit.await(() -> signed() != null);
        PDFView view = screen.findViewById(R.id.pdf_view);
        press(view, 0, 20, 1000);  // a long press does nothing
        assertEquals(1, ((ViewGroup) press(view, 0, 20, 0)).getChildCount());  // the verify frame
        // Offsets are taken from the seal's top-edge centre: (-10, -15) is 10 units left and 15
        // above. The delete test uses (10, -15), on the right.
        press(view, -10, -15, 0);  // its verify icon
        SealKit.await(() -> "签章验证通过".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deletingOneOfTwoSealsKeepsTheOtherValid() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Cert cert = SealKit.enroll(activity);
        SealKit.createSeal(activity, cert);
        PDFViewActivity screen = open(SealKit.pdf(activity, "合同.pdf"), cert);
        PDFView view = screen.findViewById(R.id.pdf_view);
        stampFirstSeal(screen);
        // Each stamping is awaited by signature count before the next, so the second stamp works
        // on a file that already holds the first seal.
        SealKit.await(() -> view.getSignatureCount() == 1);
        stampFirstSeal(screen);
        SealKit.await(() -> view.getSignatureCount() == 2);
        // This tap, 20 units into the first seal, opens its frame and brings the delete icon
        // within reach of the next press.
        press(view, 0, 20, 0);
        press(view, 10, -15, 0);  // the delete icon of the first seal
        SealKit.await(() -> "签章已删除".equals(ShadowToast.getTextOfLatestToast()));
        // Only one seal is removed, and verifying afterwards shows the remaining seal still
        // passes.
        assertEquals(1, view.getSignatureCount());
        screen.findViewById(R.id.btn_pdf_verify).performClick();
        SealKit.await(() -> "共1个签章，全部验证通过".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSealOutOfItsTermIsRefused() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Cert cert = SealKit.enroll(activity);
        long now = System.currentTimeMillis();
        // The term runs from two days ago to one day ago (86400000 ms is one day), so it has
        // already ended when stamping is tried.
        SealKit.createSeal(activity, cert, now - 2 * 86400000L, now - 86400000L);
        File pdf = SealKit.pdf(activity, "合同.pdf");
        long size = pdf.length();
        PDFViewActivity screen = open(pdf, cert);
        stampFirstSeal(screen);
        SealKit.await(() -> "印章未生效，无法盖章".equals(ShadowToast.getTextOfLatestToast()));
        // A refused stamp must send no signing broadcast and leave the file at its original
        // length.
        assertEquals(null, signed());
        assertEquals(size, pdf.length());
    }

    @Test
    public void aRefusedSealOnAnEncryptedPdfLeavesTheScreenUsable() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Cert cert = SealKit.enroll(activity);
        SealKit.createSeal(activity, cert);
        File pdf = new File(activity.getFilesDir(), "合同.pdf");
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            // An owner password with an empty user password lets the file open without a prompt
            // while it stays encrypted with a 128-bit key.
            StandardProtectionPolicy owner = new StandardProtectionPolicy("owner", "", new AccessPermission());
            owner.setEncryptionKeyLength(128);
            doc.protect(owner);
            doc.save(pdf);
        }
        PDFViewActivity screen = open(pdf, cert);
        stampFirstSeal(screen);
        SealKit.await(() -> "文档已加密无法盖章".equals(ShadowToast.getTextOfLatestToast()));
        // After the encrypted file refuses the stamp, the verify button still responds, and its
        // toast says the document holds no seal.
        screen.findViewById(R.id.btn_pdf_verify).performClick();
        SealKit.await(() -> "文档中没有签章".equals(ShadowToast.getTextOfLatestToast()));
    }
}
