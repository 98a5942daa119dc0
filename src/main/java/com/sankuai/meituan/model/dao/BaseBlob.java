package com.sankuai.meituan.model.dao;

/**
 * Entity mapped to table BaseBlob.
 */
public class BaseBlob {

    /**
     * The key maps to the primary key column in BaseBlobDao and must be non-null.
     */
    private String key;
    private byte[] data;
    private Long lastModified;

}
