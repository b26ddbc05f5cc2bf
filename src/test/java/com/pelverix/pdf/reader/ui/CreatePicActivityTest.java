/*
 * Drives the drawing screen under Robolectric with native graphics, so strokes really render into
 * bitmaps. One test checks that the pen and eraser checkboxes exclude each other when the eraser
 * is picked while the pen menu is open. The other draws a short stroke on the board, builds the
 * seal, and reads the result the screen finishes with.
 */
package com.pelverix.pdf.reader.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelverix.pdf.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePicActivityTest {

    @Test
    public void theEraserChosenWhileThePenMenuIsOpenStaysChosen() {
        JSONObject json = new JSONObject();
        // All three keys are given as empty strings. The second test shows the screen also starts
        // with no extra at all.
        json.put("passCode", "");
        json.put("upPicUrl", "");
        json.put("sealB64", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreatePicActivity.class).putExtra("json", json.toJSONString());
        CreatePicActivity pad = Robolectric.buildActivity(CreatePicActivity.class, intent).setup().get();
        CheckBox pen = pad.findViewById(R.id.cb_pen_sel);
        CheckBox eraser = pad.findViewById(R.id.cb_pen_eraser);
        // Clicking the pen first opens its menu, so the eraser click lands while that menu is up,
        // which is the case under test.
        pen.performClick();
        eraser.performClick();
        assertTrue(eraser.isChecked());
        assertFalse(pen.isChecked());
        assertEquals("笔", eraser.getText().toString());
    }

    @Test
    public void aSealDrawnWithoutAnUploadIsHandedBackToTheCaller() {
        CreatePicActivity pad = Robolectric.buildActivity(CreatePicActivity.class).setup().get();
        View board = pad.findViewById(R.id.signature_pad);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // ACTION_DOWN, ACTION_MOVE and ACTION_UP are 0, 2 and 1, so x runs 40, 100, 70 at y
            // 60: one down, one move and one up that make a short stroke.
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 40 + 30 * action, 60, 0));
        }
        pad.findViewById(R.id.iv_sign_build).performClick();
        // With no upload configured, pressing build is expected to finish the screen at once and
        // hand the drawing back through the activity result.
        assertTrue(pad.isFinishing());
        assertEquals(102, shadowOf(pad).getResultCode());
        JSONObject json = JSON.parseObject(shadowOf(pad).getResultIntent().getStringExtra("json"));
        assertEquals("0", json.getString("code"));
        // A code of "0" and a non-empty sealpic together show the drawn picture travelled back in
        // the JSON extra.
        assertFalse(json.getString("sealpic").isEmpty());
    }
}
