/*
 * Map action states, each given a case number by ActionTypeSwitchMap.
 */
package com.zallerex.mobikeapp.mocar.ui.map;

/**
 * 操作类型
 * Loaded 加载完成
 * Loading 加载中
 * seleted 选中
 */
public enum ActionType {

    Loading, Loaded, seleted;

}
