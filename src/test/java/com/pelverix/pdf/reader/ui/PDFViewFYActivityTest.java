/*
 * Runs the court-file screen end to end: it loads the PDF from a file URI, a seal is picked from
 * the chooser, and the screen finishes after signing. The PDF path from the signing broadcast is
 * then opened with PDFBox to check where the signature widget was placed.
 */
package com.pelverix.pdf.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.pelverix.pdf.reader.R;
import com.quasadex.pdf.seal.PDFView;
import com.quasadex.pdf.seal.SealKit;
import com.tellafen.crypto.Cert;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PDFViewFYActivityTest {

    @Test
    public void theCourtFileIsSealedAtItsPlaceAndHandedBack() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Cert cert = SealKit.enroll(activity);
        SealKit.createSeal(activity, cert);
        File pdf = SealKit.pdf(activity, "判决书.pdf");
        JSONObject json = new JSONObject();
        json.put("signpan", "1:0.6");
        json.put("page", -1);
        json.put("psigncertg", cert.getSubjectItem(7, 0));
        // The assertions on the widget rectangle below check against signposition and signrect;
        // page is given as a number here, not a string.
        json.put("signposition", "300:200");
        json.put("signrect", "113:113");
        // The PDF is passed as a file: URI, so the screen's download step reads the local file
        // written above.
        json.put("downloadurl", pdf.toURI().toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFViewFYActivity.class).putExtra("json", json.toJSONString());
        ActivityController<PDFViewFYActivity> screen = Robolectric.buildActivity(PDFViewFYActivity.class, intent).setup();
        final View seal = screen.get().findViewById(R.id.btn_pdf_seal);
        // The seal button is pressed only once the view reports one page, since the file has to
        // arrive and open first.
        SealKit.await(() -> ((PDFView) screen.get().findViewById(R.id.pdf_view)).getPageCount() == 1);
        seal.performClick();
        final RecyclerView seals = ShadowDialog.getLatestDialog().findViewById(R.id.gv_quick_option_list);
        SealKit.await(() -> seals.getChildCount() > 0);
        seals.getChildAt(0).performClick();
        // Picking a seal is enough here: unlike the other reader test there is no confirm click,
        // and the test waits for the screen to finish itself.
        SealKit.await(() -> screen.get().isFinishing());

        // get(0) takes the first broadcast the application sent in this test; its action and
        // result are asserted right after.
        Intent signed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.yizhengqian.qianzhang", signed.getAction());
        assertEquals("0", signed.getStringExtra("signResult"));
        try (PDDocument doc = Loader.loadPDF(new File(signed.getStringExtra("pdfPath")))) {
            PDRectangle place = doc.getSignatureFields().get(0).getWidgets().get(0).getRectangle();
            // a 40 mm seal (113 page units) centred on (300, 200)
            assertEquals(300, place.getLowerLeftX() + place.getWidth() / 2, 1);
            assertEquals(200, place.getLowerLeftY() + place.getHeight() / 2, 1);
            assertTrue(place.getWidth() > 100);
        }
    }
}
