/*
 * Base activity that, on KitKat and newer, sets the window's translucent-status flag and then sets
 * up the tint helper a with the status_bar colour as its default.
 */
package com.lzy.imagepicker.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.lzy.imagepicker.R;

public class BaseActivity extends AppCompatActivity {
    /**
     * Protected so subclasses can adjust the tint after onCreate.
     */
    protected com.lzy.imagepicker.view.b a;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            d(true);
        }
        //状态栏着色
        a = new com.lzy.imagepicker.view.b(this);
        a.a(true);
        a.d(R.color.status_bar);//设置默认的着色背景
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void d(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
