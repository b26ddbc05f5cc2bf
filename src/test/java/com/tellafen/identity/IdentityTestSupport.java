package com.tellafen.identity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.tellafen.identity.wk.activity.ConfirmLivingPhotoActivity;
import com.tellafen.identity.wk.utils.PublicStaticData;
import com.tellafen.identity.wk.utils.WKUtils;
import com.tellafen.identity.wk.utils.view.CustomDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import standin.Servers;

/** Shared by the identity tests: the server stand-in, clean static data, pictures, waiting. */
public final class IdentityTestSupport {
    public static final String ZHANG = "110101199003071234";
    public static final String LI = "310101198805052345";

    private IdentityTestSupport() {
    }

    public static void setUp() throws Exception {
        Servers.start();
        WKUtils.clearPublicStaticData();
        PublicStaticData.configData = null;
        PublicStaticData.headers = null;
        PublicStaticData.params = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /** A JPEG that carries {@code json} in a comment segment, as the stand-ins read pictures. */
    public static byte[] picture(String json) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 10, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] image = jpeg.toByteArray();
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(image, 0, 2);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xFE, (byte) ((text.length + 2) >> 8), (byte) (text.length + 2)});
        out.write(text);
        out.write(image, 2, image.length - 2);
        return out.toByteArray();
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the next screen the activity starts. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs a device stand-in screen on the intent the activity started and hands its result back. */
    public static void runForResult(Activity activity, Class<? extends Activity> device) throws InterruptedException {
        Intent started = nextStarted(activity);
        Activity screen = Robolectric.buildActivity(device, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Begins behind the liveness licence: hands the confirmation screen, started with {@code start}
     * as the liveness result starts it, the living photo of {@code faceOf} that the result would carry,
     * and confirms it for the person in PublicStaticData; returns the result screen's intent.
     */
    public static Intent confirmLivingPhoto(String faceOf, Intent start) throws Exception {
        PublicStaticData.livingPhoto = Base64.encodeToString(picture("{\"face\":\"" + faceOf + "\"}"), Base64.DEFAULT);
        Activity confirm = Robolectric.buildActivity(ConfirmLivingPhotoActivity.class, start).setup().get();
        confirm.findViewById(R.id.btn_confirm_living_photo_confirm).performClick();
        return nextStarted(confirm);
    }

    /** Confirms the latest CustomDialog. */
    public static void confirmDialog() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_custom_dialog_confirm).performClick();
    }
}
