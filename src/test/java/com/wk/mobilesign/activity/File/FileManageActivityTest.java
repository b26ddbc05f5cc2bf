/*
 * Checks the file-picking screen against real files created in Robolectric's external storage. It
 * expects the list to hold only the plain PDF from a docs folder, and a tap on that PDF to
 * broadcast its path and close the screen.
 */
package com.wk.mobilesign.activity.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.Backstage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileManageActivityTest {

    @Test
    public void aPickedPdfIsHandedToTheFileTab() throws Exception {
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        // Of the three files, only a.pdf is expected in the list; b.txt and the PDF inside the
        // hidden .cache folder must both be left out.
        assertTrue(new File(docs, ".cache").mkdirs());
        assertTrue(new File(docs, "a.pdf").createNewFile());
        assertTrue(new File(docs, "b.txt").createNewFile());
        assertTrue(new File(docs, ".cache/c.pdf").createNewFile());

        FileManageActivity activity = Robolectric.setupActivity(FileManageActivity.class);
        ListView listView = activity.findViewById(R.id.lv_file_manage);
        // The adapter is waited for, not read right after setup, because it may be set later on
        // the main looper.
        Backstage.await(() -> listView.getAdapter() != null);
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("a.pdf", listView.getAdapter().getItem(0));

        listView.performItemClick(null, 0, 0);
        // The last broadcast is the one the tap sent: action com.openPDF with the full path of
        // a.pdf in filePath.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.openPDF", sent.get(sent.size() - 1).getAction());
        assertEquals(new File(docs, "a.pdf").getPath(), sent.get(sent.size() - 1).getStringExtra("filePath"));
        assertTrue(activity.isFinishing());
    }
}
