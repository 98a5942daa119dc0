package com.meituan.android.common.horn;

import java.util.Map;

/**
 * state is an int code whose meaning is set by the caller.
 */
interface LogListener {

	/**
	 * 状态回调
	 * 
	 * @param state 状态
	 * @param info 相关信息
	 * @param extra 相关补充信息
	 */
	void onEvent(int state, String info, Map<String, Object> extra);
}
