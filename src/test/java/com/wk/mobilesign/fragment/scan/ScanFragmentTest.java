/*
 * Checks that the main screen, opened by a logged-in user who already holds the camera permission,
 * has a scan button whose click starts ToScanActivity with that user's passCode as its passCode
 * extra.
 */
package com.wk.mobilesign.fragment.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesignaar.activity.ToScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {

    @Test
    public void theMainScreenOpensOnTheScanTabWhichOpensTheScanner() throws Exception {
        // Backstage.loggedIn returns the passCode that the started scanner is later expected to
        // carry.
        String passCode = Backstage.loggedIn("13900002001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.iv_scan_scan).performClick();
        assertEquals(passCode, Backstage.started(ToScanActivity.class).getStringExtra("passCode"));
    }
}
