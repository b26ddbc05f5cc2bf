/*
 * Lists the PDF files found on external storage. When one is tapped, it broadcasts that file's
 * full path with the action com.openPDF and closes. initData runs a recursive search through
 * MyAsyncTask, then fills pathList and shows the file names in the list view. pathList and the
 * adapter share indices, so a tapped position maps straight to its path. While the search runs,
 * the placeholder shows a wait message; if nothing is found, it stays visible with a not-found
 * message.
 */
package com.wk.mobilesign.activity.File;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.tellafen.identity.asynctask.IDoInBackground;
import com.tellafen.identity.asynctask.IIsViewActive;
import com.tellafen.identity.asynctask.IPostExecute;
import com.tellafen.identity.asynctask.IPublishProgress;
import com.tellafen.identity.asynctask.MyAsyncTask;
import com.wk.mobilesign.baseUI.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 打开文件：列出手机存储里的 PDF 文件，选中的文件用 com.openPDF 广播交给文件页打开
 */
public class FileManageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvNoData;
    private ListView listView;

    /**
     * Full paths, in the same order as the names shown in the list; the item click handler indexes
     * into it by position.
     */
    private final List<String> pathList = new ArrayList<>();
    /**
     * Reported to MyAsyncTask through isViewActive; it stays false until onDestroy runs.
     */
    private boolean isDestroyed = false;

    @Override
    public int intiLayout() {
        return R.layout.activity_file_manage;
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_file_manage_back);
        tvNoData = findViewById(R.id.tv_file_manage_no_data);
        listView = findViewById(R.id.lv_file_manage);

        ivBack.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setAction("com.openPDF");
                // A receiver listening for com.openPDF reads the absolute path from the filePath
                // extra.
                intent.putExtra("filePath", pathList.get(position));
                sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        tvNoData.setText("请稍候···");
        MyAsyncTask.newBuilder().setDoInBackground(new IDoInBackground<String, Integer, List<String>>() {
            @Override
            public List<String> doInBackground(IPublishProgress<Integer> iPublishProgress, String... strings) {
                List<String> found = new ArrayList<>();
                // Called from doInBackground, so walking the whole storage tree does not run in
                // the view callbacks.
                search(Environment.getExternalStorageDirectory(), found);
                return found;
            }
        }).setViewActive(new IIsViewActive() {
            @Override
            public boolean isViewActive() {
                return !isDestroyed;
            }
        }).setPostExecute(new IPostExecute<List<String>>() {
            @Override
            public void onPostExecute(List<String> found) {
                // Cleared before filling, so the list shows only this search's results.
                pathList.clear();
                pathList.addAll(found);
                List<String> nameList = new ArrayList<>();
                for (String path : pathList) {
                    // Keeps the text after the last slash as the display name, for example
                    // /storage/emulated/0/Download/a.pdf shows a.pdf. A path without a slash is
                    // kept whole, because lastIndexOf returns -1.
                    nameList.add(path.substring(path.lastIndexOf("/") + 1));
                }
                listView.setAdapter(new ArrayAdapter<>(FileManageActivity.this, android.R.layout.simple_list_item_1, nameList));
                if (pathList.size() > 0) {
                    tvNoData.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    tvNoData.setText("没有找到PDF文件");
                }
            }
        }).start();
    }

    /**
     * 查找目录下的PDF文件（跳过隐藏目录和各应用的 Android 目录）
     */
    private void search(File dir, List<String> found) {
        File[] files = dir.listFiles();
        // listFiles returns null for an unreadable directory or an I/O error, and such directories
        // are skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                // Folders whose names start with a dot, and any folder named exactly Android, are
                // not descended into at any depth.
                if (!name.startsWith(".") && !name.equals("Android")) {
                    search(file, found);
                }
            } else if (name.toLowerCase().endsWith(".pdf")) {
                // Matches .pdf in any letter case, for example REPORT.PDF, because the name is
                // lowercased first.
                found.add(file.getPath());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_file_manage_back) {
            finish();
        }
    }
}
