/*
 * Hosts a KnbPageHolder delegate in an AppCompatActivity, builds its view and arguments, and
 * forwards each lifecycle, result and permission callback to it. When the first activity created
 * in the process carries a true "first" extra, it defers building the delegate. onResume then
 * posts a ResumeTask 200 ms later, and that task calls recoverState to build the delegate and
 * replay what it missed: onStart and onResume as lifecycleState requires, and any activity result
 * stored in the meantime. lifecycleState records 0 after setup, 1 when resumed, 3 when paused and
 * 5 when destroyed.
 */
package com.sankuai.meituan.android.knb.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KnbPageHolder;
import com.sankuai.meituan.android.knb.PageFactory;
import com.sankuai.meituan.android.knb.R;
import com.sankuai.meituan.android.knb.RouterManager;
import com.sankuai.meituan.android.knb.util.UrlUtils;

import java.lang.ref.WeakReference;

/**
 * KNB Webview container
 */
public class BaseKNBWebViewActivity extends AppCompatActivity {

    protected KnbPageHolder delegate = null;
    /**
     * Holds onCreate's bundle while setup is deferred, so that recoverState can restore from it
     * later.
     */
    private Bundle savedState;
    private Intent pendingResultData;
    private int pendingRequestCode;
    private int pendingResultCode;
    private boolean hasPendingResult;
    private int lifecycleState;

    /**
     * Static, so only the first activity created in the process reads the "first" extra; later
     * instances keep isFirstLaunch false and set up their delegate at once.
     */
    private static boolean sInitialized;
    private static boolean taskChecked;
    private boolean isFirstLaunch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupContent(savedInstanceState);
    }

    protected void setupContent(Bundle savedInstanceState) {
        this.setContentView(R.layout.titans_base_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        lifecycleState = 0;
        final Intent intent = getIntent();
        if (!sInitialized) {
            sInitialized = true;
            if (intent != null) {
                isFirstLaunch = intent.getBooleanExtra("first", false);
                KNBConfig.setFirstLaunch(isFirstLaunch);
            }
        }
        if (!isFirstLaunch) {
            setupDelegate(savedInstanceState);
        } else {
            // The delegate stays null here, so callbacks before the posted task runs are skipped
            // by their null checks.
            this.savedState = savedInstanceState;
        }
    }

    /**
     * The order matters: the delegate is created and given its arguments before its view is made,
     * the container holds the view before state is restored, and registration comes last, because
     * it reads the current URL from the delegate's bridge.
     */
    private void setupDelegate(Bundle savedInstanceState) {
        createDelegate();
        delegate.onCreate(this, buildArguments());
        onDelegateReady();
        View content = delegate.createView(getLayoutInflater(), null);
        View wrappedContent = wrapContentView(content);
        // A subclass may return null from wrapContentView to use the content unwrapped.
        if (wrappedContent == null) {
            wrappedContent = content;
        }
        final FrameLayout container = (FrameLayout) findViewById(R.id.content);
        container.addView(wrappedContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        delegate.restoreState(savedInstanceState);
        registerHandler();
    }

    protected void createDelegate() {
        delegate = PageFactory.create(0, this);
    }

    protected void registerHandler() {
        RouterManager.getInstance().registerActivity(delegate.getWebBridge().getCurrentUrl(), this);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleState = 1;
        // isFirstLaunch is cleared here, so only this first resume is deferred and later resumes
        // reach the delegate directly.
        if (isFirstLaunch) {
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new ResumeTask(this), 200);
            isFirstLaunch = false;
        } else {
            if (delegate != null) {
                delegate.onResume();
            }
        }
    }

    private void resetPendingResult() {
        hasPendingResult = false;
        pendingRequestCode = -1;
        pendingResultCode = -1;
        pendingResultData = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (delegate != null) {
            delegate.saveState(outState);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleState = 3;

        if (delegate != null) {
            delegate.onPause();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the activity destroyed so that a ResumeTask still pending will not build a
        // delegate.
        lifecycleState = 5;

        if (delegate != null) {
            delegate.onDestroy();
            RouterManager.getInstance().unregisterActivity(this);
            // Cleared after unregistering, so later callbacks skip the delegate.
            delegate = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
            resetPendingResult();
        } else {
            // No delegate exists yet, so the result is stored for recoverState to deliver; if
            // several arrive, only the last is kept.
            hasPendingResult = true;
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingResultData = data;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (delegate != null) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are passed only to the delegate's onRecycle.
        if (delegate != null) {
            delegate.onRecycle();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Static, so this check runs only on the first onPostResume in the process; the activity
        // finishes itself when getTaskId() returns -1.
        if (!taskChecked) {
            if (getTaskId() == -1) {
                finish();
            }
        }
        taskChecked = true;
    }

    /**
     * 将intent的extra和URI的extra 合并，供delegate使用
     *
     * @return final bundle
     */
    protected Bundle buildArguments() {
        Bundle bundle = new Bundle();

        // 1. add Intent bundle
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // Any exception while copying the extras is ignored, and the bundle keeps whatever
                // was copied before it.
                bundle.putAll(extras);
            } catch (Exception e) {
            }
        }

        // 2 add URI bundle
        Uri uri = getIntent().getData();
        if (uri != null) {
            // The URI's query parameters are added after the intent extras have been copied.
            UrlUtils.putQueryParameters(uri, bundle);
        }
        return bundle;
    }

    public void recoverState(){

        // 判断是否已经destroy 防止destroy之后的调用
        if (lifecycleState == 5) {
            return ;
        }

        this.setupDelegate(savedState);

        // State 3 means the activity has been paused, so only onStart is replayed; state 1 replays
        // onStart and onResume; state 0 replays nothing.
        if (lifecycleState == 3) {
            delegate.onStart();
        } else if (lifecycleState == 1) {
            delegate.onStart();
            delegate.onResume();
        }

        if (hasPendingResult) {
            delegate.onActivityResult(pendingRequestCode, pendingResultCode, pendingResultData);
            resetPendingResult();
        }

    }

    protected View wrapContentView(View content) {
        return content;
    }

    protected void onDelegateReady() {
    }

    /**
     * Holds the activity weakly, so the delayed runnable does not keep a finished activity alive;
     * if it has been collected, the task does nothing.
     */
    private static class ResumeTask implements Runnable {

        WeakReference<BaseKNBWebViewActivity> activityRef;
        public ResumeTask(BaseKNBWebViewActivity activity){
            activityRef = new WeakReference<BaseKNBWebViewActivity>(activity);
        }

        @Override
        public void run() {
            BaseKNBWebViewActivity activity = activityRef.get();
            if(activity!=null){
                activity.recoverState();
            }
        }
    }

}
