package com.wk.mobilesign.fragment.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mobilesign.zzq.R;
import com.pelverix.pdf.reader.ui.PDFViewActivity;
import com.quasadex.pdf.seal.SealKit;
import com.tellafen.crypto.Cert;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileFragmentTest {

    @Test
    public void aPdfOpenedFromMyFilesIsSealedAndRecordedAsSigned() throws Exception {
        String passCode = Backstage.loggedIn("13900001501");
        SPUtils.setString("userIdentity", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Cert cert = SealKit.enroll(main);
        String sealSN = JSON.parseObject(SealKit.createSeal(main, cert).substring(3)).getString("sealSerialNumber");
        SPUtils.setString("commonCert", cert.getSubjectItem(7, 0));
        File pdf = SealKit.pdf(main, "合同.pdf");

        main.findViewById(R.id.ll_main_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.sendBroadcast(new Intent("com.openPDF").putExtra("filePath", pdf.getPath()));
        PDFViewActivity viewer = Backstage.follow(PDFViewActivity.class);
        viewer.findViewById(com.pelverix.pdf.reader.R.id.btn_pdf_seal).performClick();
        RecyclerView seals = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(com.pelverix.pdf.reader.R.id.gv_quick_option_list);
        SealKit.await(() -> seals.getChildCount() > 0);
        seals.getChildAt(0).performClick();
        View ok = viewer.findViewById(com.pelverix.pdf.reader.R.id.btn_sign_ok);
        SealKit.await(ok::isShown);
        ok.performClick();

        ListView files = main.findViewById(R.id.lv_file);
        SealKit.await(() -> "已签章".equals(((TextView) files.getAdapter().getView(0, null, files)
                .findViewById(R.id.tv_item_file_sign)).getText().toString()));
        SealKit.await(() -> Backstage.reply(cb -> SendRequest.getSealAuthLog(passCode, sealSN, "", "", "", cb)).contains("合同.pdf"));
    }
}
