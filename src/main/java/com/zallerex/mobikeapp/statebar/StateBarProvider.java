/*
 * Base for objects that adjust the state bar: a subclass implements handle to react to a new state
 * and report whether it changed the bar, and it keeps its current, possibly null, StateBarInfo
 * through the final getter and setter.
 */
package com.zallerex.mobikeapp.statebar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.zallerex.mobikeapp.common.StateGather;
import com.zallerex.mobikeapp.data.StateBarInfo;

public abstract class StateBarProvider {
	
	private StateBarInfo stateBarInfo;

	@Nullable
	public final StateBarInfo getStateBarInfo() {
		return stateBarInfo;
	}
	
	public final void setStateBarInfo(@Nullable StateBarInfo stateBarInfo) {
		this.stateBarInfo = stateBarInfo;
	}

	/**
	 * state bar 是否需要根据当前状态的变更而做出调整.
	 * @param state 不为null的当前状态.
	 * @return 更新了 state bar 的标志.
	 */
	public abstract boolean handle(@NonNull StateGather state);
}
