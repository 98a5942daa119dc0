package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.TreasureInfo
import mt.protect.MTProtect
import java.util.HashMap

/**
 * 宝箱cache
 */
@MTProtect(withInner = true)
class TreasureCache(private val api: ApiHub) {

    /**
     * 宝箱信息 唯一标识和宝箱信息的键值对
     */
    private val treasureInfoMap = HashMap<String, TreasureInfo>()
}
