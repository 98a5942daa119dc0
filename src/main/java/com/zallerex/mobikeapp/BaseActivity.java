/*
 * Base screen that enables the action bar's up arrow in onCreate, after super.onCreate, and skips
 * this when the theme gives no action bar and getSupportActionBar returns null.
 */
package com.zallerex.mobikeapp;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's first screens: an app-compat screen whose action bar, where its theme has
 * one, shows the up button; each screen answers it ({@code android.R.id.home}) by closing.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
