package com.sankuai.android.spawn.roboguice;

import android.support.v7.app.ActionBarActivity;

/**
 * Plain ActionBarActivity base that BaseActivity extends.
 */
public class RoboActivity extends ActionBarActivity {
}
