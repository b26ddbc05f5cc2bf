/*
 * Checks that tapping the filing number on BeiAnActivity starts WebActivity and that the web view,
 * built from that intent, loads the filing site.
 */
package com.wk.mobilesign.activity.Mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.mobilesign.zzq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeiAnActivityTest {

    @Test
    public void theFilingNumberOpensTheFilingSite() {
        BeiAnActivity beiAn = Robolectric.setupActivity(BeiAnActivity.class);
        beiAn.findViewById(R.id.tv_beian).performClick();
        // The start is read straight after the click, with no looper waiting.
        Intent next = shadowOf(beiAn).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());

        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView webView = web.findViewById(R.id.wv_web);
        // getLastLoadedUrl gives the last URL passed to loadUrl on the web view.
        assertEquals("https://beian.example/", shadowOf(webView).getLastLoadedUrl());
    }
}
