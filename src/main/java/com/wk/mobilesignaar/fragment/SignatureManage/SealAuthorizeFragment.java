/*
 * Lists the seals the user has authorized to others in a RecyclerView, 10 per page. onResume()
 * rereads passCode and reloads from page 1. The endless-scroll listener advances pageNum and
 * requests the next page only while the last page was full. Page 1 replaces the list and later
 * pages append. On any failure, pageNum steps back so the same page is requested again. The row
 * switch sends the opposite status, and tapping a row opens AuthorizationUseActivity with that
 * entry's ids.
 */
package com.wk.mobilesignaar.fragment.SignatureManage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wk.mobilesign.activity.SignatureManage.AuthorizationUseActivity;
import com.wk.mobilesign.utils.listener.RecyclerViewOnEndlessScrollListener;
import com.wk.mobilesignaar.R;
import com.wk.mobilesignaar.adapter.SignatureManage.SealAuthorizeAdapter;
import com.wk.mobilesignaar.baseUI.BaseFragment;
import com.wk.mobilesignaar.bean.MainBean;
import com.wk.mobilesignaar.bean.MyAuthorizationBean;
import com.wk.mobilesignaar.http.MOkCallBack;
import com.wk.mobilesignaar.http.SendRequest;
import com.wk.mobilesignaar.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 印章授权：我授权给他人的印章，可开关授权、查看使用记录，滑到底部加载下一页
 */
public class SealAuthorizeFragment extends BaseFragment {
    /**
     * Sets the request's page size and decides hasMore: a page of exactly 10 entries means another
     * page may follow.
     */
    private static final int PAGE_SIZE = 10;

    private TextView tvNoData;
    private SealAuthorizeAdapter sealAuthorizeAdapter;
    private List<MyAuthorizationBean.DataBean> list = new ArrayList<>();
    private String passCode = "";
    /**
     * One-based page number shared by requests and replies. It is advanced before a load-more
     * request and rolled back if that request fails.
     */
    private int pageNum = 1;
    /**
     * hasMore starts false, so no scroll load can happen before the first page arrives full.
     */
    private boolean hasMore = false;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_seal_authorize;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tvNoData = view.findViewById(R.id.tv_seal_authorize_no_data);
        RecyclerView recyclerView = view.findViewById(R.id.rv_seal_authorize);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sealAuthorizeAdapter = new SealAuthorizeAdapter(getActivity(), list);
        recyclerView.setAdapter(sealAuthorizeAdapter);
        sealAuthorizeAdapter.setOnSwitchClickListener(new SealAuthorizeAdapter.OnSwitchClickListener() {
            @Override
            public void onSwitchClick(View v, int position) {
                updateSealAuthStatus(list.get(position));
            }
        });
        sealAuthorizeAdapter.setOnItemClickListener(new SealAuthorizeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                MyAuthorizationBean.DataBean bean = list.get(position);
                startActivity(new Intent(getActivity(), AuthorizationUseActivity.class)
                        .putExtra("sealSN", bean.getTSealDetail().getSealSn())
                        .putExtra("sealId", bean.getSeal().getId())
                        .putExtra("toUserId", bean.getToUser().getId())
                        .putExtra("sealAuthId", bean.getId()));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerViewOnEndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // pageNum is advanced and a request sent only while hasMore holds. The adapter
                // shows its loading state until a reply sets LOADING_COMPLETE.
                if (hasMore) {
                    pageNum++;
                    sealAuthorizeAdapter.setLoadState(sealAuthorizeAdapter.LOADING);
                    getMySealAuth();
                }
            }
        });
    }

    @Override
    protected void initData() {
        createMyDialog("请稍候···");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both passCode and pageNum are reset on every resume, so returning to the screen reloads
        // from page 1 and the first reply clears the old list.
        passCode = SPUtils.getString("passCode", "");
        pageNum = 1;
        getMySealAuth();
    }

    private void getMySealAuth() {
        SendRequest.getMySealAuth(getActivity(), passCode, String.valueOf(pageNum), String.valueOf(PAGE_SIZE), new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("wkSuccess", response);
                // The loading state is cleared first on every reply path, whether the request
                // succeeded or not.
                sealAuthorizeAdapter.setLoadState(sealAuthorizeAdapter.LOADING_COMPLETE);
                if (response.contains("html>")) {
                    // pageNum never drops below 1. For example, if page 3 fails it goes back to 2,
                    // and the next load-more asks for 3 again.
                    if (pageNum > 1) pageNum--;
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MyAuthorizationBean mBean = JSON.parseObject(response, MyAuthorizationBean.class);
                if (mBean.getStatus() == 0) {
                    // Only page 1 clears the list. For example, two full pages and a third of 4
                    // entries give 24 rows, and hasMore becomes false.
                    if (pageNum == 1) {
                        list.clear();
                    }
                    list.addAll(mBean.getData());
                    hasMore = mBean.getData().size() == PAGE_SIZE;
                    sealAuthorizeAdapter.notifyDataSetChanged();
                    tvNoData.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                    tvNoData.setText("暂无授权");
                } else {
                    if (pageNum > 1) pageNum--;
                    Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("wkFailure", e.toString());
                sealAuthorizeAdapter.setLoadState(sealAuthorizeAdapter.LOADING_COMPLETE);
                if (pageNum > 1) pageNum--;
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    //开启或关闭授权
    private void updateSealAuthStatus(final MyAuthorizationBean.DataBean bean) {
        // A status of 1 becomes 0 and any other value becomes 1.
        final int status = bean.getStatus() == 1 ? 0 : 1;
        showMyDialog();
        SendRequest.updateSealAuthStatus(getActivity(), passCode, String.valueOf(status), bean.getId(), new MOkCallBack() {
            @Override
            public void onSuccess(String response) {
                hideMyDialog();
                Log.e("wkSuccess", response);
                if (response.contains("html>")) {
                    Toast.makeText(getActivity(), "无法从后台拿到数据，请尝试重新打开", Toast.LENGTH_LONG).show();
                    return;
                }
                MainBean mBean = JSON.parseObject(response, MainBean.class);
                if (mBean.getStatus() == 0) {
                    // The local status changes only when the server reports 0, so a failed toggle
                    // leaves the entry unchanged; the server's msg is shown either way.
                    bean.setStatus(status);
                    sealAuthorizeAdapter.notifyDataSetChanged();
                }
                Toast.makeText(getActivity(), "" + mBean.getMsg(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Throwable e) {
                // Every reply path, including the HTML one, hides the dialog.
                hideMyDialog();
                Log.e("wkFailure", e.toString());
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }
}
