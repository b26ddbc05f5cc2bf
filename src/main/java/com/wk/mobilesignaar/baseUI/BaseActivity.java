/*
 * Adds the protected isRunning flag, initially false, to the inherited base activity.
 */
package com.wk.mobilesignaar.baseUI;

/**
 * 即 com.wk.mobilesign.baseUI.BaseActivity；isRunning 标记后台任务正在进行
 */
public abstract class BaseActivity extends com.wk.mobilesign.baseUI.BaseActivity {
    protected boolean isRunning = false;
}
