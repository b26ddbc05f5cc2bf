/*
 * Base for fragments that inflates the subclass layout and runs the subclass setup hooks. It owns
 * one lazily created progress dialog tied to the host activity, which is dismissed when the
 * fragment's view is destroyed.
 */
package com.wk.mobilesign.baseUI;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有 Fragment 的基类：onCreateView 里加载 createViewLayoutId()，再 initView、initData，
 * 并提供等待对话框。
 */
public abstract class BaseFragment extends Fragment {
    private ProgressDialog myDialog;

    protected abstract int createViewLayoutId();

    protected abstract void initView(View rootView, Bundle savedInstanceState);

    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(createViewLayoutId(), container, false);
        initView(rootView, savedInstanceState);
        // Both hooks run again each time the view is recreated, e.g. on return from the back
        // stack, so they must tolerate repeated calls.
        initData();
        return rootView;
    }

    public void createMyDialog(String msg) {
        if (myDialog == null) {
            myDialog = new ProgressDialog(getActivity());
            myDialog.setCanceledOnTouchOutside(false);
        }
        myDialog.setMessage(msg);
    }

    public void showMyDialog() {
        if (myDialog == null) {
            createMyDialog("请稍候···");
        }
        // Does nothing while detached or while the host is finishing. The isShowing check makes
        // repeated calls harmless.
        if (getActivity() != null && !getActivity().isFinishing() && !myDialog.isShowing()) {
            myDialog.show();
        }
    }

    public void hideMyDialog() {
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissed here because the dialog belongs to the activity window and would otherwise
        // outlive the fragment's view.
        hideMyDialog();
        super.onDestroyView();
    }
}
