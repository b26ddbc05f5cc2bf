/*
 * Test helpers shared by the reader, seal and signing tests. enroll starts the servers and puts a
 * certificate into an in-memory device. createSeal sends that certificate with a generated picture
 * to GetSealByCert and blocks until a listener answers. pdf writes a blank one-page A4 file, and
 * await pumps the main looper while polling a condition. enroll comes before createSeal, since the
 * seal request carries the certificate.
 */
package com.quasadex.pdf.seal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.pelverix.pdf.reader.interf.ISealCreateListener;
import com.pelverix.pdf.reader.util.GetSealByCert;
import com.tellafen.crypto.Cert;
import com.tellafen.crypto.Device;
import com.tellafen.crypto.FileType;
import com.tellafen.crypto.ProviderManager;
import com.tellafen.crypto.enroll.OnlineEnroll;
import com.tellafen.crypto.enroll.server.request.RequestForm;
import com.wk.mobilesign.http.MyUrl;
import com.wk.mobilesign.utils.CertUtil;

import android.os.Looper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.Servers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test help: a certificate from the CA stand-in in a device with PIN 123456, and seals made on the seal server stand-in. */
public final class SealKit {
    private SealKit() {
    }

    public static Cert enroll(Context context) throws Exception {
        Servers.start();
        // The BKS device is placed in memory and must be opened and logged in with the PIN before
        // enrolment writes to it.
        Device device = CertUtil.getProviderManager(context).createFileDevice("张三20240101", FileType.BKS,
                ProviderManager.FileDevicePosition.Memory);
        device.open();
        device.login("123456");
        OnlineEnroll enroll = new OnlineEnroll(context, MyUrl.ONLINE_URL);
        RequestForm rf = new RequestForm();
        rf.SetStringItem("UserName", "张三");
        rf.SetStringItem("IdentityCard", "110101199001011234");
        // requestNew builds the request from the form, and doNew completes the enrolment into the
        // logged-in device.
        enroll.doNew(enroll.requestNew(rf), device, "20240101", "张三", false);
        // The device is left logged out, so callers that sign must log in again with the same PIN,
        // as SealFactoryTest does.
        device.logout();
        return device.getSignCert(0);
    }

    /** A speckled red disc on a transparent ground (PNG, Base64), over 7 KB like the seal sync makes. */
    public static String picture() {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        new Canvas(bitmap).drawCircle(60, 60, 50, paint);
        // Seed 1 makes the 3000 speckles the same each run, so the PNG is identical every time.
        // The random reds also keep PNG compression from shrinking it below the size stated above.
        Random random = new Random(1);
        for (int i = 0; i < 3000; i++) {
            bitmap.setPixel(random.nextInt(120), random.nextInt(120), Color.rgb(random.nextInt(256), 0, 0));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the Base64 on one line for the JSON field.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** GetSealByCert.CreateSeal's answer: "ok " or "failed " and its JSON. */
    public static String createSeal(Activity activity, Cert cert, long start, long end) throws Exception {
        JSONObject json = new JSONObject();
        json.put("certB64", cert.getCertB64());
        json.put("sealB64", picture());
        json.put("sealName", "张三的签章");
        json.put("userType", 0);
        json.put("userName", cert.getSubjectItem(7, 0));
        json.put("sealOwner", "张三");
        json.put("sealStart", start);
        json.put("sealExprie", end);
        // The listener may answer later or on another thread, so the result comes back through a
        // one-slot array and the latch; whichever callback fires counts the latch down.
        final String[] answer = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        new GetSealByCert(activity).CreateSeal(json.toJSONString(), new ISealCreateListener() {
            @Override
            public void onSealCreateSuccess(String s) {
                answer[0] = "ok " + s;
                done.countDown();
            }

            @Override
            public void onSealCreateFailed(String s) {
                answer[0] = "failed " + s;
                done.countDown();
            }
        });
        // A missing callback within 20 s fails the test instead of returning null.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return answer[0];
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time. Each round advances the looper clock 20 ms and sleeps
        // 10 ms of real time so other threads can progress, and an exception from the condition
        // ends the wait at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** A one-page PDF. */
    public static File pdf(Context context, String name) throws Exception {
        // The file lives in the context's files dir, and save writes over any earlier file of the
        // same name.
        File file = new File(context.getFilesDir(), name);
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.save(file);
        }
        return file;
    }

    public static String createSeal(Activity activity, Cert cert) throws Exception {
        // The default term runs from one hour ago to 365 days ahead, so the seal is in force when
        // used.
        return createSeal(activity, cert, System.currentTimeMillis() - 3600000L, System.currentTimeMillis() + 365L * 86400000L);
    }
}
