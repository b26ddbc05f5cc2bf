/*
 * Loads the log messages for the last tab of the message screen by passing "4" to
 * SendRequest.getLogList, then shows them in a ListView or shows a no-data label. onResume starts
 * each request. The MOkCallBack reply is checked for an HTML page, then a non-zero status, then an
 * empty log list, before the list is filled.
 */
package com.wk.mobilesign.fragment.News;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mobilesign.zzq.R;
import com.wk.mobilesign.activity.Login.LoginActivity;
import com.wk.mobilesign.adapter.News.NewsAdapter;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesign.bean.NewsBean;
import com.wk.mobilesign.http.MOkCallBack;
import com.wk.mobilesign.http.SendRequest;
import com.wk.mobilesign.utils.SPUtils;

public class EarlierFragment extends BaseFragment {

    private TextView tvNoData;
    private ListView listView;

    private NewsAdapter newsAdapter;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_news_main;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        tvNoData = rootView.findViewById(R.id.tv_news_main_no_data);
        listView = rootView.findViewById(R.id.lv_news_main);
    }

    @Override
    protected void initData() {
        tvNoData.setText("请稍候···");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this tab fetches the list again instead of keeping
        // the old one.
        getLogList();
    }

    private String passCode = "";

    private void getLogList() {
        passCode = SPUtils.getString("passCode", "");
        // Only "4" differs from the other tabs, which pass "1" to "3"; the other two arguments are
        // the same in all four.
        SendRequest.getLogList(passCode,"4", "0", "1000", new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccessEarlier",response);
                // The reply can arrive after the fragment is detached, and stopping here keeps the
                // Toast and Intent below from getting a null activity.
                if (getActivity() == null) {
                    return;
                }

                if (response.contains("html>")){
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }

                // fastjson maps the reply onto NewsBean; this method reads only status, msg and
                // data.logs from it.
                NewsBean mBean = JSON.parseObject(response,NewsBean.class);
                if (mBean.getStatus() == 0) {
                    if (mBean.getData().getLogs().size() > 0) {
                        tvNoData.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // A new adapter is built for each reply, so the list shows exactly the
                        // latest logs.
                        newsAdapter = new NewsAdapter(getActivity(), mBean.getData().getLogs());
                        listView.setAdapter(newsAdapter);
                        newsAdapter.notifyDataSetChanged();
                    }else{
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无消息");
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getActivity(), mBean.getMsg() + "", Toast.LENGTH_LONG).show();
                    // The login redirect also finishes the host activity, so Back does not return
                    // to it.
                    if (mBean.getMsg().contains("请重新登录")) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure",e.toString());
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),"请检查网络",Toast.LENGTH_LONG).show();
            }
        });
    }

}
