/*
 * Hook that builds a title bar from a JSON config and a title listener, returning the
 * LineTitleLayout together with the ZIndexFrameLayout params to attach it with.
 */
package com.sankuai.meituan.android.knb.listener;

import android.content.Context;
import android.util.Pair;

import com.dianping.titans.widget.LineTitleLayout;
import com.dianping.titans.widget.TitleBarWidget;
import com.dianping.titans.widget.ZIndexFrameLayout;

import org.json.JSONObject;

public interface TitleBarCreator {

  Pair<LineTitleLayout, ZIndexFrameLayout.LayoutParams> createTitleBar(
		  Context context, JSONObject config, TitleBarWidget.TitleListener titleListener);
}
