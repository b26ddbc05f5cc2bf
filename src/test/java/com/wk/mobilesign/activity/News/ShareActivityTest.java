/*
 * Robolectric tests of ShareActivity, the entry for files sent in from other apps. A PDF shared
 * with ACTION_SEND passes through SplashActivity to MainActivity with its path as srcFilePath and
 * a ShareActivity flag of 1, and is logged on the server. MainActivity then opens the viewer and
 * lists the file. An upper-case .PDF name is handed on the same way. A Word file sent with
 * ACTION_VIEW comes out as a PDF under yizhengqian whose text PDFBox can read back.
 */
package com.wk.mobilesign.activity.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mobilesign.zzq.R;
import com.pelverix.pdf.reader.ui.PDFViewActivity;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.activity.SplashActivity;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void aPdfSharedToTheColdAppIsLoggedListedAndOpenedAfterTheAutoLogIn() throws Exception {
        // The passCode is kept so the server's log list can be read later.
        String passCode = Backstage.loggedIn("13900001601");
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/报价单.pdf");
        // Both calls must return true, so a leftover Download folder fails the test here; the file
        // starts empty.
        assertTrue(pdf.getParentFile().mkdirs() && pdf.createNewFile());
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();

        // The three permissions are granted on the shadow application first, then reported as
        // granted through onRequestPermissionsResult with request code 102, as if the system were
        // answering the activity's request.
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        share.onRequestPermissionsResult(102, asked, granted);

        // Following the splash lets it run on; the extras checked next belong to the MainActivity
        // intent it started.
        Backstage.follow(SplashActivity.class);
        Intent main = Backstage.started(MainActivity.class);
        assertEquals(1, main.getIntExtra("ShareActivity", 0));
        assertEquals(pdf.getPath(), main.getStringExtra("srcFilePath"));
        // The raw log-list reply must contain an entry whose content is the shared file's name.
        assertTrue(Backstage.reply(cb -> SendRequest.getLogList(passCode, "1", "0", "10", cb)).contains("\"content\":\"报价单.pdf\""));

        SPUtils.setString("userIdentity", "1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Two seconds of main-looper time let delayed work run. Afterwards the viewer must have
        // been started with the shared path in its json extra, and the latest dialog must be
        // closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(pdf.getPath(), JSON.parseObject(Backstage.started(PDFViewActivity.class).getStringExtra("json")).getString("path"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView files = home.findViewById(R.id.lv_file);
        // Row 0 is built straight from the adapter to read its name cell.
        assertEquals("报价单.pdf", ((TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.tv_item_file_name)).getText().toString());
    }

    @Test
    public void aPdfWhoseNameEndsInCapitalsIsHandedOn() throws Exception {
        Backstage.loggedIn("13900001603");
        // The extension is in capitals; the test only checks that SplashActivity receives the path
        // unchanged.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/SCAN.PDF");
        assertTrue(pdf.getParentFile().mkdirs() && pdf.createNewFile());
        // Permissions are granted before the activity is built, so this test makes no
        // onRequestPermissionsResult call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf))).setup();

        assertEquals(pdf.getPath(), Backstage.started(SplashActivity.class).getStringExtra("srcFilePath"));
    }

    @Test
    public void aSharedWordFileIsConvertedToPdf() throws Exception {
        Backstage.loggedIn("13900001602");
        // The splash runs through to MainActivity first, so the app is already up when the share
        // arrives.
        Robolectric.setupActivity(SplashActivity.class);
        Backstage.started(MainActivity.class);
        File docx = new File(Environment.getExternalStorageDirectory(), "Download/note.docx");
        // Here || accepts an already existing Download folder, unlike the && check in the other
        // tests.
        assertTrue(docx.getParentFile().mkdirs() || docx.getParentFile().isDirectory());
        // A minimal docx is a zip holding only word/document.xml with a single text run, which
        // gives the conversion one known sentence to carry over.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document><w:body><w:p><w:r><w:t>Pay 100 by Friday</w:t></w:r></w:p></w:body></w:document>".getBytes("UTF-8"));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(docx), "application/msword")).setup();

        // The converted file's path arrives as srcFilePath on the next MainActivity intent; it
        // keeps the base name note with a .pdf extension.
        String pdf = Backstage.started(MainActivity.class).getStringExtra("srcFilePath");
        assertTrue(pdf.endsWith("/yizhengqian/note.pdf"));
        try (PDDocument doc = Loader.loadPDF(new File(pdf))) {
            assertTrue(new PDFTextStripper().getText(doc).contains("Pay 100 by Friday"));
        }
    }
}
