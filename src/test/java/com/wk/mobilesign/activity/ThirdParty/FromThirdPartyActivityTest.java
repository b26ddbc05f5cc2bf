/*
 * Checks the entry point for calls from other apps. An intent carrying an msJson extra, here just
 * an empty JSON object, leads on to ToScanActivity, while an intent without that extra starts
 * nothing.
 */
package com.wk.mobilesign.activity.ThirdParty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wk.mobilesignaar.activity.ToScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FromThirdPartyActivityTest {

    /** A call with JSON goes on to the scan screen; a call without it stays here instead of crashing. */
    @Test
    public void onlyACallWithJsonGoesOnToTheScan() {
        FromThirdPartyActivity called = Robolectric.buildActivity(FromThirdPartyActivity.class, new Intent().putExtra("msJson", "{}")).setup().get();
        assertEquals(ToScanActivity.class.getName(), shadowOf(called).getNextStartedActivity().getComponent().getClassName());

        // This intent has no msJson extra at all; a null next started activity means the screen
        // started nothing.
        FromThirdPartyActivity bare = Robolectric.buildActivity(FromThirdPartyActivity.class, new Intent()).setup().get();
        assertNull(shadowOf(bare).getNextStartedActivity());
    }
}
