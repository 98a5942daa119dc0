/*
 * Activity base over RoboActivity that holds two boolean flags, both starting false.
 */
package com.sankuai.android.spawn.base;

import com.sankuai.android.spawn.roboguice.RoboActivity;

public class BaseActivity extends RoboActivity {
    private boolean initialized = false;
    private boolean refreshing = false;

}
