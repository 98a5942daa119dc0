package com.zallerex.mobikeapp.mocar.ui.map

//地图显示的可视区域
data class MapViewport constructor(
        //距离顶部的距离
        val startY: Int,
        val endY: Int,
        //距离地图底部的距离
        val paddingBottom: Int = 0
)
