package com.wk.mobilesignaar.baseUI;

/**
 * 即 com.wk.mobilesign.baseUI.BaseFragment
 */
public abstract class BaseFragment extends com.wk.mobilesign.baseUI.BaseFragment {
}
