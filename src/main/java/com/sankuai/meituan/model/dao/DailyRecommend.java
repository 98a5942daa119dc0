package com.sankuai.meituan.model.dao;

/**
 * Entity mapped to table DailyRecommend.
 */
public class DailyRecommend {

    /**
     * Same key/data/lastModified layout as Categories and BaseBlob.
     */
    private String key;
    private byte[] data;
    private Long lastModified;

}
