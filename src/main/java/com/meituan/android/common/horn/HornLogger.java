/*
 * Thin wrappers over android.util.Log that write debug or error output only while
 * HornManager.debugMode is set, and return -1 instead of Log's result otherwise.
 */
package com.meituan.android.common.horn;

import android.util.Log;

class HornLogger {



	/**
	 * 仅在调试模式下输出debug级别日志
	 */
	static int debugLog(String TAG,String message){
		if(HornManager.debugMode){
			return Log.d(TAG, message);
		}
		return -1;
	}
	/**
	 * 仅在调试模式下输出error级别日志
	 */
	static int errorLog(String TAG,String message){
		if(HornManager.debugMode){
			return Log.e(TAG, message);
		}
		return -1;
	}
	static int debugLog(String TAG,String message,Throwable throwable){
		if(HornManager.debugMode){
			return Log.d(TAG, message,throwable);
		}
		return -1;
	}

}
