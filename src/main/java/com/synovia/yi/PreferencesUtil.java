/*
 * Saves and reads string values in the context's private "userInfo" SharedPreferences.
 */
package com.synovia.yi;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
	private Context context;
	SharedPreferences preferences;
	
	public PreferencesUtil(Context context){
		this.context = context;
		preferences = context.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		
	}
	
	public void putKeyValue(String k,String v){
		SharedPreferences.Editor editor =  preferences.edit();
		editor.putString(k, v);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public String getValue(String k){
		// A missing key yields an empty string, not null.
		return preferences.getString(k, "");
	}
	
}
