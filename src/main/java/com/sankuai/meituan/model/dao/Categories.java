package com.sankuai.meituan.model.dao;

/**
 * Entity mapped to table categories.
 */
public class Categories {

    /**
     * Same three-field key/blob/timestamp layout as BaseBlob, stored in its own table.
     */
    private String key;
    private byte[] data;
    private Long lastModified;

}
