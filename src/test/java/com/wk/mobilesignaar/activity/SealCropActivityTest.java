/*
 * Checks the cut SealCropActivity makes from a picked seal picture. A 300 by 200 PNG with a red
 * square is opened through the imgUri extra. The test touches the square's middle, sets the seek
 * bar to 50 and confirms. The started compare intent must carry type 2 and an operatedPath PNG of
 * about 100 by 100 that is red at its centre and has alpha.
 */
package com.wk.mobilesignaar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.wk.mobilesignaar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SealCropActivityTest {

    @Test
    public void theFramedPartOfTheSealPictureGoesToTheCheck() throws Exception {
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // drawRect(200, 50, 300, 150) fills a 100 by 100 block centred at (250, 100), flush with
        // the picture's right edge.
        new Canvas(picture).drawRect(200, 50, 300, 150, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SealCropActivity crop = Robolectric.buildActivity(SealCropActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SealCropActivity.class).putExtra("imgUri", Uri.fromFile(file))).setup().visible().get();

        // Idling the main looper lets the pending layout and image work run before the ImageView's
        // matrix is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // touch the red square's middle; the frame (half the picture's height) stays inside the picture
        ImageView image = crop.findViewById(R.id.iv_seal_crop);
        // (250, 100) is the square's centre in picture pixels; mapPoints turns it, in place, into
        // view coordinates through the ImageView's matrix, so the touch lands on the square
        // whatever the scaling.
        float[] point = {250, 100};
        image.getImageMatrix().mapPoints(point);
        image.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                point[0], point[1], 0));
        ((android.widget.SeekBar) crop.findViewById(R.id.sb_seal_crop)).setProgress(50);
        // A second idle lets work posted after the touch and the progress change run before
        // confirm is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        crop.findViewById(R.id.tv_seal_crop_confirm).performClick();

        Intent compare = shadowOf(crop).getNextStartedActivity();
        // Type 2 is the value the compare screen receives from the crop path; -1 is only the
        // default if the extra is missing.
        assertEquals(2, compare.getIntExtra("type", -1));
        byte[] png = Files.readAllBytes(new File(compare.getStringExtra("operatedPath")).toPath());
        Bitmap cut = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The frame is half the picture's height, 200 / 2 = 100 pixels square; the 2-pixel slack
        // allows for rounding through the view mapping.
        assertTrue(Math.abs(cut.getWidth() - 100) <= 2 && Math.abs(cut.getHeight() - 100) <= 2);
        // The cut's centre falls on the touched point (250, 100), inside the red square, so that
        // pixel must be pure red.
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        assertTrue(cut.hasAlpha());
    }
}
