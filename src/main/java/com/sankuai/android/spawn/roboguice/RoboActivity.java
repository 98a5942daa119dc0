package com.sankuai.android.spawn.roboguice;

import android.support.v7.app.AppCompatActivity;

/**
 * Plain AppCompatActivity base that BaseActivity extends.
 */
public class RoboActivity extends AppCompatActivity {
}
