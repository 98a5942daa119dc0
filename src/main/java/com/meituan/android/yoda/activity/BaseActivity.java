/*
 * Base for the verification screens. onCreate applies the configured theme, inflates the subclass
 * layout, turns off automatic page statistics for this page and adds the activity to its own
 * listener set. Resume and pause are forwarded to BehaviorRecorder, and exceptions thrown by the
 * framework's create and restore steps are printed rather than ending the screen. As a
 * ListenerHolder it keeps one ResultListener and a set of ActivityListener objects.
 */
package com.meituan.android.yoda.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.util.ArraySet;
import android.support.v7.app.AppCompatActivity;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.callbacks.ListenerHolder;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.interfaces.ActivityListener;
import com.meituan.android.yoda.interfaces.ResultListener;
import com.meituan.android.yoda.model.behavior.BehaviorRecorder;

import java.util.Set;

import org.json.JSONObject;

/**
 * 验证页面的基类，负责主题设置、关闭自动统计，以及管理结果监听器和ActivityListener集合
 */
abstract class BaseActivity extends AppCompatActivity implements ListenerHolder, ActivityListener {

    /**
     * The single result listener: setListener replaces it and remove clears it.
     */
    protected ResultListener listener;

    protected int pageMode;

    // 持有多个ActivityListener对象
    private Set<ActivityListener> listeners = new ArraySet<>(8);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If super.onCreate throws, the stack trace is printed and the setup below still runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ignored) {
           ignored.printStackTrace();
        }

        // A value of -1 leaves the current theme untouched, and a failing setTheme is ignored.
        int theme = UiConfigManager.getInstance().getThemeId();
        if (theme != -1) {
            try {
                setTheme(theme);
            } catch (Exception ignored) {
            }
        }
        getIntent().getIntExtra("first_type", 0);
        // Subclasses choose the layout, and 0 is always passed as the first type here.
        setContentView(getLayoutId(0));
        pageMode = 0;
        // 关闭该页面的自动统计
        String pageInfoKey = AppUtil.generatePageInfoKey(this);
        Statistics.disablePageIdentify(pageInfoKey);
        Statistics.disableAutoPVPD(pageInfoKey);

        // The activity is itself an ActivityListener, so the set holds it from creation on; adding
        // the same object again has no effect on a set.
        addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BehaviorRecorder.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BehaviorRecorder.onActivityPause(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        try {
            super.onRestoreInstanceState(savedInstanceState, persistentState);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean remove(ResultListener listener) {
        // Clears the listener whatever argument is passed and always reports true.
        this.listener = null;
        return true;
    }

    @Override
    public void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ActivityListener listener) {
        listeners.remove(listener);
    }

    @Override
    public Set<? extends ActivityListener> getListeners() {
        // Returns the live set itself, not a copy, so later addListener or removeListener calls
        // are visible to the caller.
        return listeners;
    }

    protected abstract int getLayoutId(int firstType);

    /**
     * Does nothing by default; subclasses override it to react to a regional choice.
     */
    @Override
    public void onRegionalChoice(JSONObject result) {

    }
}
