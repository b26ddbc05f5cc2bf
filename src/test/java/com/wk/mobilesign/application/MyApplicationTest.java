/*
 * Checks the application setup. Robolectric runs MyApplication as the app class, whose static
 * iwxapi reports the WeChat app as not installed. AgreementActivity's WebView must have been given
 * the agreement page's address.
 */
package com.wk.mobilesign.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.activity.Mine.AgreementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void theAppStartsWithTheWeChatApi() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertFalse(MyApplication.iwxapi.isWXAppInstalled());
    }

    @Test
    public void theAgreementPageLoads() {
        AgreementActivity activity = Robolectric.setupActivity(AgreementActivity.class);
        WebView webView = activity.findViewById(R.id.wv_agreement);
        // The shadow WebView records the last URL passed to loadUrl, so no page is fetched during
        // the test.
        assertEquals("https://www.agreement.example/public/html/zzq2.html", shadowOf(webView).getLastLoadedUrl());
    }
}
