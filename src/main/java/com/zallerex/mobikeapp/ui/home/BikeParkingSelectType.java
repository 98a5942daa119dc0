/*
 * Three states telling whether a target bike is selected and ridden.
 */
package com.zallerex.mobikeapp.ui.home;

public enum BikeParkingSelectType {
    NO_SELECTION, //未被选中
    SELECTION_NO_RIDING, //目标车辆被选中并且没有被骑行
    SELECTION_RIDING     //目标车辆被选中并且正在被骑行
}
