/*
 * Base Activity that fixes the creation order: inflate the layout from setContentViewId, register
 * with ActivityCollector, then call initView with the launching Intent. Clicks pass through a
 * double-click filter before reaching onClicked. Messages posted to the shared handler reach the
 * subclass's handleMessage only while the Activity is still reachable. onDestroy undoes the
 * registration and drops pending messages.
 */
package com.tellafen.identity.v1.context;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tellafen.identity.corp.common.PalUtils;
import com.tellafen.identity.util.ActivityCollector;

import java.lang.ref.WeakReference;

public abstract class ActiBase extends AppCompatActivity implements View.OnClickListener {

    protected Context mContext;

    private WeakRefHandler weakRefHandler;

    protected boolean isDestroyed;

    public ActiBase() {
        // A Handler built with no Looper binds to the Looper of the thread that constructs the
        // Activity.
        this.weakRefHandler = new WeakRefHandler(this);
    }

    protected abstract int setContentViewId();

    protected abstract void initView(Intent intent, Bundle savedInstanceState);

    protected abstract void onClicked(View v);

    protected abstract void handleMessage(ActiBase act, Message msg);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(setContentViewId());
        ActivityCollector.addActivity(this);

        this.mContext = this;
        this.isDestroyed = false;
        initView(getIntent(), savedInstanceState);
    }

    protected final boolean isAlreadyDestroyed() {
        // True once finishing has begun or after onDestroy has run.
        return isFinishing() || isDestroyed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityCollector.removeActivity(this);
        this.isDestroyed = true;

        // Clears queued messages and callbacks so none run after destruction; getWeakRefHandler
        // returns null from here on.
        weakRefHandler.removeCallbacksAndMessages(null);
        weakRefHandler = null;
    }

    // ---------------------------------------------------------------------------------------------
    //
    // 控件点击绑定事件，若有快速双击，则拒绝执行
    //
    // ---------------------------------------------------------------------------------------------

    @Override
    public final void onClick(View v) {
        // 快速双击无效
        if (PalUtils.isDClick()) {
            // A click judged a rapid repeat is dropped without reaching onClicked.
            return;
        }

        onClicked(v);
    }

    protected WeakRefHandler getWeakRefHandler() {
        return weakRefHandler;
    }

    protected static class WeakRefHandler extends Handler {
        /**
         * The weak reference lets a destroyed Activity be collected even while messages are still
         * queued.
         */
        private WeakReference<ActiBase> weakRefActivity;

        public WeakRefHandler(ActiBase activity) {
            weakRefActivity = new WeakReference<ActiBase>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakRefActivity.get() == null) {
                return;
            }

            weakRefActivity.get().handleMessage(weakRefActivity.get(), msg);
        }
    }
}
