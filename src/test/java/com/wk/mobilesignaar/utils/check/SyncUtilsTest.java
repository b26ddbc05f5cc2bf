/*
 * Checks that the personal sync recovers from a lost key store. It first sets up a user profile,
 * enrols a certificate, binds it to the account and runs SyncUtils.example once. It then deletes
 * every file under the app's devices folder and resets the provider manager, opens MainActivity's
 * fourth tab and taps sync. After the success toast the test expects one signing certificate that
 * matches the enrolled one in one subject item, and exactly one personal seal named after the
 * user.
 */
package com.wk.mobilesignaar.utils.check;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tellafen.crypto.Cert;
import com.tellafen.crypto.ProviderManager;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.CertUtil;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncUtilsTest {

    @Test
    public void thePersonalSyncRegainsALostCertificateAndMakesItsSealAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String passCode = Backstage.loggedIn("13900002101");
        // These preferences are set directly and are not cleared by the loss below, matching the
        // inline comment there.
        SPUtils.setString("deviceId", "device-1");
        SPUtils.setString("idCardName", "张三");
        SPUtils.setString("userIdentity", "1");
        Backstage.reply(cb -> SendRequest.updateUser(passCode, "13900002101", "110101199001011234", "张三", "1", "", "", "0", "", "", "", cb));
        Cert cert = Stage.enrol("张三");
        String certB64 = cert.getCertB64();
        Backstage.reply(cb -> SendRequest.bindingCertCnByPassCode(passCode, certB64, "BKS", "0", "device-1", cb));
        // This first run works with the enrolled certificate before anything is lost.
        SyncUtils.example(app, passCode, "device-1", cert, false);

        // the key store is lost; the app's settings stay
        for (File device : new File(app.getFilesDir(), "devices").listFiles()) {
            device.delete();
        }
        // Reset is called on the same provider manager that is read after the sync, so the count
        // asserted below cannot be a certificate left over from before.
        CertUtil.getProviderManager(app).reset();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(com.mobilesign.zzq.R.id.ll_main_4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_signature_manage_sync).performClick();
        Backstage.await(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()));

        ProviderManager certs = CertUtil.getProviderManager(app);
        assertEquals(1, certs.getSignCertCount());
        // Comparing one subject item ties the recovered certificate to the one enrolled above.
        assertEquals(cert.getSubjectItem(7, 0), certs.getSignCert(0).getSubjectItem(7, 0));
        // Pause and resume so the tab gets its resume callback before the seal list is read.
        controller.pause().resume();
        ListView seals = main.findViewById(R.id.lv_signature);
        // The wait only needs a non-empty list; the next line then requires exactly one, so a
        // duplicate seal from the sync fails the test instead of passing the wait.
        Backstage.await(() -> seals.getAdapter() != null && seals.getAdapter().getCount() > 0);
        assertEquals(1, seals.getAdapter().getCount());
        assertEquals("张三的个人签章", ((TextView) seals.getAdapter().getView(0, null, seals)
                .findViewById(R.id.tv_item_signature_name)).getText().toString());
    }
}
