/*
 * Hosts the message screen, where four tab labels switch a container between four list fragments
 * and a scan icon hands off to AppUtils.toScan. initData creates the four child fragments once and
 * shows index 0. onClick restyles the labels and calls changeFragment with the matching index.
 * changeFragment is the only place that swaps the container, and position records which index is
 * on screen so repeated clicks do nothing. Indexes 0 to 3 map to WholeFragment, ThisWeekFragment,
 * ThisYearFragment and EarlierFragment, which send "1" to "4" in their requests.
 */
package com.wk.mobilesign.fragment.News;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobilesign.zzq.R;
import com.wk.mobilesign.baseUI.BaseFragment;
import com.wk.mobilesignaar.utils.AppUtils;

/**
 * Description: 消息
 */
public class NewsFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivScan;
    private TextView tvWhole, tvWeek, tvYear, tvEarlier;

    /**
     * The instances are kept for the life of this fragment, so replace reuses the same object each
     * time a tab is reselected, and its onResume fetches again.
     */
    private Fragment[] fragmentArr = new Fragment[4];
    /**
     * -1 matches no index, so the first changeFragment(0) call from initData is never skipped.
     */
    private int position = -1;

    @Override
    protected int createViewLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        ivScan = rootView.findViewById(R.id.iv_news_scan);

        tvWhole = rootView.findViewById(R.id.tv_news_whole);
        tvWeek = rootView.findViewById(R.id.tv_news_week);
        tvYear = rootView.findViewById(R.id.tv_news_year);
        tvEarlier = rootView.findViewById(R.id.tv_news_earlier);

        ivScan.setOnClickListener(this);
        tvWhole.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
        tvYear.setOnClickListener(this);
        tvEarlier.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        fragmentArr[0] = new WholeFragment();
        fragmentArr[1] = new ThisWeekFragment();
        fragmentArr[2] = new ThisYearFragment();
        fragmentArr[3] = new EarlierFragment();

        changeFragment(0);
    }

    /**
     * Resets all four labels to the unselected look; each tab case calls this first so that only
     * one label ends up highlighted.
     */
    private void setAllUnselect() {
        tvWhole.setTextColor(getResources().getColor(R.color.color_333));
        tvWeek.setTextColor(getResources().getColor(R.color.color_333));
        tvYear.setTextColor(getResources().getColor(R.color.color_333));
        tvEarlier.setTextColor(getResources().getColor(R.color.color_333));

        tvWhole.setBackgroundColor(getResources().getColor(com.google.zxing.R.color.white));
        tvWeek.setBackgroundColor(getResources().getColor(com.google.zxing.R.color.white));
        tvYear.setBackgroundColor(getResources().getColor(com.google.zxing.R.color.white));
        tvEarlier.setBackgroundColor(getResources().getColor(com.google.zxing.R.color.white));
    }

    private void changeFragment(int curPosition) {
        // Clicking the tab already shown still restyles its label, but returns here without
        // rebuilding the child fragment.
        if (curPosition == position) {
            return;
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_news, fragmentArr[curPosition]);
        // commitAllowingStateLoss lets the switch go through even after the state has been saved,
        // at the cost of the change being lost on restore.
        transaction.commitAllowingStateLoss();
        position = curPosition;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_news_scan://扫一扫
                // The scan icon leaves the tabs and position untouched.
                AppUtils.toScan(getActivity(),"");
                break;
            case R.id.tv_news_whole:
                setAllUnselect();
                tvWhole.setTextColor(getResources().getColor(com.google.zxing.R.color.white));
                tvWhole.setBackgroundColor(getResources().getColor(com.tellafen.identity.R.color.yellow_main));
                changeFragment(0);
                break;
            case R.id.tv_news_week:
                setAllUnselect();
                tvWeek.setTextColor(getResources().getColor(com.google.zxing.R.color.white));
                tvWeek.setBackgroundColor(getResources().getColor(com.tellafen.identity.R.color.yellow_main));
                changeFragment(1);
                break;
            case R.id.tv_news_year:
                setAllUnselect();
                tvYear.setTextColor(getResources().getColor(com.google.zxing.R.color.white));
                tvYear.setBackgroundColor(getResources().getColor(com.tellafen.identity.R.color.yellow_main));
                changeFragment(2);
                break;
            case R.id.tv_news_earlier:
                setAllUnselect();
                tvEarlier.setTextColor(getResources().getColor(com.google.zxing.R.color.white));
                tvEarlier.setBackgroundColor(getResources().getColor(com.tellafen.identity.R.color.yellow_main));
                changeFragment(3);
                break;
        }

    }
}
