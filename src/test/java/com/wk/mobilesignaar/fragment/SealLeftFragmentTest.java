/*
 * Exercises the seal grid on Seal2Activity's left side. confirm logs in, enrols a certificate,
 * creates and loads one seal, and opens a Backend service with the given opType, original and
 * files. It then picks the first grid item, confirms, and waits until Backend records a result.
 * The tests cover three files sealed in turn, a text sealed for opType 18, and a screen destroyed
 * right after confirming while a new seal is being added, which must leave no result. After each
 * test, drain waits for HTTP calls to end and idles the main looper.
 */
package com.wk.mobilesignaar.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.quasadex.pdf.seal.PDFApplication;
import com.quasadex.pdf.seal.SealKit;
import com.tellafen.crypto.Cert;
import com.tellafen.identity.wk.httpNew.HttpUtils;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.Stage;
import com.wk.mobilesignaar.activity.Seal2Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import okhttp3.Dispatcher;
import standin.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SealLeftFragmentTest {
    /**
     * Set by confirm or by the test itself, so each assertion can build its expected result from
     * the enrolled certificate.
     */
    private Cert cert;

    /** The user's own seal chosen and confirmed for the service, as the scan entry opens it. */
    private Seal2Activity confirm(int opType, String originalB64, byte[]... files) throws Exception {
        // The phone number ends in the last digit of opType, 7 for 17 and 8 for 18, so these tests
        // log in as different users; the leaving test uses 9.
        String passCode = Stage.login("1390000080" + opType % 10, "0");
        cert = Stage.enrol("张三");
        SealKit.createSeal(Robolectric.setupActivity(Activity.class), cert);
        PDFApplication.loadSeals();
        // files is varargs; with none, as for opType 18, the service carries only the Base64
        // original.
        String serviceNo = Backend.openService(new JSONObject().fluentPut("opType", opType).fluentPut("originalB64", originalB64), files);
        Seal2Activity seal = Robolectric.buildActivity(Seal2Activity.class, new Intent(RuntimeEnvironment.getApplication(), Seal2Activity.class)
                .putExtra("passCode", passCode).putExtra("commonCert", SPUtils.getString("commonCert", "")).putExtra("serviceNo", serviceNo)
                .putExtra("userId", SPUtils.getString("userId", "")).putExtra("opType", opType).putExtra("userType", "0")
                .putExtra("originalB64", originalB64)).setup().get();
        GridView grid = seal.findViewById(R.id.gv_seal_left);
        // A count of 2 means the created seal sits at position 0 next to a second entry at 1,
        // which the leaving test clicks to add a seal.
        SealKit.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        seal.findViewById(R.id.tv_seal_left_confirm).performClick();
        // The wait is on Backend's result, not on the screen; the returned activity is later used
        // only to read back its serviceNo.
        SealKit.await(() -> Backend.service(serviceNo).result != null);
        return seal;
    }

    /** Replies still on their way are handled here, not in the next test's set-up (a Toast there fails it). */
    @After
    public void drain() throws Exception {
        // Each round waits until the shared HttpUtils dispatcher has no running calls, then idles
        // the main looper so their callbacks run; three rounds also cover callbacks that start
        // further calls.
        Dispatcher http = HttpUtils.getInstance().dispatcher();
        for (int i = 0; i < 3; i++) {
            SealKit.await(() -> http.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Backend.Service service(Seal2Activity seal) {
        // The serviceNo is taken from the activity's own launch intent.
        return Backend.service(seal.getIntent().getStringExtra("serviceNo"));
    }

    @Test
    public void filesSentOneAfterAnotherAreEachSealed() throws Exception {
        Seal2Activity seal = confirm(17, "", "第一份".getBytes(), "第二份".getBytes(), "第三份".getBytes());
        assertEquals("sealed " + cert.getSubjectItem(7, 0), service(seal).result);
        // Three signatures, one for each file passed to confirm.
        assertEquals(3, service(seal).signatures.size());
    }

    @Test
    public void leavingRightAfterConfirmingANewlyAddedSealSealsNothing() throws Exception {
        String passCode = Stage.login("13900000809", "0");
        cert = Stage.enrol("张三");
        SealKit.createSeal(Robolectric.setupActivity(Activity.class), cert);
        PDFApplication.loadSeals();
        // Unlike confirm, this service has opType 2, one file and no originalB64.
        String serviceNo = Backend.openService(new JSONObject().fluentPut("opType", 2), "合同正文".getBytes());
        ActivityController<Seal2Activity> controller = Robolectric.buildActivity(Seal2Activity.class, new Intent(RuntimeEnvironment.getApplication(), Seal2Activity.class)
                .putExtra("passCode", passCode).putExtra("commonCert", SPUtils.getString("commonCert", "")).putExtra("serviceNo", serviceNo)
                .putExtra("userId", SPUtils.getString("userId", "")).putExtra("opType", 2).putExtra("userType", "0")).setup();
        Seal2Activity seal = controller.get();
        GridView grid = seal.findViewById(R.id.gv_seal_left);
        SealKit.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // 添加 → 拍照印章 (a new seal is on its way), then the first seal chosen and confirmed
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The popup is found as the latest one shown, and its take-photo entry starts adding a new
        // seal.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_item_new_seal_select_take_photo).performClick();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        seal.findViewById(R.id.tv_seal_left_confirm).performClick();

        // The screen is destroyed right after confirm; idling five seconds of looper time lets any
        // posted work run against the destroyed screen.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // a late run would go on through the server and the seal server on its own for a while
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            // Real time also passes in this loop, so work finishing on other threads can post back
            // and be run here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // No result means the confirm made just before leaving sealed nothing.
        assertNull(Backend.service(serviceNo).result);
    }

    @Test
    public void aTextIsSealedAndTheServerChecksTheSealedText() throws Exception {
        // For opType 18, with a UTF-8 text original and no files, Backend reports "sealed text"
        // instead of the certificate's subject.
        Seal2Activity seal = confirm(18, Base64.encodeToString("同意此报销单".getBytes("UTF-8"), Base64.NO_WRAP));
        assertEquals("sealed text", service(seal).result);
    }
}
