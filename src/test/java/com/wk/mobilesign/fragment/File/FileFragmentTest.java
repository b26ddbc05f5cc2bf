/*
 * Robolectric tests of MainActivity's files tab, run in native graphics mode so that real bitmaps
 * can be made. One test seals a PDF in PDFViewActivity and expects the row marked signed and a
 * seal-use log on the server. One walks the four add-menu items and checks the path the viewer
 * opens for each. One deletes, renames and shares files chosen by long press, and one checks that
 * a sign broadcast marks only the named file. Shared helpers build a logged-in tab, look up menu
 * items, write JPEGs and read the viewer's path.
 */
package com.wk.mobilesign.fragment.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mobilesign.zzq.R;
import com.pelverix.pdf.reader.ui.PDFViewActivity;
import com.quasadex.pdf.seal.SealKit;
import com.tellafen.crypto.Cert;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.File.FileManageActivity;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.SPUtils;
import com.wk.mobilesignaar.bean.LocalFileInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileFragmentTest {

    /** FileProvider keeps the storage roots it first found; Robolectric gives each test new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection is needed because sCache is private; emptying the static map makes
        // FileProvider read this test's storage folders afresh.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void aPdfOpenedFromMyFilesIsSealedAndRecordedAsSigned() throws Exception {
        String passCode = Backstage.loggedIn("13900001501");
        SPUtils.setString("userIdentity", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A certificate is enrolled and a seal made for it. The first three characters of
        // createSeal's text come before the JSON, hence substring(3). The serial number is kept so
        // the seal-use log can be queried at the end.
        Cert cert = SealKit.enroll(main);
        String sealSN = JSON.parseObject(SealKit.createSeal(main, cert).substring(3)).getString("sealSerialNumber");
        SPUtils.setString("commonCert", cert.getSubjectItem(7, 0));
        File pdf = SealKit.pdf(main, "合同.pdf");

        // The switch to the files tab is followed by an idle of the looper before the broadcast,
        // so the tab is in place to receive it.
        main.findViewById(R.id.ll_main_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.sendBroadcast(new Intent("com.openPDF").putExtra("filePath", pdf.getPath()));
        PDFViewActivity viewer = Backstage.follow(PDFViewActivity.class);
        // In the viewer the steps are: the seal button, then the first quick option once the list
        // has children, then OK once it is shown. Each step waits because those views fill in
        // later.
        viewer.findViewById(com.pelverix.pdf.reader.R.id.btn_pdf_seal).performClick();
        RecyclerView seals = ShadowDialog.getLatestDialog().findViewById(com.pelverix.pdf.reader.R.id.gv_quick_option_list);
        SealKit.await(() -> seals.getChildCount() > 0);
        seals.getChildAt(0).performClick();
        View ok = viewer.findViewById(com.pelverix.pdf.reader.R.id.btn_sign_ok);
        SealKit.await(ok::isShown);
        ok.performClick();

        ListView files = main.findViewById(R.id.lv_file);
        // The first row must come to read as signed, and the log fetched with this seal's serial
        // number must name the file.
        SealKit.await(() -> "已签章".equals(((TextView) files.getAdapter().getView(0, null, files)
                .findViewById(R.id.tv_item_file_sign)).getText().toString()));
        SealKit.await(() -> Backstage.reply(cb -> SendRequest.getSealAuthLog(passCode, sealSN, "", "", "", cb)).contains("合同.pdf"));
    }

    @Test
    public void eachItemOfTheAddMenuOpensWhatItSays() throws Exception {
        Backstage.loggedIn("13900001502");
        SPUtils.setString("userIdentity", "1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View add = main.findViewById(R.id.iv_main_add);
        File sd = Environment.getExternalStorageDirectory();

        // A fresh file in Download, which the test expects the file manager to show at position 0.
        assertTrue(new File(sd, "Download").mkdirs() && new File(sd, "Download/收据.pdf").createNewFile());
        add.performClick();
        menu(R.id.ll_item_main_add_open_file).performClick();
        ListView found = Backstage.follow(FileManageActivity.class).findViewById(R.id.lv_file_manage);
        Backstage.await(() -> found.getAdapter() != null);
        found.performItemClick(null, 0, 0);
        assertEquals(new File(sd, "Download/收据.pdf").getPath(), opened());

        add.performClick();
        // The second click has turned the add button to exactly 90 degrees of rotation.
        assertEquals(90, add.getRotation(), 0);
        menu(R.id.ll_item_main_add_take_photo).performClick();
        // Choosing an item must close the popup window.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // The camera intent's EXTRA_OUTPUT URI names the photo file. A real JPEG is written under
        // that name in yizhengqian and RESULT_OK is returned, and the viewer must then open the
        // same name with a .pdf extension.
        String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        jpg(new File(sd, "yizhengqian/" + photo));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(new File(sd, "yizhengqian/" + photo.replace(".jpg", ".pdf")).getPath(), opened());

        add.performClick();
        menu(R.id.ll_item_main_add_album).performClick();
        jpg(new File(sd, "DCIM/cat.jpg"));
        Uri picked = Uri.parse("content://gallery.example/images/7");
        // The fake cursor answers any column of the picked URI's query with the DCIM JPEG's path,
        // so the album result resolves to that file and the PDF is named after it, cat.pdf.
        shadowOf(main.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return new File(sd, "DCIM/cat.jpg").getPath(); }
            public void close() { }
        });
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(new File(sd, "yizhengqian/cat.pdf").getPath(), opened());

        add.performClick();
        menu(R.id.ll_item_main_add_new_file).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.et_item_file_rename_name)).setText("草稿");
        name.findViewById(R.id.ll_item_file_rename_confirm).performClick();
        // The name typed into the rename dialog becomes a PDF in a folder named after the phone
        // number, under yizhengqian.
        assertEquals(new File(sd, "yizhengqian/13900001502/草稿.pdf").getPath(), opened());
    }

    @Test
    public void filesChosenByLongPressAreDeletedRenamedAndShared() throws Exception {
        MainActivity main = filesTabWith("13900001503", "a.pdf", "b.pdf");
        File dir = new File(Environment.getExternalStorageDirectory(), "yizhengqian");
        ListView files = main.findViewById(R.id.lv_file);

        // A long press on row 0 selects it and shows the bottom bar. The path is read before the
        // deletion so the test can check that the file is gone from disk.
        files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
        assertTrue(main.findViewById(R.id.ll_file_bottom_operate).isShown());
        File first = new File(((LocalFileInfoBean) files.getAdapter().getItem(0)).getFilePath());
        main.findViewById(R.id.ll_file_fragment_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_item_delete_confirm).performClick();
        assertFalse(first.exists());
        assertEquals(1, files.getAdapter().getCount());

        files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
        main.findViewById(R.id.ll_file_fragment_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.et_item_file_rename_name);
        // A name with a slash must be refused with the invalid-name toast; the plain name then
        // renames the selected file within yizhengqian.
        name.setText("合同/定稿");
        rename.findViewById(R.id.ll_item_file_rename_confirm).performClick();
        assertEquals("文件名无效", ShadowToast.getTextOfLatestToast());
        name.setText("定稿");
        rename.findViewById(R.id.ll_item_file_rename_confirm).performClick();
        assertTrue(new File(dir, "定稿.pdf").exists());

        files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
        main.findViewById(R.id.ll_file_fragment_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Other activities may be started before the chooser, so the queue is read until the
        // ACTION_CHOOSER intent. The ACTION_SEND wrapped inside it must carry the renamed file.
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(main).getNextStartedActivity();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/定稿.pdf"));
    }

    @Test
    public void signingOneFileMarksOnlyThatFileAsSigned() throws Exception {
        MainActivity main = filesTabWith("13900001504", "1.pdf", "21.pdf");
        // 21.pdf also ends in 1.pdf, so matching the name's end without the slash would mark both
        // files; this case rules that out.
        main.sendBroadcast(new Intent("com.yizhengqian.qianzhang").putExtra("signResult", "0")
                .putExtra("sealSN", "SN1").putExtra("pdfName", "1.pdf"));
        shadowOf(Looper.getMainLooper()).idle();

        ListView files = main.findViewById(R.id.lv_file);
        assertEquals(2, files.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            LocalFileInfoBean file = (LocalFileInfoBean) files.getAdapter().getItem(i);
            // The path doubles as the failure message; isSign is expected as the string "true" or
            // "false".
            assertEquals(file.getFilePath(), file.getFilePath().endsWith("/1.pdf") ? "true" : "false", file.getIsSign());
        }
    }

    /** A logged-in user's files tab, with each named PDF made in yizhengqian and opened once. */
    private static MainActivity filesTabWith(String phone, String... pdfs) throws Exception {
        Backstage.loggedIn(phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ll_main_1).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "yizhengqian");
        for (String pdf : pdfs) {
            // Each file must be newly created, although the folder may already exist from an
            // earlier file. Each one is announced with com.openPDF, and the looper is idled so the
            // tab takes it in before the next one.
            assertTrue((dir.mkdirs() || dir.isDirectory()) && new File(dir, pdf).createNewFile());
            main.sendBroadcast(new Intent("com.openPDF").putExtra("filePath", new File(dir, pdf).getPath()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    private static View menu(int item) {
        // The add menu is the application's latest popup window, and its items are looked up in
        // the window's content view.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
    }

    private static void jpg(File file) throws Exception {
        assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Compressing a 40 by 30 ARGB bitmap as JPEG at quality 90 gives a real image file for
            // the conversion to read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The file that the PDF screen opened next. */
    private static String opened() throws Exception {
        return JSON.parseObject(Backstage.started(PDFViewActivity.class).getStringExtra("json")).getString("path");
    }
}
