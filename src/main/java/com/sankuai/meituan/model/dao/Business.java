/*
 * Serializable value object for one business row. It has a no-argument constructor, an id-only
 * constructor and a full constructor whose parameters follow the column order in BusinessDao.
 * Every field is a boxed type, so any of them can be null, which matches the nullable columns.
 */
package com.sankuai.meituan.model.dao;

import java.io.Serializable;

/**
 * Entity mapped to table business.
 */
public class Business implements Serializable {

    /**
     * May be null for a row not yet inserted; the ID column is AUTOINCREMENT, so SQLite assigns an
     * id when a null one is inserted.
     */
    private Long id;
    private String urikey;
    private String content;
    private Long modifyTime;
    private Integer businessType;
    private Integer count;
    private String shortTitle;
    private String longTitle;
    private Long timeForSort;

    public Business() {
    }

    /**
     * Sets only the id; every other field stays null.
     */
    public Business(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the Properties ordinals 0 to 8 in BusinessDao. Swapping two
     * parameters of the same type, such as shortTitle and longTitle, would still compile but would
     * store the values in the wrong columns.
     */
    public Business(Long id, String urikey, String content, Long modifyTime, Integer businessType, Integer count, String shortTitle, String longTitle, Long timeForSort) {
        this.id = id;
        this.urikey = urikey;
        this.content = content;
        this.modifyTime = modifyTime;
        this.businessType = businessType;
        this.count = count;
        this.shortTitle = shortTitle;
        this.longTitle = longTitle;
        this.timeForSort = timeForSort;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrikey() {
        return urikey;
    }

    public void setUrikey(String urikey) {
        this.urikey = urikey;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Integer getBusinessType() {
        return businessType;
    }

    public void setBusinessType(Integer businessType) {
        this.businessType = businessType;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public void setLongTitle(String longTitle) {
        this.longTitle = longTitle;
    }

    public Long getTimeForSort() {
        return timeForSort;
    }

    public void setTimeForSort(Long timeForSort) {
        this.timeForSort = timeForSort;
    }

}
