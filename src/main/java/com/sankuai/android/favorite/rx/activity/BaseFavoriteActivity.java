/*
 * Empty base activity that favorite screens extend from BaseActivity.
 */
package com.sankuai.android.favorite.rx.activity;

import com.sankuai.android.spawn.base.BaseActivity;

public class BaseFavoriteActivity extends BaseActivity {
}
