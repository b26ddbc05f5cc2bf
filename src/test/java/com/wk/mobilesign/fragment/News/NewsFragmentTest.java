/*
 * Checks the messages tab. A log entry added through addLog shows as the first row of the
 * this-week list, with its file name as the content. The earlier filter shows the no-data text
 * instead.
 */
package com.wk.mobilesign.fragment.News;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.Backstage;
import com.wk.mobilesign.activity.MainActivity;
import com.wk.mobilesign.http.SendRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Test
    public void theMessagesOfThisWeekAreListedAndNoneBeforeThisYear() throws Exception {
        String passCode = Backstage.loggedIn("13900001701");
        Backstage.reply(cb -> SendRequest.addLog(passCode, "接收文件", "合同.pdf", "1", "", "", cb));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.ll_main_2).performClick();
        // Each tab or filter click is followed by an idle of the main looper, so posted work runs
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_news_week).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView logs = main.findViewById(R.id.lv_news_main);
        Backstage.await(() -> logs.getAdapter() != null);
        // Row 0 is built straight from the adapter to read its content cell.
        TextView content = logs.getAdapter().getView(0, null, logs).findViewById(R.id.tv_item_news_content);
        assertEquals("合同.pdf", content.getText().toString());

        main.findViewById(R.id.tv_news_earlier).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView none = main.findViewById(R.id.tv_news_main_no_data);
        // The entry was added during this test, so nothing falls in the earlier range and the
        // no-data text must appear.
        Backstage.await(() -> "暂无消息".equals(none.getText().toString()));
    }
}
