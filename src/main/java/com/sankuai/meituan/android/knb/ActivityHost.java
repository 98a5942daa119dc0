/*
 * Lets JsBridgeHost start pages, finish and read the intent without holding the activity itself;
 * WeakActivityHost is the default made for an activity context.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Intent;

/**
 * The activity a web page runs in, as far as the page needs it.
 */
public interface ActivityHost {

    Activity getActivity();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void finish();

    Intent getIntent();
}
