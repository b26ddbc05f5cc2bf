/*
 * Opens MoneyActivity with a company model that holds only an order code, then presses next with
 * the amount field left empty. The test passes when the progress dialog closes and the latest
 * toast is the empty-amount hint string.
 */
package com.tellafen.identity.corp.context;

import static com.tellafen.identity.IdentityTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tellafen.identity.IdentityTestSupport;
import com.tellafen.identity.R;
import com.tellafen.identity.corp.common.PalUtils;
import com.tellafen.identity.model.CorpInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoneyActivityTest {

    /** An empty amount shows the code's message and takes the progress dialog away again. */
    @Test
    public void anEmptyAmountLeavesTheScreenUsable() throws Exception {
        IdentityTestSupport.setUp();
        CorpInfoModel corp = new CorpInfoModel();
        corp.setSecondVerifyCode("o1");
        MoneyActivity activity = Robolectric.buildActivity(MoneyActivity.class, new Intent().putExtra("ITT_MODEL", corp)).setup().get();
        // Calling isDClick and then moving the clock one second ahead sets up its timing, so the
        // click below is handled rather than dropped.
        PalUtils.isDClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(R.id.money_next_tv).performClick();
        // The dialog hides only once the empty amount has been rejected, so waiting for that must
        // come before the toast is read.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.identity_money_money_hint), ShadowToast.getTextOfLatestToast());
    }
}
