/*
 * Follows a photographed seal from NewSealActivity through SealConvertActivity and
 * SealCompareActivity to the server. NewSealActivity, built with userType 0 and type 1, starts the
 * convert screen for a result. Choosing the album there is answered with a generated JPEG of a red
 * ring on white. After the convert screen finishes, the PNG at operatedPath must carry alpha with
 * a transparent centre. Submitting on the compare screen must then save the seal, so the server
 * lists exactly one seal for the user's certificate.
 */
package com.wk.mobilesignaar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quasadex.pdf.seal.SealKit;
import com.tellafen.crypto.Cert;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.Stage;
import com.wk.mobilesignaar.activity.SignatureManage.NewSealActivity;
import com.wk.mobilesignaar.http.SendRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SealConvertActivityTest {

    /** A photo of a red seal stamped on white paper. */
    private static Uri photo() throws Exception {
        // The picture is 240 by 200 with a ring of radius 60 and stroke 8 centred at (120, 100),
        // so the middle stays white; the test later expects that white to become clear.
        Bitmap bitmap = Bitmap.createBitmap(240, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(200, 20, 20));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        new Canvas(bitmap).drawCircle(120, 100, 60, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so the ring's edges carry compression noise, as a
            // camera photo would.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aPhotographedSealIsDrawnClearIssuedAndSaved() throws Exception {
        String passCode = Stage.login("13900000501", "0");
        Cert cert = Stage.enrol("张三");
        NewSealActivity newSeal = Robolectric.buildActivity(NewSealActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewSealActivity.class).putExtra("userType", 0).putExtra("type", 1)).setup().get();

        // The intent NewSealActivity started for a result becomes the convert screen's launch
        // intent.
        SealConvertActivity convert = Robolectric.buildActivity(SealConvertActivity.class,
                shadowOf(newSeal).getNextStartedActivityForResult().intent).setup().get();
        convert.findViewById(R.id.tv_seal_convert_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(convert).getNextStartedActivityForResult();
        // The album pick is answered with RESULT_OK and the photo's file Uri as data.
        shadowOf(convert).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo()));
        // Waiting until the convert screen finishes makes sure the compare intent has been started
        // before it is read.
        Backstage.await(convert::isFinishing);

        Intent compareIntent = shadowOf(convert).getNextStartedActivity();
        byte[] png = java.nio.file.Files.readAllBytes(new File(compareIntent.getStringExtra("operatedPath")).toPath());
        Bitmap drawn = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(drawn.hasAlpha());
        // The centre of the drawn picture lies inside the ring, where the photo was white; alpha 0
        // there shows the background was made clear.
        assertEquals(0, Color.alpha(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)));
        SealCompareActivity compare = Robolectric.buildActivity(SealCompareActivity.class, compareIntent).setup().get();
        compare.findViewById(R.id.seal_compare_submit_tv).performClick();
        // SealKit.await waits for the compare screen to finish before the latest toast, the
        // save-success text, is read.
        SealKit.await(compare::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Stage.reply turns the callback-based query into its reply string; the query uses the
        // login's passCode and the certificate's commonCert value, and data.sealDetailList must
        // hold exactly one seal.
        JSONObject seals = JSON.parseObject(Stage.reply(cb -> SendRequest.getSealDetailByUser(compare, passCode, cert.getSubjectItem(7, 0), cb)));
        assertEquals(1, seals.getJSONObject("data").getJSONArray("sealDetailList").size());
    }
}
